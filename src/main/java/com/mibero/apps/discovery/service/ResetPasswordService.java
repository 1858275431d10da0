/*
 * Handles the three password-recovery steps, chosen by intent action: looking up the account,
 * checking the one-time code, and submitting the new password. Each step reads a ResultReceiver
 * and string extras and checks connectivity first, sending NO_INTERNET and stopping when offline.
 * It then posts form parameters through ServiceHandler and maps the raw response by substring:
 * "success" is tested before "fail", and anything else, including null, becomes
 * SOMETHING_WENT_WRONG. Only a result code is sent back, with no bundle. Intents are handled one
 * at a time on the worker thread, and the steps share no state beyond what the caller passes in
 * each intent.
 */
package com.mibero.apps.discovery.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Log;

import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.constant.AppConstants;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.GetDeviceModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** All reset password validation and service are
 * implemented in this class
 *
 */
public class ResetPasswordService extends IntentService {

    public ResetPasswordService(){
        // IntentService uses this name for its worker thread.
        super(ResetPasswordService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent whose action matches none of the three constants is dropped without any result
        // being sent.
        if (intent != null) {
            final String action = intent.getAction();
            if (AppConstants.INPUT_VERIFICATION.equals(action)) {
                // Every branch reads the receiver from the same extra key, and the user identifier
                // from ACVT_ACNT_V_INPUT.
                ResultReceiver receiver = intent.getParcelableExtra(AppConstants.ACVT_ACNT_RESULT_RECVR);
                String userId = intent.getStringExtra(AppConstants.ACVT_ACNT_V_INPUT);
                verifyAccount(userId, receiver);
            }else if (AppConstants.OTP_VERIFICATION.equals(action)) {
                ResultReceiver receiver = intent.getParcelableExtra(AppConstants.ACVT_ACNT_RESULT_RECVR);
                String userId = intent.getStringExtra(AppConstants.ACVT_ACNT_V_INPUT);
                // The one-time code arrives under ACVT_ACNT_V_OTP and is passed on as the password
                // argument.
                String password = intent.getStringExtra(AppConstants.ACVT_ACNT_V_OTP);
                verifyOTP(userId, password, receiver);
            } else if(AppConstants.NEW_PASSWORD_UPDATE.equals(action)){
                ResultReceiver receiver = intent.getParcelableExtra(AppConstants.ACVT_ACNT_RESULT_RECVR);
                String uName = intent.getStringExtra(AppConstants.ACVT_ACNT_V_INPUT);
                String password = intent.getStringExtra(AppConstants.NEW_PASSWORD);
                passwordReset(uName,password,receiver);
            }
        }
    }

    /** Send new password to server
     * @param uName
     * @param uPassword
     * @param receiver
     */
    private void passwordReset(String uName, String uPassword,
                               ResultReceiver receiver){
        boolean network  = ConnectionDetector.isConnectingToInternet(getApplicationContext());
        if(!network){
            receiver.send(AppConstants.NO_INTERNET, null);
            return;
        }
        // The server receives the new password and the username as form fields.
        List<NameValuePair> params = new ArrayList<>();
        BasicNameValuePair newPassword = new BasicNameValuePair("newPassword", uPassword);
        BasicNameValuePair uNameP = new BasicNameValuePair("username", uName);
        params.add(newPassword);
        params.add(uNameP);
        ServiceHandler serviceHandler = new ServiceHandler();
        String jsonStr = serviceHandler.makeServiceCall(Config.NEW_PASSWORD_CONFIRM, 2, params);
        // The matching is on raw substrings, not parsed JSON, so {"status":"success"} gives
        // RESET_PASSWORD_SUCCESS, and a body containing both words also counts as success because
        // that test comes first.
        if (jsonStr != null && jsonStr.contains("success")) {
            receiver.send(AppConstants.RESET_PASSWORD_SUCCESS, null); // success
        } else if(jsonStr != null && jsonStr.contains("fail")) {
            receiver.send(AppConstants.RESET_PASSWORD_FAILURE, null); // Fail
        }else{
            receiver.send(AppConstants.SOMETHING_WENT_WRONG, null);  // response error
        }
    }

    /** Verify OTP with server
     * @param uName
     * @param uPassword
     * @param receiver
     */
    private void verifyOTP(String uName, String uPassword,
                           ResultReceiver receiver){
        boolean network  = ConnectionDetector.isConnectingToInternet(getApplicationContext());
        if(!network){
            receiver.send(AppConstants.NO_INTERNET, null);
            return;
        }
        List<NameValuePair> params = new ArrayList<>();
        BasicNameValuePair nUName = new BasicNameValuePair("username", uName);
        BasicNameValuePair nUPassword = new BasicNameValuePair("password", uPassword);
        BasicNameValuePair nUSource = new BasicNameValuePair("source", "app");
        params.add(nUName);
        params.add(nUPassword);
        ServiceHandler serviceHandler = new ServiceHandler();
        // The one-time code is checked by posting it as the password to the login endpoint.
        String jsonStr = serviceHandler.makeServiceCall(Config.LOGIN_URL, 2, params);
        if (jsonStr != null && jsonStr.contains("success")) {
            receiver.send(AppConstants.INPUT_OTP_SUCCESS, null); // success
        } else if(jsonStr != null && jsonStr.contains("fail")) {
            receiver.send(AppConstants.INPUT_OTP_FAILURE, null); // Fail
        }else{
            receiver.send(AppConstants.SOMETHING_WENT_WRONG, null);  // response error
        }
    }

    /** Requests a password reset for the user and reports failures to the server
     * @param uName
     * @param receiver
     */
    private void verifyAccount(String uName,ResultReceiver receiver){
        boolean network  = ConnectionDetector.isConnectingToInternet(getApplicationContext());
        if(!network){
            receiver.send(AppConstants.NO_INTERNET, null);
            return;
        }
        List<NameValuePair> params = new ArrayList<>();
        BasicNameValuePair userId = new BasicNameValuePair("userId", uName);
        params.add(userId);
        ServiceHandler serviceHandler = new ServiceHandler();
        // The identifier entered by the user is sent under the key "userId".
        String jsonStr = serviceHandler.makeServiceCall(Config.ACTIVATE_ACNT_VALIDATE_INPUT, 2, params);
        if (jsonStr != null && jsonStr.contains("success")) {
            receiver.send(AppConstants.INPUT_VERIFICATION_SUCCESS, null); // success
        } else if(jsonStr != null && jsonStr.contains("fail")) {
            // The receiver is told of the failure before the second request, so the caller does
            // not wait on the failure report.
            receiver.send(AppConstants.INPUT_VERIFICATION_FAILURE, null); // Fail
            List<NameValuePair> onFailParams = new ArrayList<>();
            BasicNameValuePair username = new BasicNameValuePair("username", uName);
            // Alongside the username, the report carries the device name and a fixed reason
            // string.
            BasicNameValuePair device = new BasicNameValuePair("device", GetDeviceModel.getDeviceName());
            BasicNameValuePair reason = new BasicNameValuePair("reason", "OTP fail : generate password");
            onFailParams.add(username);
            onFailParams.add(device);
            onFailParams.add(reason);

            jsonStr = serviceHandler.makeServiceCall(Config.LOGIN_FAILURE, 2, onFailParams);
            // The reply to the failure report is only logged and does not change the result code
            // already sent.
            Log.d("Response: ", " failure number stored > " + jsonStr);

        }else{
            receiver.send(AppConstants.SOMETHING_WENT_WRONG, null);  // response error
        }
    }
}
