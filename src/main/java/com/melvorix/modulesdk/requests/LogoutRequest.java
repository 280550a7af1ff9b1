/*
 * Builds the GET to getMobileKeyUrl() + "/logout". parseResponse takes the reply's "result" field
 * as a string, and the reply type is Success.
 */
package com.melvorix.modulesdk.requests;

import com.android.volley.Request;
import com.dortaro.volley.VolleyRequest;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Success;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogoutRequest extends VolleyRequest {

    public LogoutRequest(ResponseCallback responseCallback) {
        super(responseCallback);
    }

    @Override
    public final int getMethod() {
        return Request.Method.GET;
    }

    @Override
    public final String parseResponse(JSONObject response) throws JSONException {
        // getString throws JSONException when "result" is absent, so such a reply fails parsing
        // instead of yielding null.
        return response.getString("result");
    }

    @Override
    public final String getUrl() {
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/logout";
    }

    @Override
    public final Type getResponseType() {
        return Success.class;
    }
}
