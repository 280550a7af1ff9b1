/*
 * Builds the POST that accepts a shared room key with a code. The URL comes from the stay's site
 * id, the body carries the room id and the code, and parseResponse extracts the reply's "result"
 * field.
 */
package com.melvorix.modulesdk.requests;

import com.android.volley.Request;
import com.dortaro.volley.VolleyRequest;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Room;
import com.melvorix.modulesdk.Model.Stay;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AcceptShareRequest extends VolleyRequest {

    private Stay stay;
    private Room room;
    private String code;

    public AcceptShareRequest(Stay stay, Room room, String code, ResponseCallback responseCallback) {
        super(responseCallback);

        this.stay = stay;
        this.room = room;
        this.code = code;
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
        // For site id 7 this yields getMobileKeyUrl() + "/stays/7/share/accept". The stay and its
        // site must be non-null here.
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/stays/" + this.stay.getSite().getId() + "/share/accept";
    }

    @Override
    public final JSONObject getBody() {
        Map<String, Object> body = new HashMap<>();

        // The room id is sent as a JSON string, not a number.
        body.put("room_id", String.valueOf(this.room.getId()));
        body.put("code", this.code);

        return new JSONObject(body);
    }

    @Override
    public final Type getResponseType() {
        return Room.class;
    }
}
