/*
 * Adds only a constructor passing the context to HoistGroupMobileKeySDK; it is the outer instance
 * for ChangePasswordListener.
 */
package com.melvorix.modulesdk.api;

import android.content.Context;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class ChangePasswordApi extends HoistGroupMobileKeySDK {

    public ChangePasswordApi(Context context) {
       super(context);
    }
}
