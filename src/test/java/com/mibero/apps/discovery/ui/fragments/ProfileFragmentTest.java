/*
 * Robolectric tests of the profile screen and the screens its toolbar menu leads to: viewing and
 * editing details, switching role, changing the password and logging out. Because these tests
 * change what the portal stores, a fresh portal server is started before each one. Several tests
 * build the main screen through an ActivityController and recreate it while a request is in
 * flight, to check that the flow still finishes after the device turns. Saved changes are checked
 * by logging in again or by calling the portal directly.
 */
package com.mibero.apps.discovery.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.DashboardGridAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.model.Feature;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.ui.activity.ChangePasswordActivity;
import com.mibero.apps.discovery.ui.activity.LoginActivity;
import com.mibero.apps.discovery.ui.activity.LogoutActivity;
import com.mibero.apps.discovery.ui.activity.MainActivity;
import com.mibero.apps.discovery.ui.activity.ShowCaseActivity;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

public class ProfileFragmentTest extends PortalTest {

    /** These tests change the store (names, a password, a role): each starts from the seed. */
    @Before
    public void freshPortal() throws IOException {
        // Stop the server the previous test used and start one from the seed; the portal field is
        // replaced, so later uses in the test reach the new server.
        portal.stop();
        portal = PortalServer.start();
    }

    /** Opens the profile from the bottom bar and waits for its card. */
    private static View openProfile(MainActivity main) {
        // The profile card is the first child of the vertical recycler. The wait needs both the
        // view to exist and at least one child, since the card appears only after the profile is
        // loaded.
        main.findViewById(R.id.profile).performClick();
        waitWithClock(() -> main.findViewById(R.id.vertical_recycle_view) != null
                && ((RecyclerView) main.findViewById(R.id.vertical_recycle_view)).getChildCount() > 0);
        return ((RecyclerView) main.findViewById(R.id.vertical_recycle_view)).getChildAt(0);
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        // Expected messages are read from the app's resources, so the assertions follow the app's
        // own text.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Picks an item of the toolbar's menu, as the profile screen set it. */
    private static void menu(MainActivity main, int item) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        // Runs the work the menu action posted to the main looper before returning, so callers see
        // its effect at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void parentSeesTheActiveChild() {
        View card = openProfile(openMain("parent@school.example", "parent123"));
        // The full name joins first and last name with a tab, a space and a tab.
        assertEquals("Ravi\t \t Rao", text(card, R.id.vwFullName));
        assertEquals("DOB: 2014-03-12", text(card, R.id.vwDOB));
        assertEquals("9800000501", text(card, R.id.vMobile1));
    }

    @Test
    public void teacherSeesOwnDetailsAndClasses() {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        View card = openProfile(main);
        assertEquals("Vikram\t \t Nair", text(card, R.id.vwFullName));
        // A teacher's card hides the date of birth instead of showing it empty.
        assertEquals(View.GONE, card.findViewById(R.id.vwDOB).getVisibility());
        assertEquals("9800000601", text(card, R.id.vMobile1));
        // The class lists load after the card, so wait until their label is shown.
        waitFor(() -> main.findViewById(R.id.assignedClassesTxt).getVisibility() == View.VISIBLE);
        // Each class name is followed by a space, hence the trailing space: one class-teacher
        // class, two assigned classes.
        assertEquals("5A ", text(main.getWindow().getDecorView(), R.id.classTeacherClass));
        assertEquals("5A 6B ", text(main.getWindow().getDecorView(), R.id.assignedClasses));
    }

