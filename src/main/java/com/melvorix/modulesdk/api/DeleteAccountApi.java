/*
 * Adds only a constructor passing the context to HoistGroupMobileKeySDK; it is the outer instance
 * for DeleteAccountListener.
 */
package com.melvorix.modulesdk.api;

import android.content.Context;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class DeleteAccountApi extends HoistGroupMobileKeySDK {

  public DeleteAccountApi(Context context) {
    super(context);
  }
}
