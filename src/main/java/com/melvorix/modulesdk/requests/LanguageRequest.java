/*
 * Sets the profile language by POSTing a body of the form {"code": languageCode} to the profile
 * language path. The response's "result" string is read by parseResponse, and Success is the
 * declared response type.
 */
package com.melvorix.modulesdk.requests;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Success;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;
import com.dortaro.volley.VolleyRequest;
import org.json.JSONException;
import org.json.JSONObject;

public final class LanguageRequest extends VolleyRequest {
    private String languageCode;

    public LanguageRequest(String languageCode, ResponseCallback listener) {
        super(listener);
        this.languageCode = languageCode;
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String parseResponse(JSONObject response) throws JSONException {
        // getString throws JSONException when "result" is absent, so such a response fails in
        // parsing instead of giving null.
        return response.getString("result");
    }

    @Override
    public String getUrl() {
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/profile/language";
    }

    @Override
    public JSONObject getBody() {
        Map<String, String> params = new HashMap<>();
        // The code is sent exactly as passed, with no checking or normalising here.
        params.put("code", languageCode);

        return new JSONObject(params);
    }

    @Override
    public Type getResponseType() {
        return Success.class;
    }
}
