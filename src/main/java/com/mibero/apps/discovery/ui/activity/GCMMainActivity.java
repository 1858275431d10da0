/*
 * Behaves exactly as MainActivity, whose handling runs first in each override, and only adds a
 * debug log line when the screen is created, resumed or handed a new intent.
 */
package com.mibero.apps.discovery.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GCMMainActivity extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(" OnCreate 1", " GCM : " );
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(" OnResume ", " GCM : " );
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("onNewIntent ", " GCM : " );
    }
}
