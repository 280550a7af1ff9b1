/*
 * Keeps per-identifier settings: language, a string map of custom data, the room ids opened so far
 * and a hide-room-numbers flag. They are saved as Gson JSON in VolleyManager storage under
 * "parameters-" plus the identifier. fromCache reads that file back and falls back to fresh
 * defaults. setLanguage and setCustomData save at once. addOpenedRoom and setHideRoomsNumber
 * change memory only and are saved by the next toCache call.
 */
package com.melvorix.modulesdk.Utils;

import com.dortaro.volley.VolleyManager;
import com.google.gson.Gson;
import com.melvorix.modulesdk.Model.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Parameters {
    private static final String TAG = Parameters.class.getSimpleName();

    private String identifier;
    private Language language = null;
    private Map<String, String> customData;
    private ArrayList<Integer> openedRooms = new ArrayList<Integer>();
    private boolean hideRoomsNumber = false;

    public Parameters(String identifier) {
        customData = new HashMap<>();
        this.identifier = identifier;
    }

    /**
     * When Gson yields null, as for a missing or empty file, a new Parameters for id is returned.
     * So callers always get an object.
     */
    public static Parameters fromCache(String id) {
        String cache = VolleyManager.getStorage().readFile("parameters-" + id);
        Gson gson = new Gson();
        Parameters p = gson.fromJson(cache, Parameters.class);
        if(p == null)
            p = new Parameters(id);
        return p;
    }

    /**
     * The int is boxed for contains, so ids stay unique; adding room 12 twice leaves one entry.
     */
    public void addOpenedRoom(int room_id){
        if(!openedRooms.contains(room_id))
            openedRooms.add(room_id);
    }

    /**
     * Checks customData for null, since the map may come from cached JSON rather than the
     * constructor.
     */
    public String getCustomData(String key){
        if(customData!=null && customData.containsKey(key))
            return customData.get(key);
        return null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Language getLanguage() {
        return this.language;
    }

    public boolean hasOpenedDoor(int room_id){
        return openedRooms.contains(room_id);
    }

    public boolean isHideRoomsNumber() {
        return hideRoomsNumber;
    }

    public void setCustomData(String key, String value){
        customData.put(key, value);
        this.toCache();
    }

    public void setHideRoomsNumber(boolean hide) {
        this.hideRoomsNumber = hide;
    }

    public void setLanguage(Language l){
        this.language = l;
        this.toCache();
    }

    /**
     * Writes the whole object, so any earlier unsaved change is stored as well.
     */
    public void toCache() {
        Gson gson = new Gson();
        String str = gson.toJson(this);
        VolleyManager.getStorage().writeFile("parameters-"+identifier, str);
    }
}
