/*
 * Adapts the SDK's generic callback to an unshare callback: a non-null success response is
 * reported as a success, and a null one reports nothing.
 */
package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.UnshareKeyCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class UnshareKeyListener extends HoistGroupMobileKeySDK.CallbackAdapter {
    final UnshareKeyCallback unshareCallback;

    public UnshareKeyListener(final UnshareKeyAction action, final Callback callback, final UnshareKeyCallback unshareCallback) {
        // Qualified superclass call: action serves as the enclosing instance that the inner
        // CallbackAdapter superclass needs.
        action.super(callback);
        this.unshareCallback = unshareCallback;
    }

    @Override
    public final void onSuccess(final Object response, final boolean cached) {
        if (response != null) {
            this.unshareCallback.onSuccess();
        }
    }
}
