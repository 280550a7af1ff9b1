package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.GetStayMessagesCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

import java.util.ArrayList;

/**
* {@link HoistGroupMobileKeySDK.CallbackAdapter} that hands the received message list
* to its {@link GetStayMessagesCallback}.
*/
public final class GetStayMessagesListener extends HoistGroupMobileKeySDK.CallbackAdapter {
  final GetStayMessagesCallback getStayMessagesCallback;

  /**
   * api.super ties the inner adapter to this api. callback goes to the adapter, and the message
   * list goes to getStayMessagesCallback.
   */
  public GetStayMessagesListener(GetStayMessagesApi api, Callback callback, GetStayMessagesCallback getStayMessagesCallback) {
    api.super(callback);
    this.getStayMessagesCallback = getStayMessagesCallback;
  }

  /**
   * cached is not passed on. Cached and fresh lists reach the callback the same way.
   */
  @Override
  public final void onSuccess(Object response, boolean cached) {
    ArrayList list = null;
    // A non-ArrayList response goes to onError with the exception's hash code and skips onSuccess.
    // A null response passes the cast and arrives as null.
    try{
      list = (ArrayList)response;
    } catch(Exception exception){
      // The code is the exception's hash code, which differs per instance and cannot be compared
      // across calls.
      getStayMessagesCallback.onError(exception.hashCode(), exception.getMessage());
      return;
    }
    getStayMessagesCallback.onSuccess(list);
  }
}
