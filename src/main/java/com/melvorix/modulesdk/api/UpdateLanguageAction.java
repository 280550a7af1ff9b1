/*
 * Gives language updates an SDK instance built from an Android Context, which
 * UpdateLanguageListener uses as its enclosing instance.
 */
package com.melvorix.modulesdk.api;

import android.content.Context;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class UpdateLanguageAction extends HoistGroupMobileKeySDK {
    public UpdateLanguageAction(Context context) {
        super(context);
    }
}
