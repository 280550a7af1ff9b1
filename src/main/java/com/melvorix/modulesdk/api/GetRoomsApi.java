/*
 * Adds only a constructor passing the context to HoistGroupMobileKeySDK; it is the outer instance
 * for GetRoomsListener.
 */
package com.melvorix.modulesdk.api;

import android.content.Context;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class GetRoomsApi extends HoistGroupMobileKeySDK {

  public GetRoomsApi(Context context) {
    super(context);
  }
}
