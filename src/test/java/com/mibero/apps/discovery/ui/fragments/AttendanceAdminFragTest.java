/*
 * Drives the admin attendance screen: picking a class and a date, loading the class's students,
 * unticking changes and submitting to a confirm screen that lists the absentees before the save.
 * The shared helpers come from the teacher and result tests: pickDate, loadStudents and a TextView
 * reader. The tests cover the no-class and no-date toasts, cancelling and confirming, and a save
 * refused because the session cookies are gone. They also recreate the activity while the success
 * toast is pending. Opening the parent's screen afterwards checks that the saved roll call is what
 * the portal now returns.
 */
package com.mibero.apps.discovery.ui.fragments;

import static com.mibero.apps.discovery.ui.fragments.AttendanceTeacherFragTest.loadStudents;
import static com.mibero.apps.discovery.ui.fragments.AttendanceTeacherFragTest.pickDate;
import static com.mibero.apps.discovery.ui.fragments.ResultFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.ui.activity.MainActivity;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AttendanceAdminFragTest extends PortalTest {

    private static MainActivity openAsAdmin() {
        // Logs in as admin and builds the main screen from the intent the login started.
        return openAsAdmin(Robolectric.buildActivity(MainActivity.class, logIn("admin@school.example", "admin123")));
    }

    private static MainActivity openAsAdmin(ActivityController<MainActivity> controller) {
        MainActivity main = controller.setup().get();
        openTile(main, "Attendance");
        Spinner classes = main.findViewById(R.id.admin_attendance_spinner);
        // The class spinner is filled from the portal, so the test waits until all three entries
        // are there. Positions 1 and 2 are the classes; position 0 leaves no class picked.
        waitFor(() -> classes.getCount() == 3);
        return main;
    }

    private static void pickClass(MainActivity main, int position) {
        ((Spinner) main.findViewById(R.id.admin_attendance_spinner)).setSelection(position);
        // Advancing 100 ms lets the spinner's selection callback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void adminConfirmsTheRollCallOfAClassAndDayAndTheParentSeesIt() {
        MainActivity main = openAsAdmin();
        main.findViewById(R.id.studentListButton).performClick();
        // Loading students before any class is picked is refused with a toast.
        assertEquals("Please select a class", ShadowToast.getTextOfLatestToast());

        pickClass(main, 1); // 5A
        pickDate(main, LocalDate.of(2024, 9, 2));
        ListView students = loadStudents(main);
        // Unticking the first student takes them off the absent list for that day.
        students.getChildAt(0).findViewById(R.id.chk_box).performClick(); // Ravi Rao is no longer absent that day
        main.findViewById(R.id.AttendanceSubmitButton).performClick();
        waitWithClock(() -> shown(main, R.id.confirmScreen));
        assertEquals("5A", text(main, R.id.confirmClass));
        assertEquals("2024-09-02", text(main, R.id.confirmDate));
        ListAdapter names = ((ListView) main.findViewById(R.id.confirmListView)).getAdapter();
        // Two absentees remain, each shown with its roll number in parentheses before the name.
        assertEquals(2, names.getCount());
        assertEquals("(7) - Tara Das", names.getItem(1));

        // Cancel returns to the input without saving, and the later confirm must still work after
        // a new submit.
        main.findViewById(R.id.cancelBtn).performClick();
        waitWithClock(() -> shown(main, R.id.inputLayout) && !shown(main, R.id.confirmScreen));
        main.findViewById(R.id.AttendanceSubmitButton).performClick();
        waitWithClock(() -> shown(main, R.id.confirmScreen));
        main.findViewById(R.id.confirmBtn).performClick();
        waitWithClock(() -> shown(main, R.id.inputLayout));
        // The toast text is matched exactly, including its spacing.
        assertEquals(" Attendance submitted for   2024-09-02", ShadowToast.getTextOfLatestToast());
        // Every dialog shown during the test, including the class list's loading dialog, must be
        // closed by now.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing()); // the class list's "please wait" too
        }

        MainActivity parent = openMain("parent@school.example", "parent123"); // reopens on the last feature, Attendance
        // The parent's screen must come to show the no-attendance view once the roll call is
        // saved.
        waitFor(() -> shown(parent, R.id.no_attendance));
    }

    @Test
    public void aRefusedSaveIsReportedAndConfirmedAgainAndTheDeviceMayTurnAsItEnds() {
        // The controller is kept so the activity can be recreated later in the test.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, logIn("admin@school.example", "admin123"));
        MainActivity main = openAsAdmin(controller);
        // No date is picked here, so the save goes out for today, as the final toast shows.
        pickClass(main, 1);
        loadStudents(main);
        main.findViewById(R.id.AttendanceSubmitButton).performClick();
        waitWithClock(() -> shown(main, R.id.confirmScreen));

        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll(); // the session has expired
        main.findViewById(R.id.confirmBtn).performClick();
        waitWithClock(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the confirm screen stays up, so the same roll call can be confirmed
        // again.
        assertTrue(shown(main, R.id.confirmScreen));

        // Logging in again restores a session for the second confirm.
        logIn("admin@school.example", "admin123");
        main.findViewById(R.id.confirmBtn).performClick();
        endQueuedTasks(); // the save has its answer
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate(); // within the second before the screen goes back to the input
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The success toast must still appear for today's date even though the activity was
        // recreated in between.
        assertEquals(" Attendance submitted for   " + LocalDate.now(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitWithNoDateIsRefused() {
        MainActivity main = openAsAdmin();
        pickClass(main, 2); // 6B
        // Tomorrow's date is picked, and submitting is then refused as if no date had been picked.
        pickDate(main, LocalDate.now().plusDays(1));
        loadStudents(main);

        main.findViewById(R.id.AttendanceSubmitButton).performClick();
        assertEquals("Please select a date", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Even 200 ms later, the confirm screen must stay hidden.
        assertEquals(View.GONE, main.findViewById(R.id.confirmScreen).getVisibility());
    }
}
