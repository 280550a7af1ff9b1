/*
 * GETs the list of stays from the stays path, reads the "result" string and declares List<Stay> as
 * the response type. The cache key is the fixed string "stays", so every instance shares one
 * entry.
 */
package com.melvorix.modulesdk.requests;

import com.google.gson.reflect.TypeToken;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Stay;

import java.lang.reflect.Type;
import java.util.List;

import com.android.volley.Request;
import com.dortaro.volley.VolleyRequest;
import org.json.JSONException;
import org.json.JSONObject;

public final class StaysRequest extends VolleyRequest {

    public StaysRequest(ResponseCallback listener) {
        super(listener);
    }

    @Override
    public int getMethod() {
        return Request.Method.GET;
    }

    @Override
    public String parseResponse(JSONObject response) throws JSONException {
        return response.getString("result");
    }

    @Override
    public String getUrl() {
        // The base URL is fetched on each call, so a changed base is used even by requests built
        // earlier.
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/stays";
    }

    @Override
    public String getCacheKey() {
        return "stays";
    }

    @Override
    public Type getResponseType() {
        return new TypeToken<List<Stay>>() {}.getType();
    }

    @Override
    public int getMaxAge() {
        return 0;
    }

    @Override
    public int getMaxStale() {
        // This gives 86400, the same value StayRoomsRequest uses.
        return 24 * 60 * 60;
    }
}
