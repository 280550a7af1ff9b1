/*
 * GETs the rooms of one stay's site from the stays path keyed by site id, and declares List<Room>
 * as the result type. The URL and the cache key are both built from the site id alone, so two
 * stays at the same site share one cache entry.
 */
package com.melvorix.modulesdk.requests;

import com.google.gson.reflect.TypeToken;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Room;
import com.melvorix.modulesdk.Model.Stay;

import java.lang.reflect.Type;
import java.util.List;

import com.android.volley.Request;
import com.dortaro.volley.VolleyRequest;
import org.json.JSONException;
import org.json.JSONObject;

public final class StayRoomsRequest extends VolleyRequest {
    private final Stay stay;

    public StayRoomsRequest(Stay stay, ResponseCallback listener) {
        super(listener);
        this.stay = stay;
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
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/stays/" + stay.getSite().getId();
    }

    @Override
    public String getCacheKey() {
        // For site id 12 the key is "stays-12-rooms", which is distinct from the plain "stays" key
        // used for the stay list.
        return "stays-" + stay.getSite().getId() + "-rooms";
    }

    @Override
    public Type getResponseType() {
        // A TypeToken subclass captures the generic List<Room> type, which a class literal cannot
        // express because of erasure.
        return new TypeToken<List<Room>>() {}.getType();
    }

    @Override
    public int getMaxAge() {
        return 0;
    }

    @Override
    public int getMaxStale() {
        // 24 * 60 * 60 evaluates to 86400, the number of seconds in a day, while getMaxAge returns
        // 0.
        return 24 * 60 * 60;
    }
}
