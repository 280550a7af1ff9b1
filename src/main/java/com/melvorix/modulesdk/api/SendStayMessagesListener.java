/*
 * Signals SendStayMessagesCallback once the SDK reports success. Neither the response object nor
 * the cached flag is read, so any successful reply counts as sent.
 */
package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.SendStayMessagesCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class SendStayMessagesListener extends HoistGroupMobileKeySDK.CallbackAdapter {
    final SendStayMessagesCallback sendCallback;

    public SendStayMessagesListener(final SendStayMessagesAction action, final Callback callback, final SendStayMessagesCallback resultCallback) {
        // CallbackAdapter is an inner class of the SDK, so this qualified super call makes the
        // action this listener's enclosing instance.
        action.super(callback);
        this.sendCallback = resultCallback;
    }

    @Override
    public final void onSuccess(final Object response, final boolean cached) {
        this.sendCallback.onSuccess();
    }
}
