package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.RefuseShareKeyCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Success;

/**
* {@link HoistGroupMobileKeySDK.CallbackAdapter} that reports the {@link Success} result
* to its {@link RefuseShareKeyCallback}.
*/
public final class RefuseShareKeyListener extends HoistGroupMobileKeySDK.CallbackAdapter {

	final RefuseShareKeyCallback refuseShareKeyCallback;


	/**
	 * api.super ties the inner adapter to this api. callback goes to the adapter, and the result
	 * goes to refuseShareKeyCallback.
	 */
	public RefuseShareKeyListener(RefuseShareKeyApi api, Callback callback, RefuseShareKeyCallback refuseShareKeyCallback) {
		api.super(callback);
		this.refuseShareKeyCallback = refuseShareKeyCallback;
	}

	/**
	 * cached is not read. A cached result is reported the same as a fresh one.
	 */
	@Override
	public final void onSuccess(Object response, boolean cached) {
    	// result must be a Success. A false flag is reported as onError with a null code and a
    	// fixed message.
    	if(((Success) response).isSuccess()){
			refuseShareKeyCallback.onSuccess();
    	}
    	else {
			// The null code means receivers must not unbox it to int.
			refuseShareKeyCallback.onError(null, "Unable to refuse the shared room");
    	}
	}
}
