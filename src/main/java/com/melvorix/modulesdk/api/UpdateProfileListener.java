/*
 * Keeps the locally cached profile in step with the server. On a positive Success result, the
 * names given at construction are stored as custom data "firstName" and "lastName" under the
 * current token's identifier, and UpdateProfileCallback is notified. A negative result reports
 * code 0 with a fixed message.
 */
package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.UpdateProfileCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Success;
import com.melvorix.modulesdk.Utils.Parameters;

public final class UpdateProfileListener extends HoistGroupMobileKeySDK.CallbackAdapter {
    final String firstName;
    final String lastName;
    final UpdateProfileCallback updateCallback;

    public UpdateProfileListener(final UpdateProfileAction action, final Callback callback, final String firstName, final String lastName, final UpdateProfileCallback resultCallback) {
        action.super(callback);
        this.firstName = firstName;
        this.lastName = lastName;
        this.updateCallback = resultCallback;
    }

    @Override
    public final void onSuccess(final Object response, final boolean cached) {
        final Success success = (Success) response;
        if (success.isSuccess()) {
            // Without a token nothing is cached, yet onSuccess still fires, so the callback alone
            // does not show whether the cache changed.
            if (UpdateProfileAction.token != null) {
                Parameters.fromCache(UpdateProfileAction.token.getIdentifier()).setCustomData("firstName", this.firstName);
                Parameters.fromCache(UpdateProfileAction.token.getIdentifier()).setCustomData("lastName", this.lastName);
            }
            this.updateCallback.onSuccess();
        } else {
            this.updateCallback.onError(0, "Unable to update the profile information.");
        }
    }
}
