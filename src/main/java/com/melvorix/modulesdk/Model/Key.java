package com.melvorix.modulesdk.Model;

/**
 * A door key valid from start to end (both in epoch seconds); token is the encrypted key written
 * to the module.
 */
public class Key {

    /**
     * Filled only from JSON by field name. The class has no setters.
     */
    private int    start;
    private int    end;
    private String token;

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getToken() {
        return token;
    }
}
