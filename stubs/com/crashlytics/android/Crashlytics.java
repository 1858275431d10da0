/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics 2.9.9), which is not served here.
 * It has only the members the app calls, writes to android.util.Log and needs no Fabric set-up.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
