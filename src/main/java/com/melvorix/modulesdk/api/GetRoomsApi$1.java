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
public final class GetRoomsApi$1 extends HoistGroupMobileKeySDK.CallbackAdapter {
  final GetRoomsApi api;

  final GetRoomsCallback getRoomsCallback;

  /**
   * api.super ties the inner adapter to this api. callback0 goes to the adapter, and successes go
   * to getRoomsCallback.
   */
  public GetRoomsApi$1(GetRoomsApi api, Callback callback0, GetRoomsCallback getRoomsCallback0) {
    api.super(callback0);
    this.api = api;
    getRoomsCallback = getRoomsCallback0;
  }

  @Override
  public final void onSuccess(Object obj, boolean flag) {
    Object obj1 = null;
    Object list;
    try {
      list = (ArrayList)obj;
      obj1 = list;
    } catch(Exception exception) {
      getRoomsCallback.onError(Integer.valueOf(exception.hashCode()), exception.getMessage());
      list = obj1;
      return;
    }
    getRoomsCallback.onSuccess(((ArrayList) (list)));
    // Runs after getRoomsCallback has the list. An empty list also clears the cached stays
    // response.
    if (((ArrayList) (list)).size() == 0)
      VolleyManager.getCache().removeEntry(new StaysRequest(null));
  }
}
