/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the Android service that the
 * push server's token refreshes and messages reach. The app overrides onNewToken and
 * onMessageReceived; a run or test hands it a RemoteMessage as the push server would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
