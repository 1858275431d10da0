/*
 * A stepper step in the password reset flow collects a one-time code and makes sure it is not
 * blank. On Next it shows a loading dialog that cannot be cancelled, then starts
 * ResetPasswordService with the stored account input, the code and a result receiver. The
 * service's answer comes back through onReceiveResult, which closes the dialog and then either
 * moves to the next step or broadcasts a message. The stepper callback is kept in a field between
 * onNextClicked and onReceiveResult, so the step moves on only after the service reports success.
 * onCreate must run before onNextClicked, because it creates the receiver and the preferences.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.constant.AppConstants;
import com.mibero.apps.discovery.receiver.AppBrodcastReciever;
import com.mibero.apps.discovery.service.ResetPasswordService;
import com.mibero.apps.discovery.ui.activity.ResetPasswordActivity;
import com.mibero.apps.discovery.util.Util;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

public class ResetPasswordOTPFragment extends Fragment implements BlockingStep, AppBrodcastReciever.Receiver {
    /**
     * Bundle key under which newInstance stores the layout resource that onCreateView later
     * inflates.
     */
    private static final String LAYOUT_RESOURCE_ID_ARG_KEY = "messageResourceId";
    private EditText otp;
    private TextInputLayout otpTextInputLayout;
    private AppBrodcastReciever mReceiver;
    /**
     * Set in onNextClicked and used only in onReceiveResult when the service reports
     * INPUT_OTP_SUCCESS.
     */
    private StepperLayout.OnNextClickedCallback nextClickedCallback;
    private SharedPreferences sharedPreferences;
    private AlertDialog dialog;


    /**
     * The layout id goes into the fragment arguments rather than a field, so it is still there
     * when the framework re-creates the fragment.
     */
    public static ResetPasswordOTPFragment newInstance(@LayoutRes int layoutResId) {
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_RESOURCE_ID_ARG_KEY, layoutResId);

        ResetPasswordOTPFragment fragment = new ResetPasswordOTPFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // new Handler() binds to the looper of the thread running onCreate, so the service's
        // results are delivered back on that thread.
        mReceiver = new AppBrodcastReciever(new Handler());
        mReceiver.setReceiver(this);
        // Same preferences file as the login screens; onNextClicked reads ACTIVATE_ACCOUNT_INPUT
        // from it and sends null if that key was never stored.
        sharedPreferences = getContext().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // getArguments() is non-null only when the fragment was built through newInstance.
        View v = inflater.inflate(getArguments().getInt(LAYOUT_RESOURCE_ID_ARG_KEY), container, false);
        Util.hideKeyboard(getContext());
        this.otp = (EditText) v.findViewById(R.id.otp);
        otpTextInputLayout = (TextInputLayout) v.findViewById(R.id.otpTextInputLayout);

        return v;
    }

    @Override
    public VerificationError verifyStep() {

        // Returning null lets the stepper go on to onNextClicked; any non-null VerificationError
        // sends it to onError instead.
        if (validFormInput()) {

            return null;
        } else {
            return new VerificationError("");
        }
    }
    private boolean validFormInput() {
        boolean isValidForm = true;

        String otp = this.otp.getText().toString().trim();

        if (otp == null || otp.isEmpty()) {
            isValidForm = false;
        }
        return isValidForm;

    }

    @Override
    public void onError(@NonNull final VerificationError error) {
        // The message of the error is ignored; the field always shows the mandatory-field text.
        otpTextInputLayout.setError(getString(R.string.validation_mandatory));
    }


    @Override
    public void onSelected() {

    }

    @Override
    public void onNextClicked(final StepperLayout.OnNextClickedCallback callback) {
        Util.hideKeyboard(getContext());
        // The dialog cannot be cancelled, so only onReceiveResult or onDestroyView closes it while
        // the service runs.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(R.layout.dialog_loader);
        dialogBuilder.setCancelable(false);
        dialog =  dialogBuilder.show();
        Intent intent = new Intent(getActivity(), ResetPasswordService.class);
        intent.putExtra(AppConstants.ACVT_ACNT_V_INPUT, sharedPreferences.getString("ACTIVATE_ACCOUNT_INPUT", null));
        intent.putExtra(AppConstants.ACVT_ACNT_V_OTP, otp.getText().toString().trim());
        intent.putExtra(AppConstants.ACVT_ACNT_RESULT_RECVR, mReceiver);
        intent.setAction(AppConstants.OTP_VERIFICATION);
        getActivity().startService(intent);
        this.nextClickedCallback = callback;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a loader that is still open when the view is torn down, so the dialog does not
        // outlive its screen.
        if(dialog != null) {
            dialog.dismiss();
        }
    }


    @Override
    public void onBackClicked(final StepperLayout.OnBackClickedCallback callback) {
        ((ResetPasswordActivity) getActivity()).showWarningPopup();

    }

    @Override
    public void onReceiveResult(final int resultCode, final Bundle data) {
        // The result is handled 20 ms later on a Handler bound to the thread that delivered it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                // For example, INPUT_OTP_FAILURE broadcasts the invalid_otp text and keeps the
                // user on this step; any code not listed here falls through to the generic error.
                if(resultCode == AppConstants.NO_INTERNET) {
                    Util.broadCastMessage(getContext(), getResources().getString(R.string.no_network));

                } else if(resultCode == AppConstants.INPUT_OTP_FAILURE) {
                   Util.broadCastMessage(getContext(), getResources().getString(R.string.invalid_otp));

                } else if(resultCode == AppConstants.INPUT_OTP_SUCCESS) {
                    nextClickedCallback.goToNextStep();

                } else {
                    Util.broadCastMessage(getContext(), getResources().getString(R.string.something_went_wrong));

                }
            }
        }, 20L);

    }
    @Override
    @StringRes
    public int getName() {
        // String resource the stepper shows as the title of this step.
        return R.string.reset_otp;
    }
}
