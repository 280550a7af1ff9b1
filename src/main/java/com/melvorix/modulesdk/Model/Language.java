package com.melvorix.modulesdk.Model;

/**
 * A language preference, identified by its code ("en", "fr", ...).
 */
public class Language {

    private String code;

    /**
     * The code is stored as given, without any check.
     */
    public Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
