/*
 * Posts one chat message for a stay's site as a JSON body with a single "message" key. The
 * "result" string of the response is read by parseResponse, while getResponseType names Message as
 * the type that describes it, and both getMaxAge and getMaxStale return 0.
 */
package com.melvorix.modulesdk.requests;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Message;
import com.melvorix.modulesdk.Model.Stay;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;
import com.dortaro.volley.VolleyRequest;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatMessageRequest extends VolleyRequest {
    private final Stay stay;
    private final String message;

    public ChatMessageRequest(Stay stay, String message, ResponseCallback listener) {
        super(listener);
        this.stay = stay;
        this.message = message;
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String parseResponse(JSONObject response) throws JSONException {
        return response.getString("result");
    }

    @Override
    public String getUrl() {
        // The URL is the base URL, then "/stays/", the site id and "/chat/messages". Both stay and
        // its site are dereferenced on each call, so neither may be null.
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/stays/" + stay.getSite().getId() + "/chat/messages";
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh empty map is built on each call, so this override adds no headers.
        Map<String, String> params = new HashMap<>();
        return params;
    }

    @Override
    public JSONObject getBody() {
        Map<String, String> params = new HashMap<>();

        params.put("message", message);

        return new JSONObject(params);
    }

    @Override
    public Type getResponseType() {
        return Message.class;
    }

    @Override
    public int getMaxAge() {
        return 0;
    }

    @Override
    public int getMaxStale() {
        return 0;
    }
}
