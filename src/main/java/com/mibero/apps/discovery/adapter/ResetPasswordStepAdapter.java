/*
 * Supplies the three steps of a stepper flow for resetting a password: input, OTP and
 * confirmation, in that order. Each fragment is built with its own step layout, created on demand
 * for the position the stepper asks for.
 */
package com.mibero.apps.discovery.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.ui.fragments.ResetPasswordConfirmFragment;
import com.mibero.apps.discovery.ui.fragments.ResetPasswordInputFragment;
import com.mibero.apps.discovery.ui.fragments.ResetPasswordOTPFragment;
import com.stepstone.stepper.adapter.AbstractStepAdapter;

public class ResetPasswordStepAdapter extends AbstractStepAdapter {

    public ResetPasswordStepAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment createStep(int position) {
        switch (position) {
            case 0:
                return ResetPasswordInputFragment.newInstance(R.layout.reset_password_input_step);
            case 1:
                return ResetPasswordOTPFragment.newInstance(R.layout.reset_password_otp_step);
            case 2:
                return ResetPasswordConfirmFragment.newInstance(R.layout.reset_password_confirm_step);
            default:
                // Any position outside 0 to 2 is rejected; getCount must stay equal to the number
                // of cases here.
                throw new IllegalArgumentException("Unsupported position: " + position);
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
