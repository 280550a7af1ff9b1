/*
 * Applies a language change once the server confirms it with a positive Success result. The chosen
 * language is written into the Parameters entry looked up by the current token's identifier, and
 * then UpdateLanguageCallback is told. Otherwise the callback gets code 0 and a fixed message.
 */
package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.UpdateLanguageCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Language;
import com.melvorix.modulesdk.Model.Success;
import com.melvorix.modulesdk.Utils.Parameters;

public final class UpdateLanguageListener extends HoistGroupMobileKeySDK.CallbackAdapter {
    final Language language;
    final UpdateLanguageCallback updateCallback;

    public UpdateLanguageListener(final UpdateLanguageAction action, final Callback callback, final Language language, final UpdateLanguageCallback resultCallback) {
        action.super(callback);
        this.language = language;
        this.updateCallback = resultCallback;
    }

    @Override
    public final void onSuccess(final Object response, final boolean cached) {
        final Success success = (Success) response;
        if (success.isSuccess()) {
            // token is a static field reached through the action class. With no token the local
            // cache is skipped, but success is still reported.
            if (UpdateLanguageAction.token != null) {
                Parameters.fromCache(UpdateLanguageAction.token.getIdentifier()).setLanguage(this.language);
            }
            this.updateCallback.onSuccess();
        } else {
            this.updateCallback.onError(0, "Unable to update language");
        }
    }
}
