package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.ResetPasswordCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

/**
* {@link HoistGroupMobileKeySDK.CallbackAdapter} that reports a successful response
* to its {@link ResetPasswordCallback}.
*/
public final class ResetPasswordListener extends HoistGroupMobileKeySDK.CallbackAdapter {
    final ResetPasswordCallback resetPasswordCallback;

    /**
     * api.super ties the inner adapter to this api. callback goes to the adapter, and successes
     * go to resetPasswordCallback.
     */
    public ResetPasswordListener(ResetPasswordApi api, Callback callback, ResetPasswordCallback resetPasswordCallback) {
      	// The qualified superclass call binds the inner adapter to this api and must come first.
      	api.super(callback);
      	this.resetPasswordCallback = resetPasswordCallback;
    }

  	/**
  	 * Any response, null included, counts as success. Neither the content nor cached is read.
  	 */
  	@Override
  	public final void onSuccess(Object response, boolean cached) {
    	resetPasswordCallback.onSuccess();
  	}
}
