// Stand-in for Firebase's FirebaseMessagingService (no push server here): a plain service whose
// subclass is handed each push message through onMessageReceived(); the host delivers them. It
// cannot be bound.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
