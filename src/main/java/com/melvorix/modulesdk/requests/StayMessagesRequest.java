/*
 * Builds the GET for a stay's chat messages from its arrival day onward. The reply's
 * result.messages is extracted, typed as List<Message>, and cached per site.
 */
package com.melvorix.modulesdk.requests;

import com.android.volley.Request;
import com.dortaro.volley.VolleyRequest;
import com.google.gson.reflect.TypeToken;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Message;
import com.melvorix.modulesdk.Model.Stay;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class StayMessagesRequest extends VolleyRequest {

    private final Stay stay;

    public StayMessagesRequest(Stay stay, ResponseCallback responseCallback) {
        super(responseCallback);

        this.stay = stay;
    }

    @Override
    public final int getMethod() {
        return Request.Method.GET;
    }

    @Override
    public final String parseResponse(JSONObject response) throws JSONException {
        // This goes one level deeper than the other requests: "result" must be an object holding
        // "messages", or a JSONException is thrown.
        return response.getJSONObject("result").getString("messages");
    }

    @Override
    public final String getUrl() {
        // Locale.US keeps the digits ASCII whatever the device language, and the device's default
        // time zone decides which day is formatted.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String arrivalDate = dateFormat.format(this.stay.getArrivalDate());

        // Appending T00:00:00 asks for messages after midnight at the start of the arrival day,
        // giving date_after=YYYY-MM-DDT00:00:00.
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/stays/" + this.stay.getSite().getId() + "/chat/messages" + "?date_after=" + arrivalDate + "T00:00:00";
    }

    @Override
    public final String getCacheKey() {
        // Keyed by site id, e.g. "stays-7-messages", so different sites keep separate cache
        // entries.
        return "stays-" + this.stay.getSite().getId() + "-messages";
    }

    @Override
    public final Type getResponseType() {
        return new TypeToken<List<Message>>() {
        }.getType();
    }

    @Override
    public final int getMaxAge() {
        return 0;
    }

    @Override
    public final int getMaxStale() {
        return -1;
    }
}
