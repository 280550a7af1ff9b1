/*
 * Adds only a constructor passing the context to HoistGroupMobileKeySDK; it is the outer instance
 * for GetStayMessagesListener.
 */
package com.melvorix.modulesdk.api;

import android.content.Context;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public final class GetStayMessagesApi extends HoistGroupMobileKeySDK {

  public GetStayMessagesApi(Context context) {
    super(context);
  }
}
