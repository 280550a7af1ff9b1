/*
 * Completes a key share by attaching the Share response to the room passed in. That same Room
 * object, now updated, goes back through ShareKeyCallback.
 */
package com.melvorix.modulesdk.api;

import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.ShareKeyCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Room;
import com.melvorix.modulesdk.Model.Share;

public final class ShareKeyListener extends HoistGroupMobileKeySDK.CallbackAdapter {
    final Room room;
    final ShareKeyCallback shareCallback;

    public ShareKeyListener(final ShareKeyAction action, final Callback callback, final Room room, final ShareKeyCallback shareCallback) {
        action.super(callback);
        this.room = room;
        this.shareCallback = shareCallback;
    }

    @Override
    public final void onSuccess(final Object response, final boolean cached) {
        final Share share = (Share) response;
        // A null response casts without error, so this check after the cast routes it to the error
        // path with code 0 and leaves the room untouched.
        if (response != null) {
            this.room.setShare(share);
            this.shareCallback.onSuccess(this.room);
        } else {
            this.shareCallback.onError(0, "Unable to share the key.");
        }
    }
}
