package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.GetStayMessagesCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

import java.util.ArrayList;

/**
* {@link HoistGroupMobileKeySDK.CallbackAdapter} that hands the received message list
* to its {@link GetStayMessagesCallback}.
*/
public final class GetStayMessagesApi$1 extends HoistGroupMobileKeySDK.CallbackAdapter {
  final GetStayMessagesApi api;

  final GetStayMessagesCallback getStayMessagesCallback;

  /**
   * api.super ties the inner adapter to this api. callback0 goes to the adapter, and the message
   * list goes to getStayMessagesCallback.
   */
  public GetStayMessagesApi$1(GetStayMessagesApi api, Callback callback0, GetStayMessagesCallback getStayMessagesCallback0) {
    api.super(callback0);
    this.api = api;
    getStayMessagesCallback = getStayMessagesCallback0;
  }

  @Override
  public final void onSuccess(Object obj, boolean flag) {
    ArrayList list = null;
    // A non-ArrayList response goes to onError with the exception's hash code and skips onSuccess.
    // A null response passes the cast and arrives as null.
    try{
      list = (ArrayList)obj;
    } catch(Exception exception){
      getStayMessagesCallback.onError(Integer.valueOf(exception.hashCode()), exception.getMessage());
      return;
    }
    getStayMessagesCallback.onSuccess(list);
  }
}
