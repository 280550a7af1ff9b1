package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.DeleteAccountCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

/**
* {@link HoistGroupMobileKeySDK.CallbackAdapter} that reports a successful response
* to its {@link DeleteAccountCallback}.
*/
public final class DeleteAccountListener extends HoistGroupMobileKeySDK.CallbackAdapter {
  final DeleteAccountCallback deleteAccountCallback;

  /**
   * api.super ties the inner adapter to this api. callback goes to the adapter, and successes go
   * to deleteAccountCallback.
   */
  public DeleteAccountListener(DeleteAccountApi api, Callback callback, DeleteAccountCallback deleteAccountCallback) {
    // The qualified superclass call binds the inner adapter to this api and must come first.
    api.super(callback);
    this.deleteAccountCallback = deleteAccountCallback;
  }

  /**
   * Any response, null included, counts as success. Neither the content nor cached is read.
   */
  @Override
  public final void onSuccess(Object response, boolean cached) {
    deleteAccountCallback.onSuccess();
  }
}
