/*
 * Builds the POST that declines a shared room key. The URL names the stay's site and the body
 * carries only the room id; "result" is taken from the reply, typed as Success.
 */
package com.melvorix.modulesdk.requests;

import com.android.volley.Request;
import com.dortaro.volley.VolleyRequest;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Room;
import com.melvorix.modulesdk.Model.Stay;
import com.melvorix.modulesdk.Model.Success;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class RefuseShareRequest extends VolleyRequest {

    private Stay stay;
    private Room room;


    public RefuseShareRequest(Stay stay, Room room, ResponseCallback responseCallback) {
        super(responseCallback);

        this.stay = stay;
        this.room = room;
    }

    @Override
    public final int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public final String parseResponse(JSONObject response) throws JSONException {
        return response.getString("result");
    }

    @Override
    public final String getUrl() {
        // For site id 7 the path ends in "/stays/7/share/refuse". The stay and its site must be
        // non-null when the URL is built.
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/stays/" + this.stay.getSite().getId() + "/share/refuse";
    }

    @Override
    public final JSONObject getBody() {
        Map<String, Object> body = new HashMap<>();

        // Unlike accepting, no code is sent; the room id goes as a string.
        body.put("room_id", String.valueOf(this.room.getId()));

        return new JSONObject(body);
    }

    @Override
    public final Type getResponseType() {
        return Success.class;
    }
}
