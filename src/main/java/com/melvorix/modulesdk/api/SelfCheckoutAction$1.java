package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.SelfCheckoutCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.SelfCheckoutResult;

public final class SelfCheckoutAction$1 extends HoistGroupMobileKeySDK.CallbackAdapter {
    final SelfCheckoutCallback selfCheckoutCallback;
    final SelfCheckoutAction action;

    public SelfCheckoutAction$1(final SelfCheckoutAction action, final Callback callback, final SelfCheckoutCallback resultCallback) {
        action.super(callback);
        this.action = action;
        this.selfCheckoutCallback = resultCallback;
    }

    @Override
    public final void onSuccess(final Object o, final boolean b) {
        final SelfCheckoutResult selfCheckoutResult = (SelfCheckoutResult) o;
        if (selfCheckoutResult.isSuccess() || !selfCheckoutResult.getUrl().isEmpty()) {
            this.selfCheckoutCallback.onSuccess(selfCheckoutResult.getUrl());
            return;
        }
        this.selfCheckoutCallback.onError(0, "There was an issue with the self checkout. Please go to the " +
                "reception to checkout manually.");
    }
}
