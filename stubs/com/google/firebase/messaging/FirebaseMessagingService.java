/*
 * Stand-in for Firebase Cloud Messaging's service, which can't be had here: nothing delivers
 * pushes by itself. Whoever plays Firebase (a test, the start command) creates the app's service
 * and hands it a new token or a RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
