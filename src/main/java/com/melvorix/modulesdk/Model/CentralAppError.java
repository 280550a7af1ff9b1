package com.melvorix.modulesdk.Model;

/**
 * One error entry inside a CentralAppResponse, with a numeric code and a text message.
 */
public class CentralAppError {

    private int code;
    private String message;

    /**
     * Gets code.
     *
     * @return the code
     */
    public int getCode() {
        return code;
    }

    /**
     * Gets message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

}
