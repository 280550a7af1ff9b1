/*
 * Gives stay-message sending an SDK instance built from an Android Context, which
 * SendStayMessagesListener uses as its enclosing instance.
 */
package com.melvorix.modulesdk.api;

import android.content.Context;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class SendStayMessagesAction extends HoistGroupMobileKeySDK {
    public SendStayMessagesAction(final Context context) {
        super(context);
    }
}
