package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.LogoutCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

/**
* {@link HoistGroupMobileKeySDK.CallbackAdapter} that reports a successful response
* to its {@link LogoutCallback}.
*/
public final class LogoutApi$1 extends HoistGroupMobileKeySDK.CallbackAdapter {
  final LogoutApi api;

  final LogoutCallback logoutCallback;

  /**
   * api.super ties the inner adapter to this api. Successes go to logoutCallback.
   */
  public LogoutApi$1(LogoutApi api, Callback callback0, LogoutCallback logoutCallback0) {
    api.super(callback0);
    this.api = api;
    logoutCallback = logoutCallback0;
  }

  @Override
  public final void onSuccess(Object obj, boolean flag) {
    logoutCallback.onSuccess();
  }
}
