package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.ChangePasswordCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

/**
* {@link HoistGroupMobileKeySDK.CallbackAdapter} that reports a successful response
* to its {@link ChangePasswordCallback}.
*/
public final class ChangePasswordApi$1 extends HoistGroupMobileKeySDK.CallbackAdapter {
  final ChangePasswordApi api;

  final ChangePasswordCallback changePasswordCallback;

  /**
   * api.super ties the inner adapter to this api. callback0 goes to the adapter, and successes go
   * to changePasswordCallback.
   */
  public ChangePasswordApi$1(ChangePasswordApi api, Callback callback0, ChangePasswordCallback changePasswordCallback0) {
    api.super(callback0);
    this.api = api;
    changePasswordCallback = changePasswordCallback0;
  }

  @Override
  public final void onSuccess(Object obj, boolean flag) {
    changePasswordCallback.onSuccess();
  }
}
