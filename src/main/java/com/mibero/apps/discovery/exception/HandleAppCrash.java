/*
 * Installs a process-wide handler for uncaught exceptions that logs the throwable to Crashlytics,
 * opens the crash report screen from the stored context, and then ends the process.
 */
package com.mibero.apps.discovery.exception;

import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.mibero.apps.discovery.ui.activity.CrashReportActivity;

public class HandleAppCrash implements Thread.UncaughtExceptionHandler {

    private final Context myContext;

    public HandleAppCrash(Context context) {
        myContext = context;
    }

    public static void deploy(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(new HandleAppCrash(context));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        Crashlytics.logException(exception);
        Intent intent = new Intent(myContext, CrashReportActivity.class);
        myContext.startActivity(intent);

        // System.exit(10) runs only if killProcess on the app's own pid returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
