/*
 * Stand-in for kobakei RateThisApp (io.github.kobakei:ratethisapp 1.2.0), which is not served here.
 * It has only the members the app calls. onCreate counts a launch in its own preferences;
 * showRateDialogIfNeeded shows the dialog once that count reaches LAUNCH_TIMES, unless the user has rated
 * or said "No, thanks" ("Later" starts the count again). showRateDialog always shows the dialog.
 */
package com.kobakei.ratethisapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {

    private static final String PREF_NAME = "rate_dialog";
    private static final String KEY_LAUNCH_TIMES = "launch_count";
    private static final String KEY_OPT_OUT = "opted_out";
    /**
     * Fixed here and not settable through Config. In the library, Config takes a launch-count
     * criterion (default 10) and also a days-since-install criterion (default 7), which this stub
     * never checks.
     */
    private static final int LAUNCH_TIMES = 10;

    private static Config sConfig = new Config();

    public static class Config {
        private int mTitleId = 0;

        public Config() {
        }

        public void setTitle(int stringId) {
            mTitleId = stringId;
        }
    }

    public static void init(Config config) {
        sConfig = config != null ? config : new Config();
    }

    /** Counts one launch of the app. */
    public static void onCreate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
    }

    /**
     * @return true if the dialog was shown
     */
    public static boolean showRateDialogIfNeeded(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (pref.getBoolean(KEY_OPT_OUT, false) || pref.getInt(KEY_LAUNCH_TIMES, 0) < LAUNCH_TIMES) {
            return false;
        }
        showRateDialog(context);
        return true;
    }

    public static void showRateDialog(final Context context) {
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (sConfig.mTitleId != 0) {
            builder.setTitle(sConfig.mTitleId);
        } else {
            builder.setTitle("Rate this app");
        }
        builder.setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!");
        builder.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pref.edit().putBoolean(KEY_OPT_OUT, true).apply();
                openStore(context);
            }
        });
        builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pref.edit().putInt(KEY_LAUNCH_TIMES, 0).apply();
            }
        });
        builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pref.edit().putBoolean(KEY_OPT_OUT, true).apply();
            }
        });
        builder.show();
    }

    private static void openStore(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(storeIntent(context, "market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(storeIntent(context,
                        "https://play.google.com/store/apps/details?id=" + packageName));
            } catch (ActivityNotFoundException noBrowser) {
                // nothing can show the store page
            }
        }
    }

    private static Intent storeIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
