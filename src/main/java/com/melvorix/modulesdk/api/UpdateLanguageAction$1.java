package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.UpdateLanguageCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Language;
import com.melvorix.modulesdk.Model.Success;
import com.melvorix.modulesdk.Utils.Parameters;

public final class UpdateLanguageAction$1 extends HoistGroupMobileKeySDK.CallbackAdapter {
    final Language language;
    final UpdateLanguageCallback updateCallback;
    final UpdateLanguageAction action;

    public UpdateLanguageAction$1(final UpdateLanguageAction action, final Callback callback, final Language language, final UpdateLanguageCallback resultCallback) {
        action.super(callback);
        this.action = action;
        this.language = language;
        this.updateCallback = resultCallback;
    }

    @Override
    public final void onSuccess(final Object o, final boolean b) {
        final Success success = (Success) o;
        if (success.isSuccess()) {
            if (UpdateLanguageAction.token != null) {
                Parameters.fromCache(UpdateLanguageAction.token.getIdentifier()).setLanguage(this.language);
            }
            this.updateCallback.onSuccess();
        } else {
            this.updateCallback.onError(0, "Unable to update language");
        }
    }
}
