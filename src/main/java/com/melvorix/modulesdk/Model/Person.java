/*
 * Plain holder of the guest's identity, names and language, filled from JSON whose keys match the
 * snake_case field names.
 */
package com.melvorix.modulesdk.Model;

/**
 * The connected guest as delivered in the login token; snake_case fields match the incoming keys.
 */
public class Person {

    /**
     * Only the names and the language have setters; the identifier stays as parsed.
     */
    private String   identifier;
    private String   first_name;
    private String   last_name;
    private Language language;

    public String getIdentifier() {
        return identifier;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public Language getLanguage() {
        return language;
    }

    public void setFirstName(String first_name) {
        this.first_name = first_name;
    }

    public void setLastName(String last_name) {
        this.last_name = last_name;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }
}
