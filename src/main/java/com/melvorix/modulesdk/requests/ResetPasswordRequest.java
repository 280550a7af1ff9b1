/*
 * Builds the POST to getMobileKeyUrl() + "/resetPassword", which asks for a password reset for one
 * username and expects an untyped Object reply.
 */
package com.melvorix.modulesdk.requests;

import com.android.volley.Request;
import com.dortaro.volley.VolleyRequest;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ResetPasswordRequest extends VolleyRequest {

    private String username;

    public ResetPasswordRequest(String username, ResponseCallback responseCallback) {
        super(responseCallback);

        this.username = username;
    }

    @Override
    public final int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public final String getUrl() {
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/resetPassword";
    }

    @Override
    public final JSONObject getBody() {
        Map<String, Object> body = new HashMap<>();
        // The username is the body's only field and is sent as given, with no trimming or
        // validation.
        body.put("username", this.username);

        return new JSONObject(body);
    }

    @Override
    public final Type getResponseType() {
        return Object.class;
    }
}
