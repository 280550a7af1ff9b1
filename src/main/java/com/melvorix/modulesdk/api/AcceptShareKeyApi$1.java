package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.AcceptShareKeyCallback;
import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

/**
* {@link HoistGroupMobileKeySDK.CallbackAdapter} that reports a non-null response
* to its {@link AcceptShareKeyCallback}.
*/
public final class AcceptShareKeyApi$1 extends HoistGroupMobileKeySDK.CallbackAdapter {
  final AcceptShareKeyApi api;

  final AcceptShareKeyCallback acceptShareKeyCallback;

  /**
   * api.super ties the inner adapter to this api. callback0 goes to the adapter, and successes go
   * to acceptShareKeyCallback.
   */
  public AcceptShareKeyApi$1(AcceptShareKeyApi api, Callback callback0, AcceptShareKeyCallback acceptShareKeyCallback0) {
    api.super(callback0);
    this.api = api;
    acceptShareKeyCallback = acceptShareKeyCallback0;
  }

  @Override
  public final void onSuccess(Object obj, boolean flag) {
    // A null response triggers no callback at all, neither success nor error.
    if(obj != null)
      acceptShareKeyCallback.onSuccess();
  }
}
