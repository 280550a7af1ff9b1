/*
 * Runs one VolleyRequest: it tries the file cache first, then checks connectivity, then sends a
 * JSON request through a Volley queue created once per instance. Network results are saved under
 * "volley-" plus the cache key and parsed by ResponseParser before reaching the listener with
 * fromCache false; cached results arrive with fromCache true. The shared config can consume errors
 * before the listener sees them.
 */
package com.dortaro.volley;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dortaro.volley.VolleyCache.CacheEntry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class NetworkRequester {

  private Context context;
  VolleyManager.VolleyConfig config;
  private RequestQueue requestQueue;

  public NetworkRequester(Context context, VolleyManager.VolleyConfig volleyConfig) {
    this.context = context;
    this.config = volleyConfig;
    this.requestQueue = Volley.newRequestQueue(context);
  }

  /**
   * amISure set to true skips the fresh-cache shortcut and always goes on to the connectivity
   * check.
   */
  public final void addRequest(final VolleyRequest request, boolean amISure) {
    Object cachedObject;
    CacheEntry entry = VolleyManager.getCache().getEntry(request);
    if (entry != null) {
      cachedObject = ResponseParser.parseJson(request, entry.data);
    } else {
      cachedObject = null;
    }
    // Both limits must pass: with maxStale 300 and maxAge 60, a 90-second-old entry fails maxAge
    // and goes to the network. The default limits of 0 pass only within the second in which the
    // entry was saved.
    if (!amISure && cachedObject != null && !entry.isExpired(request.getMaxStale()) && !entry.isExpired(
        request.getMaxAge())) {
      if (request.listener != null) {
        request.listener.onSuccess(cachedObject, true);
      }
      return;
    }
    ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(
        Context.CONNECTIVITY_SERVICE);
    boolean isConnected = false;
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
      isConnected = true;
    }
    if (!isConnected) {
      if (request.listener != null) {
        // The listener first learns whether a cached copy exists, then receives that copy even if
        // it is expired.
        request.listener.onNetworkUnavailable(cachedObject != null);
        if (cachedObject != null) {
          request.listener.onSuccess(cachedObject, true);
        }
      }
      return;
    }
    JsonObjectRequest jsonRequest = new JsonObjectRequest(request.getMethod(), request.getUrl(),
        request.getBody(), new Response.Listener<JSONObject>() {
      public final void onResponse(JSONObject response) {
        // The cache write sits inside this check, so a request without a listener stores nothing.
        if (request.listener != null) {
          try {
            VolleyCache cache = VolleyManager.getCache();
            // The string from parseResponse is stored unchanged with the current time, then parsed
            // the same way a cache hit would be.
            CacheEntry cacheEntry = cache.new CacheEntry(request.parseResponse(response));
            String cacheKey = request.getCacheKey();
            if (cacheKey != null) {
              VolleyManager.getStorage().saveEntry(
                  "volley-" + cacheKey,
                  cacheEntry
              );
            }
            request.listener.onSuccess(ResponseParser.parseJson(request,
                cacheEntry.data), false);
          } catch (Exception e) {
            request.listener.onException(e);
            e.printStackTrace();
          }
        }
      }
    }, new Response.ErrorListener() {
      public final void onErrorResponse(VolleyError volleyError) {
        if (NetworkRequester.this.config != null
            && NetworkRequester.this.config.handleError(volleyError)) {
          return;
        }
        if (request.listener != null) {
          request.listener.onError(volleyError);
        }
      }
    }) {
      public final Map<String, String> getHeaders() {
        Map<String, String> map = new HashMap<>();
        if (NetworkRequester.this.config != null) {
          map.putAll(NetworkRequester.this.config.getHeaders());
        }
        // Request headers go in last, so they override config headers with the same name.
        map.putAll(request.getHeaders());
        return map;
      }
    };
    requestQueue.add(jsonRequest);
  }
}
