/*
 * Posts the app's notifications under one channel id and one notification id, plays the default
 * notification sound, and cancels every notification the app has posted. On Android O and later
 * the channel is created before each post, since a notification sent to a channel that does not
 * exist is not shown.
 */
package com.mibero.apps.discovery.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.constant.AppConstants;

/**
 * Notification helpers.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "school_updates";

    private final Context mContext;

    public NotificationUtils(Context context) {
        mContext = context;
    }

    /**
     * Posts a notification that opens the intent when tapped. Nothing is posted for an empty
     * message.
     */
    public void showNotificationMessage(String title, String message, Intent intent) {
        // A null or empty message returns before any channel or intent is made.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists leaves it as it is, so doing this on every
        // post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_CANCEL_CURRENT with the fixed request code 0 drops the earlier matching pending
        // intent, so a tap carries this call's intent extras rather than older ones.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.final_logo)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // The fixed id makes a new message replace the one already shown instead of stacking.
        notificationManager.notify(AppConstants.NOTIFICATION_ID, builder.build());
    }

    /**
     * Plays the default notification sound.
     */
    public void playNotificationSound() {
        Ringtone ringtone = RingtoneManager.getRingtone(mContext,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone may return null when the default sound cannot be resolved.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * Removes all notifications the app has posted.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
}
