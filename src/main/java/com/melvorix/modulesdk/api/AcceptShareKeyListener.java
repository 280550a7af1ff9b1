package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.AcceptShareKeyCallback;
import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

/**
* {@link HoistGroupMobileKeySDK.CallbackAdapter} that reports a non-null response
* to its {@link AcceptShareKeyCallback}.
*/
public final class AcceptShareKeyListener extends HoistGroupMobileKeySDK.CallbackAdapter {
  final AcceptShareKeyCallback acceptShareKeyCallback;

  /**
   * api.super ties the inner adapter to this api. callback goes to the adapter, and successes go
   * to acceptShareKeyCallback.
   */
  public AcceptShareKeyListener(AcceptShareKeyApi api, Callback callback, AcceptShareKeyCallback acceptShareKeyCallback) {
    // The qualified superclass call must come first. It binds the inner adapter to this api
    // instance.
    api.super(callback);
    this.acceptShareKeyCallback = acceptShareKeyCallback;
  }

  /**
   * cached is not read, so a cached answer reports success the same way as a fresh one. The
   * response content is never inspected.
   */
  @Override
  public final void onSuccess(Object response, boolean cached) {
    // A null response triggers no callback at all, neither success nor error.
    if(response != null)
      acceptShareKeyCallback.onSuccess();
  }
}
