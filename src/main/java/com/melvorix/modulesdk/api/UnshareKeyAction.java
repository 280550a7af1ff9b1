/*
 * Gives key unsharing an SDK instance built from an Android Context.
 */
package com.melvorix.modulesdk.api;

import android.content.Context;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class UnshareKeyAction extends HoistGroupMobileKeySDK {
    public UnshareKeyAction(final Context context) {
        super(context);
    }
}
