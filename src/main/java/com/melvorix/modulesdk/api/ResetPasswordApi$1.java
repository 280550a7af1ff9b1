package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.ResetPasswordCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

/**
* {@link HoistGroupMobileKeySDK.CallbackAdapter} that reports a successful response
* to its {@link ResetPasswordCallback}.
*/
public final class ResetPasswordApi$1 extends HoistGroupMobileKeySDK.CallbackAdapter {
	final ResetPasswordApi api;

    final ResetPasswordCallback resetPasswordCallback;

    /**
     * api.super ties the inner adapter to this api. callback0 goes to the adapter, and successes
     * go to resetPasswordCallback.
     */
    public ResetPasswordApi$1(ResetPasswordApi api, Callback callback0, ResetPasswordCallback resetPasswordCallback) {
      	api.super(callback0);
    	this.api = api;
      	this.resetPasswordCallback = resetPasswordCallback;
    }

  	@Override
  	public final void onSuccess(Object obj, boolean flag) {
    	resetPasswordCallback.onSuccess();
  	}
}
