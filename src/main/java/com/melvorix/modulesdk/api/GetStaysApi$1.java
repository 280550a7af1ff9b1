package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.GetStaysCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

import java.util.ArrayList;

/**
* {@link HoistGroupMobileKeySDK.CallbackAdapter} that hands the received stay list
* to its {@link GetStaysCallback}.
*/
public final class GetStaysApi$1 extends HoistGroupMobileKeySDK.CallbackAdapter {
  final GetStaysApi api;

  final GetStaysCallback getStaysCallback;

  /**
   * api.super ties the inner adapter to this api. callback0 goes to the adapter, and the stay list
   * goes to getStaysCallback.
   */
  public GetStaysApi$1(GetStaysApi api, Callback callback0, GetStaysCallback getStaysCallback0) {
    api.super(callback0);
    this.api = api;
    getStaysCallback = getStaysCallback0;
  }

  @Override
  public final void onSuccess(Object obj, boolean flag) {
    Object list;
    // A non-ArrayList response goes to onError and skips onSuccess. A null response still reaches
    // onSuccess as null.
    try {
      list = (ArrayList)obj;
    } catch(Exception exception) {
      getStaysCallback.onError(Integer.valueOf(exception.hashCode()), exception.getMessage());
      return;
    }
    getStaysCallback.onSuccess(((ArrayList) (list)));
  }
}
