package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.DeleteAccountCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

/**
* {@link HoistGroupMobileKeySDK.CallbackAdapter} that reports a successful response
* to its {@link DeleteAccountCallback}.
*/
public final class DeleteAccountApi$1 extends HoistGroupMobileKeySDK.CallbackAdapter {
  final DeleteAccountApi api;

  final DeleteAccountCallback deleteAccountCallback;

  /**
   * api.super ties the inner adapter to this api. callback0 goes to the adapter, and successes go
   * to deleteAccountCallback.
   */
  public DeleteAccountApi$1(DeleteAccountApi api, Callback callback0, DeleteAccountCallback deleteAccountCallback0) {
    api.super(callback0);
    this.api = api;
    deleteAccountCallback = deleteAccountCallback0;
  }

  @Override
  public final void onSuccess(Object obj, boolean flag) {
    deleteAccountCallback.onSuccess();
  }
}
