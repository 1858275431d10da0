/*
 * First step of the password-reset wizard, where the user enters the value to verify, read from
 * the field with id email. On Next, it shows a non-cancelable loader, starts ResetPasswordService
 * with the trimmed input, the INPUT_VERIFICATION action and mReceiver, and keeps the stepper
 * callback. The service's answer reaches onReceiveResult, which, after a short delay, closes the
 * loader and either broadcasts an error message or saves the input to preferences and advances the
 * stepper. verifyStep only checks that the field is not blank.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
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
import com.mibero.apps.discovery.util.Util;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

public class ResetPasswordInputFragment extends Fragment
        implements BlockingStep, AppBrodcastReciever.Receiver{

    /**
     * Argument key under which newInstance stores the layout resource that onCreateView inflates.
     */
    private static final String LAYOUT_RESOURCE_ID_ARG_KEY = "messageResourceId";

    private TextInputLayout emailTextInputLayout;
    private EditText inputEmail;
    private SharedPreferences sharedPreferences;
    /**
     * Holds the callback from the latest onNextClicked until the service replies, so the step
     * advances only on a success code.
     */
    private StepperLayout.OnNextClickedCallback nextClickedCallback;
    /**
     * Created once in onCreate with this fragment as its listener, so service results arrive in
     * onReceiveResult.
     */
    private AppBrodcastReciever mReceiver;
    private AlertDialog dialog;

    public ResetPasswordInputFragment() {}

    public static ResetPasswordInputFragment newInstance(@LayoutRes int messageResourceId) {
        Bundle arguments = new Bundle();
        arguments.putInt(LAYOUT_RESOURCE_ID_ARG_KEY, messageResourceId);

        ResetPasswordInputFragment resetPasswordInputFragment = new ResetPasswordInputFragment();
        resetPasswordInputFragment.setArguments(arguments);

        return resetPasswordInputFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler is bound to the thread running onCreate, which is the main thread.
        mReceiver = new AppBrodcastReciever(new Handler());
        mReceiver.setReceiver(this);
        sharedPreferences = getContext().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        View view = inflater.inflate(getArguments().getInt(LAYOUT_RESOURCE_ID_ARG_KEY),
                container, false);
        Util.hideKeyboard(getContext());
        // The fragment instance is kept when the activity is recreated, so mReceiver and
        // nextClickedCallback stay with the object that will get the service's result.
        setRetainInstance(true);
        inputEmail = (EditText) view.findViewById(R.id.email);
        emailTextInputLayout = (TextInputLayout) view.findViewById(R.id.emailTextInputLayout);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        Util.hideKeyboard(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The loader blocks input until onReceiveResult or onDestroyView dismisses it.
        builder.setView(R.layout.dialog_loader);
        builder.setCancelable(false);
        dialog = builder.show();
        Intent intent = new Intent(getActivity(), ResetPasswordService.class);
        intent.putExtra(AppConstants.ACVT_ACNT_V_INPUT, inputEmail.getText().toString().trim());
        intent.putExtra(AppConstants.ACVT_ACNT_RESULT_RECVR, mReceiver);
        intent.setAction(AppConstants.INPUT_VERIFICATION);
        getActivity().startService(intent);
        // Kept so that onReceiveResult can move to the next step once verification succeeds.
        this.nextClickedCallback = callback;
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // Back goes straight to the previous step, with no checks.
        callback.goToPrevStep();
    }

    @Override
    public VerificationError verifyStep() {
        boolean fields = validFormInput();
        // The message is empty because onError ignores it and shows validation_mandatory on the
        // field instead.
        return fields ? null : new VerificationError("");
    }

    private boolean validFormInput() {
        boolean isInputValid = false;
        String email = inputEmail.getText().toString().trim();

        // Whitespace-only input trims to "" and counts as missing.
        if (email != null && !email.isEmpty()) {
            isInputValid = true;
        }
        return isInputValid;
    }

    @Override
    public void onError(VerificationError verificationError) {
        emailTextInputLayout.setError(getString(R.string.validation_mandatory));
    }

    @Override
    @StringRes
    public int getName() {
        return R.string.reset_input_details;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the loader if the view goes away while a reply is still awaited.
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onReceiveResult(final int resultCode, Bundle resultData) {
        // The result is handled 20 ms later on a Handler created on the calling thread; only the
        // error branches check isAdded before using the context and resources.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                if(resultCode == AppConstants.NO_INTERNET) {
                    if (isAdded()) {
                        Util.broadCastMessage(getContext(), getResources().getString(R.string.no_network));
                    }
                } else if (resultCode == AppConstants.INPUT_VERIFICATION_FAILURE) {
                    if (isAdded()) {
                        Util.broadCastMessage(getContext(), getResources().getString(R.string.not_registered));
                    }
                } else if (resultCode == AppConstants.INPUT_VERIFICATION_SUCCESS) {
                    // Stores the verified input, then advances the stepper through the kept
                    // callback.
                    saveEmailToPreference();
                    nextClickedCallback.goToNextStep();
                } else if (isAdded()) {
                    Util.broadCastMessage(getContext(), getResources().getString(R.string.something_went_wrong));
                }
            }
        }, 20);
    }

    /**
     * Writes the trimmed input under "ACTIVATE_ACCOUNT_INPUT" in "myloginapp"; commit writes it
     * synchronously.
     */
    private void saveEmailToPreference() {
        if( inputEmail.getText().toString().trim() != null) {
            SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
            sharedPrefEditor.putString("ACTIVATE_ACCOUNT_INPUT", inputEmail.getText().toString().trim());
            sharedPrefEditor.commit();
        }
    }
}
