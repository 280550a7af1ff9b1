/*
 * Holds the library's shared config, storage, cache, requester and tracker as static fields. init
 * must run before any getter is used, since each getter otherwise returns null. It sets config
 * first so that the requester receives it.
 */
package com.dortaro.volley;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;

import java.util.Map;

public final class VolleyManager {

  private static VolleyCache cache;
  private static VolleyConfig config;
  private static NetworkRequester requester;
  private static FileStorage storage;
  private static VolleyTracker tracker;

  public static NetworkRequester getRequester() {
    return requester;
  }

  public static void init(Context context, VolleyConfig volleyConfig) {
    config = volleyConfig;
    storage = new FileStorage(context);
    cache = new VolleyCache();
    requester = new NetworkRequester(context, config);
    tracker = new VolleyTracker();
  }

  public static FileStorage getStorage() {
    return storage;
  }

  public static VolleyCache getCache() {
    return cache;
  }

  public static VolleyTracker getTracker() {
    return tracker;
  }

  public static VolleyConfig getConfig() {
    return config;
  }

  /**
   * Apps subclass this to add Gson adapters, headers sent with every request, and an error hook
   * that returns true to stop the request's own onError.
   */
  public static abstract class VolleyConfig {

    public void configureGson(GsonBuilder gsonBuilder) {
    }

    public abstract Map<String, String> getHeaders();

    public abstract boolean handleError(VolleyError volleyError);
  }
}
