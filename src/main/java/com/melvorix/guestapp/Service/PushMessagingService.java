package com.melvorix.guestapp.Service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

/**
 * Receives the push messages the app registers for at login and hands their data to the SDK.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getData is the message's key-value payload. A notification part, if present, is not
        // passed on.
        HoistGroupMobileKeySDK.onMessageReceived(getApplicationContext(), remoteMessage.getData());
    }
}
