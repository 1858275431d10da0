/*
 * Walks the three-step password reset wizard: the login id, the one-time code, and then the new
 * password. Each step is driven by typing into a field and clicking the stepper button found by
 * its label. The screen sends its request as a service intent, which answer runs by hand, and then
 * waits until the loading dialog closes. The portal's recorded tables let the tests read the code
 * that was sent and the failed lookups. The last step is checked by logging in with the new
 * password and then with the old one.
 */
package com.mibero.apps.discovery.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.service.ResetPasswordService;
import com.stepstone.stepper.StepperLayout;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ResetPasswordActivityTest extends PortalTest {

    /** Opens the wizard through the login screen's "forgot password" link. */
    private static ResetPasswordActivity openWizard() {
        // Clicking the forgot-password link must finish the login screen. The intent it started is
        // then used to build the wizard.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        assertTrue(login.isFinishing());
        return Robolectric.buildActivity(ResetPasswordActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
    }

    /** Types into a field of the step shown and taps the stepper's button with the label. */
    private static void enter(Activity wizard, int field, String text, String button) {
        ((EditText) wizard.findViewById(field)).setText(text);
        ArrayList<View> buttons = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case, and the
        // first match is the one clicked.
        wizard.findViewById(R.id.stepperLayout).findViewsWithText(buttons, button, View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        // Idling runs the click handler and any step change it posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service the screen started (Robolectric starts none) and waits until the screen shows its answer. */
    private static void answer() {
        // getNextStartedService removes the recorded intent, so each call to answer handles the
        // next request.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Builds the service from that intent and delivers it as a start command with start id 1.
        Robolectric.buildIntentService(ResetPasswordService.class, request).create().startCommand(0, 1);
        // The latest dialog at this point is the loading dialog shown while the request runs. Its
        // dismissal marks that the screen has handled the answer.
        Dialog loader = ShadowDialog.getLatestDialog();
        waitWithClock(() -> !loader.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int step(Activity wizard) {
        // The position is zero-based: 0 is the login id step, 1 the code step and 2 the
        // new-password step.
        return ((StepperLayout) wizard.findViewById(R.id.stepperLayout)).getCurrentStepPosition();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The one-time code the stand-in "sent" to the user. */
    private static String sentCode() {
        // Reads the code field of the first row in the portal's oneTimeCodes table.
        return portal.table("oneTimeCodes").get(0).getAsJsonObject().get("code").getAsString();
    }

    private static ResetPasswordActivity wizardAtCodeStep() {
        // Gets past the first step with a known account, so the wizard is left on the code step.
        ResetPasswordActivity wizard = openWizard();
        enter(wizard, R.id.email, "parent@school.example", "NEXT");
        answer();
        return wizard;
    }

    @Test
    public void firstStepGoesOnForAKnownLoginIdOnly() {
        ResetPasswordActivity wizard = openWizard();
        // A blank id fails the mandatory check and shows the error on the field's input layout.
        enter(wizard, R.id.email, " ", "NEXT");
        assertEquals(text(R.string.validation_mandatory),
                ((TextInputLayout) wizard.findViewById(R.id.emailTextInputLayout)).getError());

        // An unknown id is refused by the portal, which records the username in loginFailures, and
        // the wizard stays on step 0.
        enter(wizard, R.id.email, "nobody@school.example", "NEXT");
        answer();
        assertEquals(text(R.string.not_registered), snackbar(wizard));
        assertEquals(0, step(wizard));
        assertEquals("nobody@school.example",
                portal.table("loginFailures").get(0).getAsJsonObject().get("username").getAsString());

        enter(wizard, R.id.email, "parent@school.example", "NEXT");
        answer();
        assertEquals(1, step(wizard));
        // The known account gets a code recorded against user 501.
        assertEquals("501", portal.table("oneTimeCodes").get(0).getAsJsonObject().get("userId").getAsString());
    }

    @Test
    public void secondStepTakesOnlyTheSentCode() {
        ResetPasswordActivity wizard = wizardAtCodeStep();
        String code = sentCode();
        // Only the first character changes, from 1 to 2 or from anything else to 1, so the length
        // is kept but the code is wrong. For example, 4821 becomes 1821 and 1234 becomes 2234.
        enter(wizard, R.id.otp, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1), "NEXT");
        answer();
        assertEquals(text(R.string.invalid_otp), snackbar(wizard));
        assertEquals(1, step(wizard));

        // The real code moves the wizard on to the new-password step.
        enter(wizard, R.id.otp, code, "NEXT");
        answer();
        assertEquals(2, step(wizard));
    }

    @Test
    public void newPasswordIsCheckedThenReplacesTheOldOne() {
        ResetPasswordActivity wizard = wizardAtCodeStep();
        enter(wizard, R.id.otp, sentCode(), "NEXT");
        answer();

        ((EditText) wizard.findViewById(R.id.newPassword)).setText("secret77");
        // Two different passwords are refused with the mismatch message.
        enter(wizard, R.id.confirmPassword, "secret78", "COMPLETE");
        assertEquals(text(R.string.password_mismatch), snackbar(wizard));
        ((EditText) wizard.findViewById(R.id.newPassword)).setText("abc");
        // Two matching passwords that are too short are refused with the length message.
        enter(wizard, R.id.confirmPassword, "abc", "COMPLETE");
        assertEquals(text(R.string.password_len_msg), snackbar(wizard));

        ArrayList<String> written = new ArrayList<>();
        // The listener records every key written to the preferences while the password is
        // completed. NEW_PASSWORD must never be among them.
        SharedPreferences.OnSharedPreferenceChangeListener watch = (preferences, key) -> written.add(key);
        prefs().registerOnSharedPreferenceChangeListener(watch);
        ((EditText) wizard.findViewById(R.id.newPassword)).setText("secret77");
        enter(wizard, R.id.confirmPassword, "secret77", "COMPLETE");
        answer();
        // After the password is saved, the wizard finishes and opens the account showcase screen,
        // whose button leads to login.
        assertTrue(wizard.isFinishing());
        assertFalse(written.contains("NEW_PASSWORD"));
        prefs().unregisterOnSharedPreferenceChangeListener(watch);
        ShowCaseActivity showCase = Robolectric.buildActivity(ShowCaseActivity.class,
                shadowOf(wizard).getNextStartedActivity()).setup().get();
        assertEquals(text(R.string.showcase_act_account_title),
                ((TextView) showCase.findViewById(R.id.showcaseTitle)).getText().toString());
        showCase.findViewById(R.id.goToLoginPage).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(showCase).getNextStartedActivity().getComponent().getClassName());

        // The new password must now log in, and the old one must be refused.
        assertNotNull(logIn("parent@school.example", "secret77"));
        assertNull(logIn("parent@school.example", "parent123"));
    }

    @Test
    public void backAsksBeforeLeavingForLogin() {
        ResetPasswordActivity wizard = openWizard();
        // Back on the wizard asks for confirmation with a dialog instead of leaving at once.
        wizard.onBackPressed();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.activate_exit_msg),
                ((TextView) leave.findViewById(android.R.id.message)).getText().toString());
        // Confirming finishes the wizard and opens the login screen.
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wizard.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }
}
