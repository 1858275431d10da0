/*
 * Receives Firebase Instance ID token refreshes and sends each new token to the rest of the app as
 * a local broadcast with action "tokenReceiver" and the token under the "token" extra. getToken
 * lets other code read the current token directly instead of waiting for a refresh.
 */
package com.mibero.apps.discovery.gcm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class AppInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = AppInstanceIdService.class.getSimpleName();
    private final static String TAG_STATUS= "status";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    public static String getToken(){
       return FirebaseInstanceId.getInstance().getToken();
    }

    private void sendRegistrationToServer(String refreshedToken) {
        // Receivers must register for this exact action string through LocalBroadcastManager,
        // because the broadcast is delivered only inside the app's own process.
        Intent registrationComplete = new Intent("tokenReceiver");

        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        registrationComplete.putExtra("token", refreshedToken);
        mLocalBroadcastManager.sendBroadcast(registrationComplete);
    }
}
