/*
 * Lets a signed-in user change their password. On creation it reads the stored password and email
 * from the "myloginapp" preferences. On submit it checks, in order, connectivity, that all fields
 * are filled, that the old password matches the stored one, that the new one has at least six
 * characters, that confirm matches, and that the new differs from the old. Only then does it start
 * an AsyncTask that posts the change in the background and parses the JSON status on the main
 * thread. Success clears the stored login, sets Config.loggin to false and opens ShowCaseActivity.
 * onDestroy cancels a running task and dismisses the progress dialog.
 */
package com.mibero.apps.discovery.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    private EditText oldPassword;
    private EditText newPassword;
    EditText confirmPassword;
    private Button publish;
    private String mEmail;
    /**
     * Kept as a field because onPostExecute clears these preferences after a successful change.
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * Written in the click handler before the task starts and read in doInBackground.
     */
    private String tempPassword;
    private ProgressDialog pDialog;
    private CoordinatorLayout mCordinateLayout;
    /**
     * Held so onDestroy can cancel a request that is still running.
     */
    private ChangePasswordRequest changeRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Change Password");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sharedPreferences = getSharedPreferences("myloginapp", MODE_PRIVATE);
        // Read once at creation, defaulting to an empty string, so later changes to the stored
        // value are not seen until the activity is recreated.
        final String oPassword = sharedPreferences.getString("password","");
        mEmail = sharedPreferences.getString("email","");
        oldPassword = (EditText) findViewById(R.id.old_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        confirmPassword = (EditText) findViewById(R.id.confirm__password);
        publish = (Button) findViewById(R.id.change_password_submit);
        mCordinateLayout = (CoordinatorLayout) findViewById(R.id.cordinateLayout);
        publish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                boolean network = ConnectionDetector.isConnectingToInternet(ChangePasswordActivity.this);
                if(!network){
                    Snackbar.make(mCordinateLayout,getString(R.string.no_network),Snackbar.LENGTH_SHORT).show();
                    return;
                }
                if (Util.isValueEmptyOrNull(oldPassword.getText().toString(), newPassword.getText().toString(), confirmPassword.getText().toString())) {
                    Snackbar.make(mCordinateLayout, getString(R.string.validation_mandatory), Snackbar.LENGTH_SHORT).show();
                    return;
                }

                tempPassword = newPassword.getText().toString();
                String cPassword = confirmPassword.getText().toString();

                // The comparison uses the raw, untrimmed field text.
                if(!oPassword.equals(oldPassword.getText().toString())){
                    Snackbar.make(mCordinateLayout, getString(R.string.old_password_wrong), Snackbar.LENGTH_SHORT).show();
                    return;
                }

                // Length is measured before trimming: "abc12" (5) is rejected, while "abcde " (6
                // with a trailing space) passes and is sent as "abcde".
                if(tempPassword.length() < 6){
                    Snackbar.make(mCordinateLayout, getString(R.string.password_len_msg), Snackbar.LENGTH_SHORT).show();
                    return;
                }

                if (!cPassword.equals(tempPassword)) {
                    Snackbar.make(mCordinateLayout, getString(R.string.password_mismatch), Snackbar.LENGTH_SHORT).show();
                    return;
                }

                // Reached only when every earlier check passed; equal old and new passwords show a
                // message and no request is made.
                if(tempPassword.equals(oldPassword.getText().toString()))
                {
                    Snackbar.make(mCordinateLayout," New password and old password should be different " ,Snackbar.LENGTH_SHORT).show();

                }
                else {
                    // A new task is created on each submit because an AsyncTask instance can be
                    // executed only once.
                    changeRequest = new ChangePasswordRequest();
                    changeRequest.execute();
                }

            }
        });
    }

    private void dismissProgressDialog(){
        if(pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(changeRequest !=null && changeRequest.getStatus() == AsyncTask.Status.RUNNING){
            // Cancelling stops onPostExecute from running, so the callback never touches views of
            // a destroyed activity.
            changeRequest.cancel(true);
        }
        // Dismissing here keeps the dialog from staying attached to the destroyed window.
        dismissProgressDialog();
    }

    private class ChangePasswordRequest extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ChangePasswordActivity.this);
            pDialog.setMessage("Updating password...");
            // Not cancelable, so the user cannot dismiss it while the request is in flight.
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(Void... arg0) {
            // Making a request to url and getting response

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String email = mEmail;
            String npassword = tempPassword;
            // The email is trimmed for Email1 but sent untrimmed as Contact1.
            BasicNameValuePair uParmEmail = new BasicNameValuePair("Email1",email.trim());
            BasicNameValuePair uParmNPassword = new BasicNameValuePair("Newpassword", npassword.trim());
            BasicNameValuePair uParmContact = new BasicNameValuePair("Contact1",email);
            BasicNameValuePair uParmType = new BasicNameValuePair("Type","settingsPage");
            params.add(uParmEmail);
            params.add(uParmNPassword);
            params.add(uParmContact);
            params.add(uParmType);

            ServiceHandler serviceHandler = new ServiceHandler();
            String jsonStr = serviceHandler.makeServiceCall(Config.RESET_PASSWORD, 2, params);
            Log.d("Response: ", "> update password " + jsonStr);

            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // A null, empty or non-JSON reply is reported to the user with the same no-network
            // message as an offline device.
            if (!Util.isValueEmptyOrNull(result) && Util.isResponseValidJSON(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when "status" is missing; the catch below
                    // only prints it, and any status other than "success" or "fail" shows nothing.
                    String status = jsonObject.getString("status");

                    if (status.equals("success")) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // clear removes every key in this preferences file, including the stored
                        // email and password, and commit writes it synchronously.
                        editor.clear();
                        editor.commit();
                        Config.loggin = false;
                        Intent uIntent = new Intent(ChangePasswordActivity.this, ShowCaseActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                        // ShowCaseActivity instead of stacking a second one.
                        uIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        uIntent.putExtra("Title", getString(R.string.showcase_act_account_title));
                        uIntent.putExtra("SubTitle", getString(R.string.showcase_act_account_message));
                        uIntent.putExtra("BtnTitle",
                                getString(R.string.showcase_reset_pwd_success));
                        uIntent.putExtra("Redirection", "2");
                        startActivity(uIntent);
                        finish();
                    }
                    else if(status.equals("fail"))
                    {
                        Snackbar.make(mCordinateLayout, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Snackbar.make(mCordinateLayout, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();

            }
        }
    }
}
