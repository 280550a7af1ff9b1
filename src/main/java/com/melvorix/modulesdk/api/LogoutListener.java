/*
 * Turns a logout result into a LogoutCallback call. The general callback goes to the inherited
 * adapter, and any success, whatever the response or cache flag, calls logoutCallback.onSuccess.
 */
package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.LogoutCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

/**
* {@link HoistGroupMobileKeySDK.CallbackAdapter} that reports a successful response
* to its {@link LogoutCallback}.
*/
public final class LogoutListener extends HoistGroupMobileKeySDK.CallbackAdapter {
  final LogoutCallback logoutCallback;

  /**
   * api.super runs the inner CallbackAdapter constructor with this LogoutApi as its enclosing
   * instance.
   */
  public LogoutListener(LogoutApi api, Callback callback, LogoutCallback logoutCallback) {
    api.super(callback);
    this.logoutCallback = logoutCallback;
  }

  @Override
  public final void onSuccess(Object response, boolean cached) {
    logoutCallback.onSuccess();
  }
}
