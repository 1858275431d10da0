/*
 * Handles incoming Firebase messages that carry a data payload, reading its title, message and
 * studentId entries. In the foreground it sends title and message as a local PUSH_NOTIFICATION
 * broadcast and plays a sound. In the background it posts a system notification whose tap opens
 * the main screen, or the login screen when no logged-in preference is stored.
 */
package com.mibero.apps.discovery.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.constant.AppConstants;
import com.mibero.apps.discovery.ui.activity.LoginActivity;
import com.mibero.apps.discovery.ui.activity.MainActivity;
import com.mibero.apps.discovery.util.NotificationUtils;
import com.mibero.apps.discovery.util.Util;

import java.io.Serializable;

public class AppMessagingService extends FirebaseMessagingService {

    private static final String TAG = AppMessagingService.class.getSimpleName();

    /**
     * Set only by showNotificationMessage; the foreground branch builds its own local instance
     * instead.
     */
    private NotificationUtils notificationUtils;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage == null)
            return;
        // Messages with an empty data map are ignored, and any missing key reaches
        // handleDataMessage as null.
        if (remoteMessage.getData().size() > 0) {
            handleDataMessage(remoteMessage.getData().get("title"),  remoteMessage.getData().get("message"), remoteMessage.getData().get("studentId"));
        }
    }

    private void handleDataMessage(String title, String message, String studentId) {
        if (!Util.isAppIsInBackground(getApplicationContext())) {
            Intent pushNotification = new Intent(AppConstants.PUSH_NOTIFICATION);
            pushNotification.putExtra("title", title);
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        } else {
            Class cls = MainActivity.class;

            // Only the presence of the logged-in key is tested, not its value.
            if (!getApplication().getSharedPreferences(Config.SHARED_PREF_NAME, MODE_PRIVATE).contains(Config.LOGGEDIN_SHARED_PREF))
                cls = LoginActivity.class;

            Intent resultIntent = new Intent(getApplicationContext(), cls);
            // The title is the lookup key into Util.getFeatureMap(), and the value found goes out
            // as the "gcm" extra; a title with no entry gives a null extra.
            resultIntent.putExtra("gcm", (Serializable) Util.getFeatureMap().get(title));
            resultIntent.putExtra("studentId", studentId);
            showNotificationMessage(getApplicationContext(), title, message, resultIntent);
        }
    }

    private void showNotificationMessage(Context context, String title, String message,
                                         Intent intent) {
        notificationUtils = new NotificationUtils(context);
        // NEW_TASK together with CLEAR_TASK makes the opened screen the root of a freshly cleared
        // task, so a tap replaces the existing back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, intent);
    }
}
