package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.ShareKeyCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Room;
import com.melvorix.modulesdk.Model.Share;

public final class ShareKeyAction$2 extends HoistGroupMobileKeySDK.CallbackAdapter {
    final Room room;
    final ShareKeyCallback shareCallback;
    final ShareKeyAction action;

    public ShareKeyAction$2(final ShareKeyAction action, final Callback callback, final Room room, final ShareKeyCallback success) {
        action.super(callback);
        this.action = action;
        this.room = room;
        this.shareCallback = success;
    }

    @Override
    public final void onSuccess(final Object o, final boolean b) {
        final Share share = (Share) o;
        if (o != null) {
            this.room.setShare(share);
            this.shareCallback.onSuccess(this.room);
        } else {
            this.shareCallback.onError(0, "Unable to share the key.");
        }
    }
}
