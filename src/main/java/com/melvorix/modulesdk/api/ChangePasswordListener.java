package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.ChangePasswordCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

/**
* {@link HoistGroupMobileKeySDK.CallbackAdapter} that reports a successful response
* to its {@link ChangePasswordCallback}.
*/
public final class ChangePasswordListener extends HoistGroupMobileKeySDK.CallbackAdapter {
  final ChangePasswordCallback changePasswordCallback;

  /**
   * api.super ties the inner adapter to this api. callback goes to the adapter, and successes go
   * to changePasswordCallback.
   */
  public ChangePasswordListener(ChangePasswordApi api, Callback callback, ChangePasswordCallback changePasswordCallback) {
    // The qualified superclass call binds the inner adapter to this api and must come first.
    api.super(callback);
    this.changePasswordCallback = changePasswordCallback;
  }

  /**
   * Any response, null included, counts as success. Neither the content nor cached is read.
   */
  @Override
  public final void onSuccess(Object response, boolean cached) {
    changePasswordCallback.onSuccess();
  }
}
