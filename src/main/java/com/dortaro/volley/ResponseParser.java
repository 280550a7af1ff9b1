/*
 * Parses a JSON string into the request's response type with a Gson built on each call, letting
 * the global config register adapters first.
 */
package com.dortaro.volley;

import com.google.gson.GsonBuilder;

public final class ResponseParser {

  public static Object parseJson(VolleyRequest request, String str) {
    GsonBuilder gsonBuilder = new GsonBuilder();
    VolleyManager.VolleyConfig config = VolleyManager.getConfig();
    if (config != null) {
      config.configureGson(gsonBuilder);
    }
    return gsonBuilder.create().fromJson(str, request.getResponseType());
  }
}
