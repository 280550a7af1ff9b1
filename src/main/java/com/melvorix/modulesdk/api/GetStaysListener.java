package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.GetStaysCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

import java.util.ArrayList;

/**
* {@link HoistGroupMobileKeySDK.CallbackAdapter} that hands the received stay list
* to its {@link GetStaysCallback}.
*/
public final class GetStaysListener extends HoistGroupMobileKeySDK.CallbackAdapter {
  final GetStaysCallback getStaysCallback;

  /**
   * api.super ties the inner adapter to this api. callback goes to the adapter, and the stay list
   * goes to getStaysCallback.
   */
  public GetStaysListener(GetStaysApi api, Callback callback, GetStaysCallback getStaysCallback) {
    api.super(callback);
    this.getStaysCallback = getStaysCallback;
  }

  /**
   * cached is not passed on, so StaysActivity cannot tell cached stays from fresh ones.
   */
  @Override
  public final void onSuccess(Object response, boolean cached) {
    ArrayList list;
    // A non-ArrayList response goes to onError and skips onSuccess. A null response still reaches
    // onSuccess as null.
    try {
      list = (ArrayList)response;
    } catch(Exception exception) {
      // The code is the exception's hash code, which differs per instance.
      getStaysCallback.onError(exception.hashCode(), exception.getMessage());
      return;
    }
    getStaysCallback.onSuccess(list);
  }
}
