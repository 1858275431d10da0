/*
 * Collects a login id and password, checks that neither is blank and that a connection exists,
 * then runs LoginRequest, which posts them with source "app" to Config.LOGIN_URL off the main
 * thread. Back on the main thread the reply is parsed into a LoginDTO. On a success status,
 * saveLogin stores the session in the "myloginapp" preferences, and openNextScreen then opens
 * either the force-update screen or the main screen. Any other reply only shows a toast. The id
 * and password pass from the click handler into the task's fields in doInBackground, and saveLogin
 * reads them from there later.
 */
package com.mibero.apps.discovery.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.model.FeatureList;
import com.mibero.apps.discovery.model.LoginDTO;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Login form: posts the login id and password to the portal and, on success, stores the session
 * details in the "myloginapp" preferences and opens the main screen.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mLoginId;
    private EditText mPassword;
    /**
     * Disabled while a LoginRequest is running, so a second tap cannot start a second request;
     * onPostExecute re-enables it whatever the reply was.
     */
    private Button mLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mLoginId = (EditText) findViewById(R.id.login_id);
        mPassword = (EditText) findViewById(R.id.password);
        mLoginButton = (Button) findViewById(R.id.login_button);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login id is trimmed before use, but the password is trimmed only for the
                // blank check below. So " ab " is sent with its spaces, while "   " is rejected as
                // empty.
                String loginId = mLoginId.getText().toString().trim();
                String password = mPassword.getText().toString();

                if (Util.isValueEmptyOrNull(loginId, password.trim())) {
                    Toast.makeText(getApplicationContext(), R.string.login_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The order matters: doInBackground reads params[0] as the login id and params[1]
                // as the password.
                new LoginRequest().execute(loginId, password);
            }
        });

        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the reset wizard opens login again when it ends
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
                finish();
            }
        });
    }

    /**
     * The task is an inner class, so it reaches the button, the preferences and the launching
     * intent through this activity.
     */
    private class LoginRequest extends AsyncTask<String, Void, String> {

        /**
         * Filled in doInBackground and read on the main thread by saveLogin, which stores exactly
         * what was sent.
         */
        private String loginId;
        private String password;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoginButton.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            loginId = params[0];
            password = params[1];

            List<NameValuePair> formParams = new ArrayList<NameValuePair>();
            formParams.add(new BasicNameValuePair("username", loginId));
            formParams.add(new BasicNameValuePair("password", password));
            formParams.add(new BasicNameValuePair("source", "app"));

            // 2 = POST request
            String jsonStr = new ServiceHandler().makeServiceCall(Config.LOGIN_URL, 2, formParams);
            Log.d("Response: ", "> Login " + jsonStr);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mLoginButton.setEnabled(true);

            LoginDTO loginDetails = null;
            // Only a non-empty reply that passes the JSON check is parsed; a JsonSyntaxException
            // leaves loginDetails null, which falls through to the generic error toast.
            if (!Util.isValueEmptyOrNull(result) && Util.isResponseValidJSON(result)) {
                try {
                    loginDetails = new Gson().fromJson(result, LoginDTO.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            // There are three outcomes: Config.LOGIN_SUCCESS saves and moves on, "fail" shows the
            // wrong-login message, and anything else shows something_went_wrong. The else branch
            // covers a null, unparsable or unknown-status reply.
            if (loginDetails != null && Config.LOGIN_SUCCESS.equals(loginDetails.getStatus())) {
                saveLogin(loginDetails);
                // saveLogin runs first, so the session is committed before the next screen starts
                // and this activity finishes.
                openNextScreen(loginDetails.getAppVersion());
            } else if (loginDetails != null && "fail".equals(loginDetails.getStatus())) {
                Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        }

        private void saveLogin(LoginDTO loginDetails) {
            String userName = loginDetails.getUserName();
            if (Util.isValueEmptyOrNull(userName)) {
                // SplashScreenActivity treats an empty username as logged out
                userName = loginId;
            }
            List<FeatureList> featureList = loginDetails.getFeatureList();
            // A missing feature list is stored as "[]" rather than Gson's "null", so the stored
            // value always holds a JSON array.
            if (featureList == null) {
                featureList = new ArrayList<FeatureList>();
            }

            SharedPreferences.Editor editor = getSharedPreferences("myloginapp", MODE_PRIVATE).edit();
            editor.putString("email", loginId);
            editor.putString("password", password);
            editor.putString("username", userName);
            editor.putString("user_id", loginDetails.getUserId());
            editor.putString("usertype", loginDetails.getUsertype());
            editor.putBoolean("loggedin", true);
            editor.putString("EXTRA_STUDENT_ID", loginDetails.getStudentId());
            editor.putString("EXTRA_SCHOOL_ID", loginDetails.getSchoolId());
            editor.putString("EXTRA_STUDENT_NAME", loginDetails.getStudentName());
            editor.putString("schoolName", loginDetails.getSchoolName());
            editor.putInt("appVersion", loginDetails.getAppVersion());
            editor.putString("FeatureList", new Gson().toJson(featureList));
            editor.putString("isClassTeacher", loginDetails.getIsClassTeacher());
            // commit() writes synchronously, so every value is on disk before openNextScreen
            // starts the next activity.
            editor.commit();

            Config.loggin = true;
        }

        private void openNextScreen(int appVersion) {
            // Takes the version from the reply, not from the preferences: a server version of 12
            // with 11 installed opens ForceUpdateActivity, while 11 or lower opens the main
            // screen.
            if (appVersion > Util.getCurrentAppVersion(getApplicationContext())) {
                Intent switchToForceUpdate = new Intent(LoginActivity.this, ForceUpdateActivity.class);
                switchToForceUpdate.putExtra("forceUpdate", 0);
                startActivity(switchToForceUpdate);
            } else {
                Intent switchToMain = new Intent(LoginActivity.this, MainActivity.class);
                // CLEAR_TASK with NEW_TASK empties the task first, so Back from the main screen
                // cannot return to this login form.
                switchToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                // opened from a notification: let the main screen show its feature and child
                if (getIntent().hasExtra("gcm")) {
                    switchToMain.putExtra("gcm", getIntent().getIntExtra("gcm", 0));
                }
                if (getIntent().hasExtra("studentId")) {
                    switchToMain.putExtra("studentId", getIntent().getStringExtra("studentId"));
                }
                startActivity(switchToMain);
            }
            // Runs on both paths, so after a successful login the login form is closed either way.
            finish();
        }
    }
}
