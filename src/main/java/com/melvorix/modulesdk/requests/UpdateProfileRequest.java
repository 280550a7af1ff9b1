/*
 * POSTs a first and last name to the profile path as {"first_name": ..., "last_name": ...}. It
 * reads "result" from the response and declares Success as the response type.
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

public final class UpdateProfileRequest extends VolleyRequest {
    private String firstName;
    private String lastName;

    /**
     * Both names are stored as given and always sent together, so each update sends both keys. The
     * constructor makes no checks on either name.
     */
    public UpdateProfileRequest(String firstName, String lastName, ResponseCallback listener) {
        super(listener);
        this.firstName = firstName;
        this.lastName = lastName;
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
        // The base URL comes from getMobileKeyUrl on every call, not at construction, so a request
        // built earlier picks up a later base URL.
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/profile";
    }

    @Override
    public JSONObject getBody() {
        Map<String, String> params = new HashMap<>();
        params.put("first_name", firstName);
        params.put("last_name", lastName);

        return new JSONObject(params);
    }

    @Override
    public Type getResponseType() {
        return Success.class;
    }
}
