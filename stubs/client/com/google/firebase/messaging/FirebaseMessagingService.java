/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Firebase's servers are not
 * reachable here): a plain Android Service; a test delivers a push message or a new token by
 * calling onMessageReceived or onNewToken on the service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
