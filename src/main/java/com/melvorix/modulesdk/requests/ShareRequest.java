/*
 * Builds the POST that shares a room key with someone reached by phone or email. The two
 * constructors differ only in optional first and last names, which go into the body only when both
 * are present. The URL names the stay's site, "result" is read from the reply, and the reply type
 * is Share.
 */
package com.melvorix.modulesdk.requests;

import com.android.volley.Request;
import com.dortaro.volley.VolleyRequest;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Room;
import com.melvorix.modulesdk.Model.Share;
import com.melvorix.modulesdk.Model.Stay;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareRequest extends VolleyRequest {

    private final Stay stay;
    private final Room room;
    private final String phoneOrEmail;
    private final String firstName;
    private final String lastName;

    public ShareRequest(Stay stay, Room room, String phoneOrEmail, ResponseCallback responseCallback) {
        super(responseCallback);

        this.stay = stay;
        this.room = room;
        this.phoneOrEmail = phoneOrEmail;
        // The short constructor must still assign both final name fields, so it sets them to null
        // explicitly.
        this.firstName = null;
        this.lastName = null;
    }

    public ShareRequest(Stay stay, Room room, String phoneOrEmail, String firstName, String lastName, ResponseCallback responseCallback) {
        super(responseCallback);

        this.stay = stay;
        this.room = room;
        this.phoneOrEmail = phoneOrEmail;
        this.firstName = firstName;
        this.lastName = lastName;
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
        // For site id 7 this gives getMobileKeyUrl() + "/stays/7/share".
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/stays/" + this.stay.getSite().getId() + "/share";
    }

    @Override
    public final JSONObject getBody() {
        Map<String, Object> body = new HashMap<>();

        body.put("room_id", String.valueOf(this.room.getId()));
        body.put("phone_or_email", this.phoneOrEmail);

        // Both names are needed; if only one is set, neither is sent and the body holds just
        // room_id and phone_or_email.
        if (this.firstName != null && this.lastName != null) {
            body.put("first_name", this.firstName);
            body.put("last_name", this.lastName);
        }

        return new JSONObject(body);
    }

    @Override
    public final Type getResponseType() {
        return Share.class;
    }
}
