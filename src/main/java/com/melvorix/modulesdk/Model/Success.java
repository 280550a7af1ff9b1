package com.melvorix.modulesdk.Model;

/**
 * Result of the calls that only report whether they worked.
 */
public class Success {

    /**
     * Stays false when the field is absent from the JSON.
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
