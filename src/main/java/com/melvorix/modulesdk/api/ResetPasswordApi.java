/*
 * Adds only a constructor passing the context to HoistGroupMobileKeySDK; it is the outer instance
 * for ResetPasswordListener.
 */
package com.melvorix.modulesdk.api;

import android.content.Context;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class ResetPasswordApi extends HoistGroupMobileKeySDK {

	public ResetPasswordApi(Context context) {
		super(context);
	}
}
