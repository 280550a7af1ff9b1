package com.melvorix.modulesdk.Callbacks;

/**
 * Door opening result; unlike the other callbacks it does not extend Callback, so errors carry no
 * status or text.
 */
public interface OpenDoorCallback {

    /**
     * On error.
     */
    void onError();

    /**
     * On success.
     */
    void onSuccess();

}
