/*
 * Adds only a constructor passing the context to HoistGroupMobileKeySDK; it is the outer instance
 * for RefuseShareKeyListener.
 */
package com.melvorix.modulesdk.api;

import android.content.Context;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class RefuseShareKeyApi extends HoistGroupMobileKeySDK {

	public RefuseShareKeyApi(Context context) {
		super(context);
	}
}
