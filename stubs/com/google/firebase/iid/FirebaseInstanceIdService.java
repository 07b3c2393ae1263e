// Stand-in for Firebase's FirebaseInstanceIdService (no push server here): a plain service whose
// subclass hears of a new token through onTokenRefresh(); it cannot be bound.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
