/*
 * Signs a user in. login sends a LoginRequest carrying the email, password, this device's Android
 * ID and a notification token. On success it stores the returned Token in the inherited token
 * field, then tells the caller.
 */
package com.melvorix.modulesdk.api;

import android.content.Context;
import android.provider.Settings;

import com.dortaro.volley.VolleyManager;
import com.melvorix.modulesdk.Callbacks.LoginCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.CentralAppResponse;
import com.melvorix.modulesdk.Model.Token;
import com.melvorix.modulesdk.requests.LoginRequest;

public final class LoginApi extends HoistGroupMobileKeySDK {

    /**
     * Read once in the constructor and sent with every login from this instance.
     */
    protected String androidId;

    public LoginApi(Context context) {
       super(context);
       androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void login(String email, String password, final String notificationToken, final LoginCallback callback) {
        CallbackAdapter apiCallback = new CallbackAdapter(callback) {
            @Override
            public final void onSuccess(Object result, boolean isCache) {
                // Expects a CentralAppResponse whose result is a Token. The token is stored before
                // callback.onSuccess runs, so the caller can use it straight away.
                token = (Token) ((CentralAppResponse) result).getResult();
                callback.onSuccess();
            }
        };
        LoginRequest loginRequest = new LoginRequest(email, password, androidId, notificationToken, apiCallback);
        VolleyManager.getRequester().addRequest(loginRequest, false);
    }
}
