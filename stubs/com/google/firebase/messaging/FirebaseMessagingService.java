// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, served
// only as an AAR): the service the messaging SDK delivers messages to; with no messaging service
// behind it, only direct calls reach these hooks.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
