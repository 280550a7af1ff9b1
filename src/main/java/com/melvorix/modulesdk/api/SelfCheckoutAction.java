/*
 * Gives self-checkout calls an SDK instance built from an Android Context, which
 * SelfCheckoutListener uses as its enclosing instance.
 */
package com.melvorix.modulesdk.api;

import android.content.Context;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class SelfCheckoutAction extends HoistGroupMobileKeySDK {
    public SelfCheckoutAction(Context context) {
        super(context);
    }
}
