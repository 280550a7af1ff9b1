/*
 * Builds the login POST, sending username, password, guid and, when known, notif_token. The reply
 * is typed as CentralAppResponse<Token> and cached under "token".
 */
package com.melvorix.modulesdk.requests;

import com.android.volley.Request;
import com.dortaro.volley.VolleyRequest;
import com.google.gson.reflect.TypeToken;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.CentralAppResponse;
import com.melvorix.modulesdk.Model.Token;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class LoginRequest extends VolleyRequest {

    private String username;
    private String password;
    private String guid;
    private String notifToken;

    public LoginRequest(String username, String password, String guid, String notifToken,
                        ResponseCallback responseCallback) {
        super(responseCallback);

        this.notifToken = notifToken;
        this.username = username;
        this.password = password;
        this.guid = guid;
    }

    /**
     * Leaves every field null and passes no callback, so getBody returns null for such an
     * instance.
     */
    public LoginRequest() {
        super(null);
    }

    @Override
    public final int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public final String parseResponse(JSONObject response) {
        return response.toString();
    }

    @Override
    public final String getUrl() {
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/login";
    }

    @Override
    public final JSONObject getBody() {
        // All three fields are required; if any is missing the request sends no body at all rather
        // than a partial one.
        if (username == null || password == null || guid == null) {
            return null;
        }

        Map<String, Object> body = new HashMap<>();
        body.put("username", this.username);
        body.put("password", this.password);
        body.put("guid", this.guid);

        if (this.notifToken != null) {
            body.put("notif_token", this.notifToken);
        }

        return new JSONObject(body);
    }

    @Override
    public final String getCacheKey() {
        // One fixed key, so every login, whatever the username, maps to the same cache entry.
        return "token";
    }

    @Override
    public final Type getResponseType() {
        // An anonymous TypeToken subclass keeps the generic argument Token, which a plain class
        // literal would erase.
        return new TypeToken<CentralAppResponse<Token>>() {
        }.getType();
    }

    @Override
    public final int getMaxAge() {
        return -1;
    }

    @Override
    public final int getMaxStale() {
        return -1;
    }
}
