/*
 * Describes one JSON request: its URL, method, headers and body, how the reply becomes a string to
 * cache, and the type that string is parsed into. The defaults are GET, no headers, an empty JSON
 * body and no caching.
 */
package com.dortaro.volley;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VolleyRequest {

  public ResponseCallback listener;

  public VolleyRequest(ResponseCallback callback) {
    this.listener = callback;
  }

  public abstract String getUrl();

  public int getMethod() {
    return Request.Method.GET;
  }

  public Map<String, String> getHeaders() {
    return new HashMap<>();
  }

  public JSONObject getBody() {
    return new JSONObject();
  }

  public String parseResponse(JSONObject jsonObject)
      throws JSONException {
    return jsonObject.toString();
  }

  /**
   * A null key turns off both cache reads and cache writes for this request.
   */
  public String getCacheKey() {
    return null;
  }

  public abstract Type getResponseType();

  /**
   * Seconds a cached entry counts as fresh; it is checked together with getMaxStale, and both must
   * pass for a cache hit.
   */
  public int getMaxAge() {
    return 0;
  }

  public int getMaxStale() {
    return 0;
  }

  public static abstract class ResponseCallback {

    public abstract void onError(VolleyError volleyError);

    public abstract void onException(Exception exception);

    public abstract void onSuccess(Object response, boolean fromCache);

    public void onNetworkUnavailable(boolean fromCache) {
    }
  }
}
