package com.melvorix.guestapp.Util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON for the app's own use (screen and fragment arguments, bundled assets). Dates use the
 * server's pattern, so a model survives the round trip.
 */
public class Gsonify {

    /**
     * One shared instance is used from every thread. The pattern has no zone, so dates are written
     * and read in the device's time zone.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    public static String objectToJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Null for null JSON.
     */
    public static Object objectfromJson(String json, Class<?> type) {
        // Callers cast the result to the class they passed.
        return gson.fromJson(json, type);
    }

    public static <T> ArrayList<T> arrayListFromJson(String json, Type type) {
        // Copied into an ArrayList because Gson may build another List implementation for the
        // type.
        return new ArrayList<>(gson.<List<T>>fromJson(json, type));
    }
}
