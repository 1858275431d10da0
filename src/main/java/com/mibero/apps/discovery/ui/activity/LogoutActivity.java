package com.mibero.apps.discovery.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.Util;

/**
 * Logs the user out: tells the portal, which ends the session, then clears the stored login and
 * the cached lists and opens the login screen.
 */
public class LogoutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        new LogoutRequest().execute();
    }

    private class LogoutRequest extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // 2 = POST request; the reply does not matter
            return new ServiceHandler().makeServiceCall(Config.LOGOUT_URL, 2);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            getSharedPreferences("myloginapp", MODE_PRIVATE).edit().clear().commit();
            Util.clearDataBase(LogoutActivity.this);
            Config.loggin = false;

            Intent switchToLogin = new Intent(LogoutActivity.this, LoginActivity.class);
            switchToLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(switchToLogin);
            finish();
        }
    }
}
