package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.UnshareKeyCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class UnshareKeyAction$1 extends HoistGroupMobileKeySDK.CallbackAdapter {
    final UnshareKeyCallback unshareCallback;
    final UnshareKeyAction action;

    public UnshareKeyAction$1(final UnshareKeyAction action, final Callback callback, final UnshareKeyCallback success) {
        action.super(callback);
        this.action = action;
        this.unshareCallback = success;
    }

    @Override
    public final void onSuccess(final Object o, final boolean b) {
        if (o != null) {
            this.unshareCallback.onSuccess();
        }
    }
}
