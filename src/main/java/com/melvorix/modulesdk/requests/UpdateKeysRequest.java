/*
 * GETs the updateKeys path and declares List<Module> as the response type under the fixed cache
 * key "keys". getMaxAge returns 0, and getMaxStale returns a longer window than the stays requests
 * use.
 */
package com.melvorix.modulesdk.requests;

import com.google.gson.reflect.TypeToken;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Module;

import java.lang.reflect.Type;
import java.util.List;

import com.android.volley.Request;
import com.dortaro.volley.VolleyRequest;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateKeysRequest extends VolleyRequest {

    public UpdateKeysRequest(ResponseCallback listener) {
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
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/updateKeys";
    }

    @Override
    public String getCacheKey() {
        // With a constant key, every instance reads and writes the same cache entry whoever
        // creates it.
        return "keys";
    }

    @Override
    public Type getResponseType() {
        // A TypeToken is used because List<Module> cannot be written as a class literal.
        return new TypeToken<List<Module>>() {}.getType();
    }

    @Override
    public int getMaxAge() {
        return 0;
    }

    @Override
    public int getMaxStale() {
        // 60 * 60 * 60 evaluates to 216000, which is 60 hours when read as seconds, against the
        // 86400 used by the stays requests.
        return 60 * 60 * 60;
    }
}
