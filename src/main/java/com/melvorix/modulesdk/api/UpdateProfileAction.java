/*
 * Gives profile updates an SDK instance built from an Android Context, which UpdateProfileListener
 * uses as its enclosing instance.
 */
package com.melvorix.modulesdk.api;

import android.content.Context;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class UpdateProfileAction extends HoistGroupMobileKeySDK {
    public UpdateProfileAction(Context context) {
        super(context);
    }
}
