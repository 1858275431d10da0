package com.mibero.apps.discovery.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.ResetPasswordStepAdapter;
import com.mibero.apps.discovery.interfaces.OnNavigationBarListener;
import com.mibero.apps.discovery.receiver.AppBrodcastReciever;
import com.mibero.apps.discovery.service.ResetPasswordService;
import com.mibero.apps.discovery.util.Util;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

public class ResetPasswordActivity extends AppCompatActivity implements StepperLayout.StepperListener,
        OnNavigationBarListener, AppBrodcastReciever.Receiver {

    private static final String CURRENT_STEP_POSITION_KEY = "position";
    private StepperLayout mStepperLayout;
    private SharedPreferences sharedPreferences;
    // The confirmed new password, set by the last step
    private String newPassword;

    // Dialog used to show loader
    private AlertDialog dialog;

    private AppBrodcastReciever mReceiver;

    // The BroadcastReceiver that shows incoming messages in a snackbar.
    private MessageReceiver mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reset_password_activity);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        int startingStepPosition = savedInstanceState != null ? savedInstanceState.getInt(CURRENT_STEP_POSITION_KEY) : 0;

        mStepperLayout = (StepperLayout) findViewById(R.id.stepperLayout);
        ResetPasswordStepAdapter adapter = new ResetPasswordStepAdapter(getSupportFragmentManager());
        mStepperLayout.setAdapter(adapter, startingStepPosition);
        mStepperLayout.setListener(this);
        // Register BroadCast Receiver to receive local message broadcasts
        mMessageReceiver = new MessageReceiver();
        IntentFilter mMessageFilter = new IntentFilter("MESSAGE_EVENT");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);

        // Register broadCast receiver with respect to Reset Pwd Service
        mReceiver = new AppBrodcastReciever(new Handler());
        mReceiver.setReceiver(this);

        // Read stored data from shared preference
        sharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_STEP_POSITION_KEY, mStepperLayout.getCurrentStepPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        showWarningPopup ();
    }

    /**
     * Alert popup will be shown on pressing of back button
     */
    public void showWarningPopup () {
        AlertDialog warningDialog = new AlertDialog.Builder(ResetPasswordActivity.this)
                .setTitle(R.string.activate_account)
                .setMessage(R.string.activate_exit_msg)
                .setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        redirectToLoginPage ();
                    }})
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * This method is used to redirect user to login page
     */
    private void redirectToLoginPage () {
        startActivity(new Intent(ResetPasswordActivity.this, LoginActivity.class));
        ResetPasswordActivity.this.finish();
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    @Override
    public void onChangeEndButtonsEnabled(boolean enabled) {
        mStepperLayout.setNextButtonVerificationFailed(!enabled);
        mStepperLayout.setCompleteButtonVerificationFailed(!enabled);
    }

    @Override
    public void onStepSelected(int newStepPosition) {
    }

    @Override
    public void onReturn() {
    }

    @Override
    public void onCompleted(View completeButton) {
        // A progress indicator is shown until the password reset is done by the service.
        AlertDialog.Builder builder = new AlertDialog.Builder(ResetPasswordActivity.this);

        // Set the custom layout
        builder.setView(R.layout.dialog_loader);
        builder.setCancelable(false);

        // Show the dialog
        dialog = builder.show();

        Intent mIntent = new Intent(this, ResetPasswordService.class);
        String activateNumber = sharedPreferences.getString("ACTIVATE_ACCOUNT_INPUT", null );
        // Add extras to the intent
        mIntent.putExtra("NEW_PASSWORD", newPassword);
        mIntent.putExtra("ACVT_ACNT_V_INPUT", activateNumber );
        mIntent.putExtra("ACVT_ACNT_RESULT_RECVR", mReceiver);

        mIntent.setAction("com.mibero.apps.mibero.service.action.NEW_PASSWORD_SET");
        startService(mIntent);
    }

    @Override
    public void onError(VerificationError verificationError) {
    }

    /**
     * This method is used to unregister the BroadCast Receiver
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister the message receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Stop the progress loader.
        if ( dialog != null )
            dialog.dismiss();
    }

    /**
     * This method is used to clear the activate account inputs from shared preferences
     */
    private void clearActivateAccountInputs () {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("ACTIVATE_ACCOUNT_INPUT");
        editor.commit();
    }

    /**
     * Broad cast receiver will be invoked when ResetPasswordService
     * completes its operation with some result.
     */
    @Override
    public void onReceiveResult(int resultCode, final Bundle resultData) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Close the progress loader.
                dialog.dismiss();
                if ( resultCode == 0 ) {
                    Util.broadCastMessage(getApplicationContext(), ResetPasswordActivity.this.getResources().getString(R.string.no_network ));
                } else if (resultCode == 1 ) {
                    // Show the success message.
                    Util.broadCastMessage(getApplicationContext(), ResetPasswordActivity.this.getResources().getString(R.string.password_reset_success));
                    Intent switchToLoginIntent = new Intent(getApplicationContext(), ShowCaseActivity.class);
                    switchToLoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    switchToLoginIntent.putExtra("Title", getString(R.string.showcase_act_account_title));
                    switchToLoginIntent.putExtra("SubTitle", getString(R.string.showcase_act_account_message));
                    switchToLoginIntent.putExtra("BtnTitle", getString(R.string.showcase_reset_pwd_success));
                    switchToLoginIntent.putExtra("Redirection", "2");
                    startActivity(switchToLoginIntent);
                    ResetPasswordActivity.this.finish();
                } else if (resultCode == -1) {
                    // Show the failure message
                    Util.broadCastMessage(getApplicationContext(), ResetPasswordActivity.this.getResources().getString(R.string.something_went_wrong ));

                } else {
                    Util.broadCastMessage(getApplicationContext(), ResetPasswordActivity.this.getResources().getString(R.string.something_went_wrong ));
                }
            }
        }, 20);
    }

    /**
     * BroadCast receiver will be invoked from anywhere and show the message in a snackbar.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getStringExtra("MESSAGE_EXTRA") != null) {
                Snackbar.make(findViewById(R.id.cordinateLayout), intent.getStringExtra("MESSAGE_EXTRA"), Snackbar.LENGTH_LONG).show();
            }
        }
    }

}
