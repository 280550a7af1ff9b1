package com.melvorix.modulesdk.Model;

import java.util.Date;

/**
 * One chat message of a stay; type is "user" for the hotel's staff and "guest" for the guest.
 */
public class Message {

    private String type;
    private String content;
    /**
     * Named like the incoming key. Renaming the field breaks the JSON mapping.
     */
    private Date   sent_at;
    private Person person;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public Date getSentAt() {
        return sent_at;
    }

    public Person getPerson() {
        return person;
    }
}
