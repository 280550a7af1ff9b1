/*
 * Adds only a constructor passing the context to HoistGroupMobileKeySDK; it is the outer instance
 * for LogoutListener.
 */
package com.melvorix.modulesdk.api;

import android.content.Context;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class LogoutApi extends HoistGroupMobileKeySDK {

    public LogoutApi(Context context) {
       super(context);
    }
}
