/*
 * Adds only a constructor passing the context to HoistGroupMobileKeySDK; it is the outer instance
 * for AcceptShareKeyListener.
 */
package com.melvorix.modulesdk.api;

import android.content.Context;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class AcceptShareKeyApi extends HoistGroupMobileKeySDK {

  public AcceptShareKeyApi(Context context) {
    super(context);
  }
}
