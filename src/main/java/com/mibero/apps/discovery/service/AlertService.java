/*
 * Fetches alert data in the background: each non-null intent stores the caller's ResultReceiver
 * and the application context, then sends an HTTP GET to the configured alerts URL and reads the
 * whole body line by line into a builder. Any failure is logged and never reaches the caller, and
 * the connection and reader are released in a finally block on every path. A helper converts alert
 * models to ContentValues and writes them through the content resolver in one bulk insert, using
 * the context saved during intent handling.
 */
package com.mibero.apps.discovery.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Log;

import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.constant.AppConstants;
import com.mibero.apps.discovery.database.AppDatabaseContract;
import com.mibero.apps.discovery.model.ClassAlerts;
import com.mibero.apps.discovery.network.ServiceHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Vector;

public class AlertService extends IntentService {

    private static final String LOG_TAG = AlertService.class.getName();
    /**
     * Set in onHandleIntent before any work, so bulkInsert can only rely on it after an intent has
     * been handled.
     */
    private Context mContext;
    private ResultReceiver mReceiver;

    public AlertService() {
        // IntentService uses this name for its worker thread.
        super(AlertService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent when the system restarts the service, in which case
        // nothing is fetched.
        if (intent != null) {
            mReceiver = intent.getParcelableExtra(AppConstants.EXTRA_RECEIVER);
            mContext = getApplicationContext();
            fetchAlerts();
        }
    }

    // Downloads the alerts response; the body is read but not stored yet
    private void fetchAlerts() {
        new ServiceHandler();
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(Config.ALERTS_URL);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            InputStream inputStream = connection.getInputStream();
            StringBuilder builder = new StringBuilder();
            // Returning inside try still runs the finally block, so the connection is
            // disconnected.
            if (inputStream == null) {
                return;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so one is added back; lines "a" and "b" become
                // "a\nb\n".
                builder.append(line + "\n");
            }
            if (builder.length() == 0) {
                return;
            }
        } catch (Exception e) {
            // HttpURLConnection throws an IOException from getInputStream for error status codes,
            // so these also end up here.
            Log.e(LOG_TAG, "Exception here" + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    Log.e(LOG_TAG, "Error Closing Stream");
                }
            }
        }
    }

    private void bulkInsert(List<ClassAlerts> alerts) {
        Vector<ContentValues> cVVector = new Vector<>(alerts.size());
        for (ClassAlerts oneAlerts : alerts) {
            cVVector.add(oneAlerts.convertAlertToContentValues());
        }
        ContentValues[] contentValues = new ContentValues[cVVector.size()];
        // The array is presized to the vector's size, so toArray fills it in place.
        cVVector.toArray(contentValues);
        // One content-resolver call inserts every row against the all-alerts URI.
        mContext.getContentResolver().bulkInsert(AppDatabaseContract.AlertTable.buildAlertURIForAll(), contentValues);
    }
}
