/*
 * Adapts the SDK success callback for self-checkout by casting the response to SelfCheckoutResult.
 * The result is reduced to either a checkout URL or a fixed error with code 0, sent through
 * SelfCheckoutCallback.
 */
package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.SelfCheckoutCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.SelfCheckoutResult;

public final class SelfCheckoutListener extends HoistGroupMobileKeySDK.CallbackAdapter {
    final SelfCheckoutCallback selfCheckoutCallback;

    public SelfCheckoutListener(final SelfCheckoutAction action, final Callback callback, final SelfCheckoutCallback resultCallback) {
        action.super(callback);
        this.selfCheckoutCallback = resultCallback;
    }

    @Override
    public final void onSuccess(final Object response, final boolean cached) {
        final SelfCheckoutResult selfCheckoutResult = (SelfCheckoutResult) response;
        // Either condition is enough. A success result with an empty URL passes "" on, and a
        // failed result that still carries a URL counts as success.
        if (selfCheckoutResult.isSuccess() || !selfCheckoutResult.getUrl().isEmpty()) {
            this.selfCheckoutCallback.onSuccess(selfCheckoutResult.getUrl());
            return;
        }
        this.selfCheckoutCallback.onError(0, "There was an issue with the self checkout. Please go to the " +
                "reception to checkout manually.");
    }
}
