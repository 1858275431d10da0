/*
 * Robolectric tests cover the teacher's fee-reminder screen: pick a class, list its students with
 * pending fees, tick students and send reminders after a confirmation dialog. The first test then
 * logs in as the parent to see the stored reminder. The second test drops the session cookies
 * before sending, so the server refuses the reminders. The button's visibility after sending tells
 * success (GONE) from failure (still VISIBLE).
 */
package com.mibero.apps.discovery.ui.fragments;

import static com.mibero.apps.discovery.ui.fragments.ResultFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.ui.activity.MainActivity;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeesAdminFragmentTest extends PortalTest {

    /** Picks the class in the spinner and lists its students with their pending fees. */
    private static ListView studentsOfClass(MainActivity main, Spinner classes, int position) {
        // The 100 ms idle after selecting lets the selection's posted work run before the button
        // click reads the chosen class; the second idle lets the rows be laid out before callers
        // read them with getChildAt.
        classes.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        main.findViewById(R.id.studentListButton).performClick();
        ListView students = main.findViewById(R.id.listview);
        waitFor(() -> students.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return students;
    }

    @Test
    public void teacherSendsRemindersThatTheParentThenSees() {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        openTile(main, "Fees");
        Spinner classes = main.findViewById(R.id.admin_attendance_spinner);
        // The class spinner is filled asynchronously; its three entries must be in before any are
        // picked.
        waitFor(() -> classes.getCount() == 3);

        main.findViewById(R.id.studentListButton).performClick();
        // Asking for students with no class picked is refused with a toast and loads nothing.
        assertEquals("Please select a class", ShadowToast.getTextOfLatestToast());

        ListView students = studentsOfClass(main, classes, 1);
        // Position 1 lists two students. Each name carries a numbered prefix followed by two
        // spaces, and the pending amount is shown as a plain number.
        assertEquals(2, students.getChildCount());
        View ravi = students.getChildAt(0);
        assertEquals("(1)  Ravi Rao", ((TextView) ravi.findViewById(R.id.name)).getText().toString());
        assertEquals("8000", ((TextView) ravi.findViewById(R.id.pending)).getText().toString());
        // After a second of idling, no dialog may still be showing, so the dialog fetched after
        // submitting is the confirmation and not a leftover progress dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing()); // the class list's "please wait" too
        }
        ravi.findViewById(R.id.chk_box).performClick();

        main.findViewById(R.id.AttendanceSubmitButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success is signalled by hiding the submit button.
        waitFor(() -> main.findViewById(R.id.AttendanceSubmitButton).getVisibility() == View.GONE);

        MainActivity parent = openMain("parent@school.example", "parent123"); // reopens on the last feature, Fees
        // The parent's screen reopens on Fees and loads the reminders asynchronously, hence the
        // idle and the wait for the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        ListView reminders = parent.findViewById(R.id.classFeesList);
        waitFor(() -> reminders.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, reminders.getChildCount());
        assertEquals("Fees Reminder for Ravi Rao", text(parent, R.id.title));
        assertEquals("Pending fees: 8000\n", text(parent, R.id.subtitle));
        // The reminder's info line is the current date, so the expected value is computed at run
        // time rather than fixed.
        assertEquals(LocalDate.now().toString(), text(parent, R.id.info));
        assertEquals(View.GONE, parent.findViewById(R.id.no_fees).getVisibility());
    }

    @Test
    public void remindersTheServerRefusesAreReportedAndStayListed() {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        openTile(main, "Fees");
        Spinner classes = main.findViewById(R.id.admin_attendance_spinner);
        waitFor(() -> classes.getCount() == 3);
        ListView students = studentsOfClass(main, classes, 1);
        students.getChildAt(0).findViewById(R.id.chk_box).performClick();

        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll(); // the session has expired
        main.findViewById(R.id.AttendanceSubmitButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal arrives asynchronously and is reported by a toast, which the test polls for.
        waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the submit button stays visible, so the ticked reminders can be sent again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.AttendanceSubmitButton).getVisibility());
    }
}
