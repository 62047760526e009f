/*
 * Stand-in for Firebase Cloud Messaging's service base class. On a device Firebase binds it and
 * calls onNewToken when the push token changes; here the host or a test calls it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
