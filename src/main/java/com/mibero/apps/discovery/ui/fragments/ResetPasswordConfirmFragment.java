/*
 * Second step of the password-reset wizard, where the new password is typed twice. The stepper's
 * verifyStep runs validFormInput; a non-null message becomes a VerificationError, which onError
 * broadcasts through Util. A valid pair is handed to ResetPasswordActivity as a side effect of
 * that same check. Back asks the activity to show its warning instead of moving to the previous
 * step.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.interfaces.OnNavigationBarListener;
import com.mibero.apps.discovery.ui.activity.ResetPasswordActivity;
import com.mibero.apps.discovery.util.Util;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

public class ResetPasswordConfirmFragment extends Fragment
        implements BlockingStep {

    /**
     * Argument key under which newInstance stores the layout resource that onCreateView inflates.
     */
    private static final String LAYOUT_RESOURCE_ID_ARG_KEY = "messageResourceId";

    private TextInputLayout newPasswordLayout, confirmPasswordLayout;
    private EditText newPassword, confirmPassword;
    /**
     * Set in onAttach only when the host implements OnNavigationBarListener, and null otherwise.
     */
    private @Nullable
    OnNavigationBarListener onNavigationBarListener;

    public ResetPasswordConfirmFragment() {}

    /**
     * Passes the layout id through the arguments bundle, so a fragment recreated with the
     * no-argument constructor still finds it.
     */
    public static ResetPasswordConfirmFragment newInstance(@LayoutRes int messageResourceId) {
        Bundle arguments = new Bundle();
        arguments.putInt(LAYOUT_RESOURCE_ID_ARG_KEY, messageResourceId);

        ResetPasswordConfirmFragment resetPasswordConfirmFragment = new ResetPasswordConfirmFragment();
        resetPasswordConfirmFragment.setArguments(arguments);

        return resetPasswordConfirmFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        View view = inflater.inflate(getArguments().getInt(LAYOUT_RESOURCE_ID_ARG_KEY),
                container, false);
        // Hides the soft keyboard whenever this step's view is built.
        Util.hideKeyboard(getContext());
        newPassword = (EditText) view.findViewById(R.id.newPassword);
        newPasswordLayout = (TextInputLayout) view.findViewById(R.id.newPasswordLayout);
        confirmPassword = (EditText) view.findViewById(R.id.confirmPassword);
        confirmPasswordLayout = (TextInputLayout) view.findViewById(R.id.confirmPasswordLayout);
        return view;
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        //Nothing to do here.
    }

    /**
     * Back does not use the callback; the activity's warning popup is shown instead of moving back
     * a step.
     */
    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        ((ResetPasswordActivity) getActivity()).showWarningPopup();
    }

    @Override
    public VerificationError verifyStep() {
        String message = validFormInput();
        // A null result means the step passed; otherwise the message becomes the error passed to
        // onError.
        return message == null ? null : new VerificationError(message);
    }

    /**
     * Update the navigation bar if needed.
     */
    private void updateNavigationBar() {
        // Enables the end buttons only while the input passes; calling validFormInput here also
        // stores the password whenever it passes.
        if (onNavigationBarListener != null) {
            onNavigationBarListener.onChangeEndButtonsEnabled(validFormInput() == null);
        }
    }

    /**
     * Returns null when the input is valid, or else the first error found, in this order: a blank
     * field, a mismatch, then length. Both fields are trimmed first, so " abc123 " and "abc123"
     * match.
     */
    private String validFormInput() {
        String errorMessage = null;
        String newPasswordStr = newPassword.getText().toString().trim();
        String confirmPasswordStr = confirmPassword.getText().toString().trim();

        if (newPasswordStr.isEmpty() || confirmPasswordStr.isEmpty()) {
            errorMessage = getString(R.string.validation_mandatory);
        } else if (!newPasswordStr.equals(confirmPasswordStr)) {
            errorMessage = getString(R.string.password_mismatch);
        } else if ((newPasswordStr.length() < 6) && (confirmPasswordStr.length() < 6)) {
            errorMessage = getString(R.string.password_len_msg);
        } else {
            // Valid input is stored at once, on every successful check and not only on the final
            // submit.
            saveNewPassword(confirmPasswordStr);
        }
        return errorMessage;
    }

    /**
     * Casts the host to ResetPasswordActivity; attached to any other activity, this throws
     * ClassCastException.
     */
    private void saveNewPassword(String confirmedPassword) {
        // Kept by the wizard in memory only, never in the preferences
        ((ResetPasswordActivity) getActivity()).setNewPassword(confirmedPassword);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnNavigationBarListener) {
            onNavigationBarListener = (OnNavigationBarListener) context;
        }
    }

    @Override
    public void onError(VerificationError verificationError) {
        // The error text is broadcast through Util rather than set on the input layouts.
        if (verificationError != null) {
            Util.broadCastMessage(getContext(), verificationError.getErrorMessage());
        }
    }

    @Override
    @StringRes
    public int getName() {
        return R.string.confirm_password;
    }
}
