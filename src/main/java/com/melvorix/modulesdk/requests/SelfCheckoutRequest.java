/*
 * Asks for checkout of selected rooms of a stay by POSTing their ids to the checkout path under
 * the stay's site. The room list is read only when getBody runs, so changes made to it before then
 * are included. SelfCheckoutResult is the declared response type.
 */
package com.melvorix.modulesdk.requests;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Room;
import com.melvorix.modulesdk.Model.SelfCheckoutResult;
import com.melvorix.modulesdk.Model.Stay;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.volley.Request;
import com.dortaro.volley.VolleyRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SelfCheckoutRequest extends VolleyRequest {
    private final Stay stay;
    private final List<Room> rooms;

    public SelfCheckoutRequest(Stay stay, List<Room> rooms, ResponseCallback listener) {
        super(listener);
        this.stay = stay;
        this.rooms = rooms;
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
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/stays/" + stay.getSite().getId() + "/checkout";
    }

    @Override
    public JSONObject getBody() {
        Map<String, String> params = new HashMap<>();

        // Room ids are copied into an int array in list order. An empty list gives an empty array,
        // which is sent as "[]".
        int[] roomIds = new int[rooms.size()];
        for (int i=0; i<rooms.size(); i++)
            roomIds[i] = rooms.get(i).getId();

        // The JSONArray array constructor declares a checked JSONException, which must be caught
        // here because getBody declares none.
        try {
            // The array is stored in its string form, so rooms with ids 3 and 7 give
            // {"access_groups":"[3,7]"}, a string value and not a nested JSON array.
            params.put("access_groups", new JSONArray(roomIds).toString());
        } catch (JSONException e) {}

        return new JSONObject(params);
    }

    @Override
    public Type getResponseType() {
        return SelfCheckoutResult.class;
    }
}
