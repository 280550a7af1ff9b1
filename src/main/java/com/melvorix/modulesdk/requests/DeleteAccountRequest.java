/*
 * Builds the DELETE on getMobileKeyUrl() + "/profile" that removes the account, returning the
 * whole reply JSON as text.
 */
package com.melvorix.modulesdk.requests;

import com.android.volley.Request;
import com.dortaro.volley.VolleyRequest;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

import java.lang.reflect.Type;

import org.json.JSONObject;

public final class DeleteAccountRequest extends VolleyRequest {

    public DeleteAccountRequest(ResponseCallback responseCallback) {
        super(responseCallback);
    }

    @Override
    public final int getMethod() {
        return Request.Method.DELETE;
    }

    @Override
    public final String parseResponse(JSONObject response) {
        // Returns the entire JSON object as a string rather than a single field, unlike the
        // requests that read "result".
        return response.toString();
    }

    @Override
    public final String getUrl() {
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/profile";
    }

    @Override
    public final Type getResponseType() {
        return Object.class;
    }
}
