/*
 * Builds the POST to getMobileKeyUrl() + "/changePassword", sending the current and new passwords
 * as "current_password" and "new_password" in a JSON body.
 */
package com.melvorix.modulesdk.requests;

import com.android.volley.Request;
import com.dortaro.volley.VolleyRequest;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ChangePasswordRequest extends VolleyRequest {

    private String currentPassword;
    private String newPassword;

    public ChangePasswordRequest(String current, String _new, ResponseCallback responseCallback) {
        super(responseCallback);

        this.currentPassword = current;
        this.newPassword = _new;
    }

    @Override
    public final int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public final String getUrl() {
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/changePassword";
    }

    @Override
    public final JSONObject getBody() {
        Map<String, Object> body = new HashMap<>();

        // Both values go into the map as given; nothing checks them for null or emptiness before
        // the JSONObject is built.
        body.put("current_password", currentPassword);
        body.put("new_password", newPassword);

        return new JSONObject(body);
    }

    @Override
    public final Type getResponseType() {
        // Declares Object as the reply type, so no model class is tied to this call.
        return Object.class;
    }
}
