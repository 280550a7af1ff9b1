package com.melvorix.modulesdk.Callbacks;

import com.melvorix.modulesdk.Model.Message;

import java.util.ArrayList;

/**
 * Callback for reading the messages of a stay; the list arrives on success, failures through
 * Callback.
 */
public interface GetStayMessagesCallback extends Callback {

    /**
     * Consumo exitoso.
     *
     * @param messages the messages
     */
    void onSuccess(ArrayList<Message> messages);

}
