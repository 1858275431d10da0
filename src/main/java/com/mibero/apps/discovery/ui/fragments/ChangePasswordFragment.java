/*
 * Lets a logged-in user change their password. The stored email and password are read from the
 * "myloginapp" preferences when the view is built. The submit button then checks, in order,
 * connectivity, that all three fields are filled, that the old password matches the stored one, a
 * minimum length of six, that confirmation matches, and that the new password differs from the
 * old, showing a snackbar for the first failure. Only when all pass does it start
 * ChangePasswordRequest, which shows a modal progress dialog and posts the new password to
 * Config.RESET_PASSWORD in the background. A "success" status clears the stored preferences, marks
 * the user logged out and opens ShowCaseActivity.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.ui.activity.ShowCaseActivity;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment {

    EditText confirmPassword;
    private EditText oldPassword, newPassword;
    /**
     * mNewPassword is set by the click handler before the task starts and read by doInBackground;
     * mEmail comes from preferences.
     */
    private String mNewPassword, mEmail;
    private CoordinatorLayout mCordinateLayout;
    private Button publish;
    /**
     * Opened in onCreateView and cleared entirely by onPostExecute on success.
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    private ChangePasswordRequest changeRequest;
    /**
     * Created in onPreExecute and dismissed in onPostExecute or onDestroy, whichever comes first.
     */
    private ProgressDialog pDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.change_password, container, false);
        sharedPreferences = getContext().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        // Read once and captured as final by the click listener, so later preference changes are
        // not seen until the view is rebuilt.
        final String oldPasswordSP = sharedPreferences.getString("password", "");
        mEmail = sharedPreferences.getString("email", "");
        oldPassword = (EditText) rootView.findViewById(R.id.old_password);
        newPassword = (EditText) rootView.findViewById(R.id.new_password);
        confirmPassword = (EditText) rootView.findViewById(R.id.confirm__password);
        publish = (Button) rootView.findViewById(R.id.change_password_submit);
        mCordinateLayout = (CoordinatorLayout) rootView.findViewById(R.id.cordinateLayout);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ConnectionDetector.isConnectingToInternet(getActivity())) {
                if (!Util.isValueEmptyOrNull(oldPassword.getText().toString(),
                        newPassword.getText().toString(),
                        confirmPassword.getText().toString())) {
                    mNewPassword = newPassword.getText().toString();
                    String passwordConfirmation = confirmPassword.getText().toString();
                    // The typed old password must equal the stored one; with no stored password
                    // the default "" never matches, since empty fields were already rejected
                    // above.
                    if (oldPasswordSP.equals(oldPassword.getText().toString())) {

                        // Six characters minimum; e.g. "abc123" passes and "abc12" shows the
                        // length message.
                        if (mNewPassword.length() >= 6) {
                            if (passwordConfirmation.equals(mNewPassword)) {
                                // The typed old password already equals the stored one here, so
                                // this rejects reusing the current password.
                                if (!mNewPassword.equals(oldPassword.getText().toString())){
                                    // A new task is created per click because an AsyncTask
                                    // instance can be executed only once.
                                    changeRequest = new ChangePasswordRequest();
                                    changeRequest.execute();
                                }else{
                                Snackbar.make(mCordinateLayout, " New password and old password should be different ", Snackbar.LENGTH_SHORT).show();

                            }} else {
                                Snackbar.make(mCordinateLayout, getString(R.string.password_mismatch), Snackbar.LENGTH_SHORT).show();

                            }
                        } else {
                            Snackbar.make(mCordinateLayout, getString(R.string.password_len_msg), Snackbar.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(mCordinateLayout, getString(R.string.old_password_wrong), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(mCordinateLayout, getString(R.string.validation_mandatory), Snackbar.LENGTH_SHORT).show();

                }
            }
            else {
                Snackbar.make(mCordinateLayout, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();

            }
        }
    });

    return rootView;
}
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a running task is cancelled; cancel(true) interrupts its thread, and a cancelled
        // AsyncTask does not reach onPostExecute.
        if (changeRequest != null && changeRequest.getStatus() == AsyncTask.Status.RUNNING) {
            changeRequest.cancel(true);
        }
        // The dialog is dismissed here too so it does not stay on screen after the fragment is
        // gone.
        dismissProgressDialog();
    }

    /**
     * The null check covers the case where no request was ever started.
     */
    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    private class ChangePasswordRequest extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Updating password...");
            // Not cancelable, so back presses cannot hide it while the request runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Form fields sent to the service: the email goes out both trimmed as Email1 and as is
            // as Contact1.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            NameValuePair n1 = new BasicNameValuePair("Email1", mEmail.trim());
            NameValuePair n2 = new BasicNameValuePair("Newpassword", mNewPassword.trim());
            NameValuePair n3 = new BasicNameValuePair("Contact1", mEmail);
            NameValuePair nt = new BasicNameValuePair("Type", "settingsPage");

            params.add(n1);
            params.add(n2);
            params.add(n3);
            params.add(nt);
            ServiceHandler sh = new ServiceHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(Config.RESET_PASSWORD,
                    2, params);
            Log.d("Response: ", "> update password " + jsonStr);

            // The response string, possibly null, is handed to onPostExecute on the main thread.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // A null, empty or non-JSON result shows the same no-network message as the
            // connectivity check.
            if (!Util.isValueEmptyOrNull(result) && Util.isResponseValidJSON(result)) {


                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        final String status = jsonObject.getString("status");
                        // A status other than "success" or "fail" shows nothing to the user.
                        if (status.equals("success")) {

                            // clear removes every key in "myloginapp", including the stored email
                            // and password, and commit writes synchronously before the activity
                            // switch.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.clear();
                            editor.commit();
                            Config.loggin = false;
                            Intent mainIntent = new Intent(getContext(), ShowCaseActivity.class);
                            // CLEAR_TOP removes activities above an existing ShowCaseActivity, and
                            // the current activity is finished right after.
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mainIntent.putExtra("Title",getString(R.string.showcase_act_account_title));
                            mainIntent.putExtra("SubTitle",getString(R.string.showcase_act_account_message));
                            mainIntent.putExtra("BtnTitle",getString(R.string.showcase_reset_pwd_success));
                            mainIntent.putExtra("Redirection","2");
                            startActivity(mainIntent);
                            getActivity().finish();

                        } else if (status.equals("fail")) {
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
