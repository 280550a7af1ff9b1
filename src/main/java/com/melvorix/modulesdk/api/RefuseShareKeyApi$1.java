package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.RefuseShareKeyCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Success;

/**
* {@link HoistGroupMobileKeySDK.CallbackAdapter} that reports the {@link Success} result
* to its {@link RefuseShareKeyCallback}.
*/
public final class RefuseShareKeyApi$1 extends HoistGroupMobileKeySDK.CallbackAdapter {

	final RefuseShareKeyApi api;

	final RefuseShareKeyCallback refuseShareKeyCallback;


	/**
	 * api.super ties the inner adapter to this api. callback0 goes to the adapter, and the result
	 * goes to refuseShareKeyCallback.
	 */
	public RefuseShareKeyApi$1(RefuseShareKeyApi api, Callback callback, RefuseShareKeyCallback refuseShareKeyCallback0) {
		api.super(callback);
		this.api = api;
		refuseShareKeyCallback = refuseShareKeyCallback0;
	}

	@Override
	public final void onSuccess(Object result, boolean isCache) {
    	// result must be a Success. A false flag is reported as onError with a null code and a
    	// fixed message.
    	if(((Success)result).isSuccess()){
			refuseShareKeyCallback.onSuccess();
    	}
    	else {
			refuseShareKeyCallback.onError(null, "Unable to refuse the shared room");
    	}
	}
}
