package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.SendStayMessagesCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class SendStayMessagesAction$1 extends HoistGroupMobileKeySDK.CallbackAdapter {
    final SendStayMessagesCallback sendCallback;
    final SendStayMessagesAction action;

    public SendStayMessagesAction$1(final SendStayMessagesAction action, final Callback callback, final SendStayMessagesCallback resultCallback) {
        action.super(callback);
        this.action = action;
        this.sendCallback = resultCallback;
    }

    @Override
    public final void onSuccess(final Object o, final boolean b) {
        this.sendCallback.onSuccess();
    }
}
