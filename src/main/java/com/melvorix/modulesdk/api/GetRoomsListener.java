package com.melvorix.modulesdk.api;

import com.dortaro.volley.VolleyManager;
import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.GetRoomsCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.requests.StaysRequest;

import java.util.ArrayList;

/**
* {@link HoistGroupMobileKeySDK.CallbackAdapter} that hands the received room list
* to its {@link GetRoomsCallback}; an empty list also drops the cached
* {@link StaysRequest} entry.
*/
public final class GetRoomsListener extends HoistGroupMobileKeySDK.CallbackAdapter {
  final GetRoomsCallback getRoomsCallback;

  /**
   * api.super ties the inner adapter to this api. callback goes to the adapter, and successes go
   * to getRoomsCallback.
   */
  public GetRoomsListener(GetRoomsApi api, Callback callback, GetRoomsCallback getRoomsCallback) {
    api.super(callback);
    this.getRoomsCallback = getRoomsCallback;
  }

  /**
   * cached is not passed on, so the callback cannot tell cached rooms from fresh ones.
   */
  @Override
  public final void onSuccess(Object response, boolean cached) {
    // Raw type. The element type is not checked here, so a wrong element shows up only when the
    // callback reads it.
    ArrayList list;
    try {
      list = (ArrayList)response;
    } catch(Exception exception) {
      // The code is the exception's hash code, which differs per exception instance and cannot be
      // compared across calls.
      getRoomsCallback.onError(exception.hashCode(), exception.getMessage());
      return;
    }
    getRoomsCallback.onSuccess(list);
    // Runs after getRoomsCallback has the list. An empty list also clears the cached stays
    // response.
    if (list.size() == 0)
      VolleyManager.getCache().removeEntry(new StaysRequest(null));
  }
}
