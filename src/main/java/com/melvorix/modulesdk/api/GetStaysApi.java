/*
 * Adds only a constructor passing the context to HoistGroupMobileKeySDK; it is the outer instance
 * for GetStaysListener.
 */
package com.melvorix.modulesdk.api;

import android.content.Context;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class GetStaysApi extends HoistGroupMobileKeySDK {

	public GetStaysApi(Context context) {
		super(context);
	}
}
