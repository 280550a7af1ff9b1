package com.melvorix.modulesdk.Model;

/**
 * Result of a self checkout, with the page to open afterwards ("" when there is none).
 */
public class SelfCheckoutResult {

    private boolean success;
    /**
     * SelfCheckoutListener treats a non-empty url as success even when success is false.
     */
    private String  url;

    public boolean isSuccess() {
        return success;
    }

    public String getUrl() {
        return url;
    }
}
