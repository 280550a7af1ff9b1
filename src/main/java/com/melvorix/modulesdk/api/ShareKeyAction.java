/*
 * Gives key sharing an SDK instance built from an Android Context, which both share listeners use
 * as their enclosing instance.
 */
package com.melvorix.modulesdk.api;

import android.content.Context;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class ShareKeyAction extends HoistGroupMobileKeySDK {
    public ShareKeyAction(Context context) {
        super(context);
    }
}