    @Test
    public void editedDetailsAreSavedAfterTheMobileCheckAndShowAfterLoggingInAgain() {
        MainActivity main = openMain("parent@school.example", "parent123");
        View card = openProfile(main);
        // Switches the card into edit mode.
        card.findViewById(R.id.updateBtn).performClick();
        ((EditText) card.findViewById(R.id.firstName)).setText("Ravindra");
        ((EditText) card.findViewById(R.id.mobileNo1)).setText("98000");
        ((EditText) card.findViewById(R.id.mobileNo2)).setText("9811111111");
        card.findViewById(R.id.submiBtn).performClick();
        // "98000" has only five digits, so the first number is refused and the card stays in edit
        // mode.
        assertEquals("Enter Valid Mobile number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, card.findViewById(R.id.editmode).getVisibility());

        ((EditText) card.findViewById(R.id.mobileNo1)).setText("9822222222");
        ((EditText) card.findViewById(R.id.mobileNo2)).setText("98444444449");
        card.findViewById(R.id.submiBtn).performClick();
        // With a valid first number, the second is checked: "98444444449" has eleven digits and is
        // refused the same way.
        assertEquals("Enter Valid 2nd Mobile number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, card.findViewById(R.id.editmode).getVisibility());

        ((EditText) card.findViewById(R.id.mobileNo2)).setText("9811111111");
        card.findViewById(R.id.submiBtn).performClick();
        // A saved edit sends the user to the login screen, so wait until a screen is started.
        waitWithClock(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Logging in again shows the saved name and both numbers, so the edit reached the portal.
        card = openProfile(openMain("parent@school.example", "parent123"));
        assertEquals("Ravindra\t \t Rao", text(card, R.id.vwFullName));
        assertEquals("9822222222", text(card, R.id.vMobile1));
        assertEquals("9811111111", text(card, R.id.vMobile2));
    }

    @Test
    public void anEditTheServerRefusesIsReportedAndLeadsToNoLogin() {
        MainActivity main = openMain("parent@school.example", "parent123");
        View card = openProfile(main);
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll(); // the session has expired
        card.findViewById(R.id.updateBtn).performClick();
        ((EditText) card.findViewById(R.id.firstName)).setText("Ravindra");
        card.findViewById(R.id.submiBtn).performClick();
        // The refusal is reported in a snackbar.
        waitWithClock(() -> string(R.string.something_went_wrong).equals(snackbar(main)));
        // A further second passes to show that no delayed login screen follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theDeviceTurningAsTheSavedEditRedirectsStillLeadsToTheLogin() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, logIn("parent@school.example", "parent123")).setup();
        View card = openProfile(controller.get());
        card.findViewById(R.id.updateBtn).performClick();
        card.findViewById(R.id.submiBtn).performClick();
        // The progress dialog means the save is in flight; recreating now imitates a device turn
        // mid-request.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The recreated screen, not the old one, still starts the login after the save.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchingProfileChangesTheRoleAndItsDashboard() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, logIn("teacher@school.example", "teacher123")).setup();
        openTile(controller.get(), "Switch Profile");
        // This teacher account has two roles, so wait for both rows.
        waitWithClock(() -> controller.get().findViewById(R.id.RoleList) != null
                && ((RecyclerView) controller.get().findViewById(R.id.RoleList)).getChildCount() == 2);
        RecyclerView roles = controller.get().findViewById(R.id.RoleList);
        assertEquals("Teacher", text(roles.getChildAt(0), R.id.profileDisplayName));
        // The current role is first and is highlighted in the primary colour.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.colorPrimary),
                ((ColorDrawable) roles.getChildAt(0).getBackground()).getColor());
        MainActivity before = controller.get();
        roles.getChildAt(1).performClick();
        // Choosing the other role replaces the main screen; the controller then returns the new
        // instance.
        waitWithClock(() -> controller.get() != before);
        endQueuedTasks(); // the new screen's login, which stores the admin's features

        // The stored user type changes to the chosen role.
        assertEquals("A", prefs().getString("usertype", null));
        controller.get().findViewById(R.id.home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the switch the home grid is rebuilt from the new role's features, which include
        // Fee Receipts.
        RecyclerView adminGrid = controller.get().findViewById(R.id.grid);
        boolean feeReceipts = false;
        for (Feature tile : ((DashboardGridAdapter) adminGrid.getAdapter()).getGridData()) {
            feeReceipts |= tile.getKey().equals("Fee Receipts");
        }
        assertTrue(feeReceipts);
    }

    @Test
    public void theDeviceTurningWhileTheRoleChangesDoesNotEndTheApp() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, logIn("teacher@school.example", "teacher123")).setup();
        openTile(controller.get(), "Switch Profile");
        waitWithClock(() -> controller.get().findViewById(R.id.RoleList) != null
                && ((RecyclerView) controller.get().findViewById(R.id.RoleList)).getChildCount() == 2);
        ((RecyclerView) controller.get().findViewById(R.id.RoleList)).getChildAt(1).performClick();
        // Keeps the dialog shown for the role change, which must close after the recreate;
        // reaching the end without the app stopping is the test.
        Dialog wait = ShadowDialog.getLatestDialog();
        controller.recreate();
        waitWithClock(() -> !wait.isShowing());
    }

    @Test
    public void changePasswordChecksTheInputThenOnlyTheNewPasswordWorks() {
        MainActivity main = openMain("parent@school.example", "parent123");
        openProfile(main);
        menu(main, R.id.change_password);
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Each row holds an old password, a new one, its confirmation and the expected message: a
        // wrong old password, a three-letter new one, and a confirmation that differs.
        String[][] refused = {{"parent124", "secret99", "secret99", string(R.string.old_password_wrong)},
                {"parent123", "abc", "abc", string(R.string.password_len_msg)},
                {"parent123", "secret99", "secret98", string(R.string.password_mismatch)}};
        for (String[] input : refused) {
            ((EditText) screen.findViewById(R.id.old_password)).setText(input[0]);
            ((EditText) screen.findViewById(R.id.new_password)).setText(input[1]);
            ((EditText) screen.findViewById(R.id.confirm__password)).setText(input[2]);
            screen.findViewById(R.id.change_password_submit).performClick();
            // Lets the snackbar be shown before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(input[3], snackbar(screen));
        }
        ((EditText) screen.findViewById(R.id.confirm__password)).setText("secret99");
        screen.findViewById(R.id.change_password_submit).performClick();
        // On success the screen finishes and starts a showcase screen whose button leads to the
        // login.
        waitFor(screen::isFinishing);

        ShowCaseActivity showCase = Robolectric.buildActivity(ShowCaseActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        showCase.findViewById(R.id.goToLoginPage).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(showCase).getNextStartedActivity().getComponent().getClassName());
        // Only the new password still logs in.
        assertNotNull(logIn("parent@school.example", "secret99"));
        assertNull(logIn("parent@school.example", "parent123"));
    }

    @Test
    public void logoutClearsTheLoginAndEndsTheSession() {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        openProfile(main);
        // The session cookies are copied before logout, so they can be tried again afterwards.
        List<HttpCookie> session =
                new ArrayList<>(((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies());
        assertFalse(session.isEmpty());
        menu(main, R.id.logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Logout asks for confirmation first; confirming finishes the main screen and starts the
        // logout screen.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(logout::isFinishing);
        Intent next = shadowOf(logout).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The logout screen empties the saved preferences and clears the logged-in flag before the
        // login screen opens.
        assertTrue(prefs().getAll().isEmpty());
        assertFalse(Config.loggin);

        // Putting the old cookies back makes the next call present the old session.
        for (HttpCookie cookie : session) {
            ((CookieManager) CookieHandler.getDefault()).getCookieStore()
                    .add(URI.create("https://www.school-portal.example/"), cookie);
        }
        // The portal answers that the session expired, so logout ended the session on the server
        // too.
        assertTrue(new ServiceHandler().makeServiceCall(Config.GET_STUDENT_SETINGS, 1).contains("session expired"));
    }
}
