/*
 * Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid 17.0.4), which is not served
 * here. It has only the members the app calls. The system tells the app of a new token by starting the service
 * (action com.google.firebase.INSTANCE_ID_EVENT); each start calls onTokenRefresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
