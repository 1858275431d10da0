/*
 * Drives the teacher's attendance screen end to end: pick a date, load the class list, tick
 * absentees and confirm the submit dialog, then check what was saved through a parent's view or by
 * reloading the list. The static helpers pickDate, loadStudents, name and submit wrap the click,
 * dialog and looper steps that the tests repeat in this order: date, then list, then ticks, then
 * submit. The tests also cover a refused future date, a screen opened with no network, and a
 * submit whose session cookies have been cleared.
 */
package com.mibero.apps.discovery.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.model.Attendance;
import com.mibero.apps.discovery.ui.activity.MainActivity;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AttendanceTeacherFragTest extends PortalTest {

    /** Taps the date field and picks the date in the dialog it opens. */
    static void pickDate(Activity screen, LocalDate date) {
        screen.findViewById(R.id.editText_attendance).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from 0 to 11 while LocalDate months run from 1 to 12, so
        // 2024-09-02 is passed as 2024, 8, 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the OK click posted, so the field's new text or the
        // refusal toast is in place when the call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps "student list" and waits for the new rows. */
    static ListView loadStudents(Activity screen) {
        ListView students = screen.findViewById(R.id.listview);
        // The current adapter is kept so the wait below ends only once the button's fetch has
        // installed a different one.
        ListAdapter before = students.getAdapter();
        screen.findViewById(R.id.studentListButton).performClick();
        waitFor(() -> students.getAdapter() != before);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return students;
    }

    static String name(ListView students, int row) {
        // The row index counts laid-out child views, not adapter positions, so only rows on screen
        // can be read this way.
        return ((TextView) students.getChildAt(row).findViewById(R.id.name)).getText().toString();
    }

    /** Taps Submit; returns the confirmation dialog's text, tapping Yes. */
    private static String submit(MainActivity main) {
        main.findViewById(R.id.AttendanceSubmitButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) confirm.findViewById(android.R.id.message)).getText().toString();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waiting until the list button is visible again gives the save time to finish before the
        // caller checks toasts or reloads the list.
        waitFor(() -> main.findViewById(R.id.studentListButton).getVisibility() == View.VISIBLE);
        return message;
    }

    @Test
    public void teacherMarksAnAbsenteeTodayAndTheParentSeesTheAbsence() {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        openTile(main, "Attendance");
        String today = LocalDate.now().toString();
        assertEquals(today, ((TextView) main.findViewById(R.id.editText_attendance)).getText().toString());

        ListView students = loadStudents(main);
        assertEquals("(1)  Ravi Rao", name(students, 0));
        students.getChildAt(0).findViewById(R.id.chk_box).performClick();
        // One ticked student gives a count of 1 in the confirmation text, and the ISO date from
        // LocalDate matches the text of the date field.
        assertEquals("1 student(s) will be marked absent on " + today, submit(main));
        assertEquals("Attendance submitted for " + today, ShadowToast.getTextOfLatestToast());

        MainActivity parent = openMain("parent@school.example", "parent123"); // reopens on the last feature, Attendance
        shadowOf(Looper.getMainLooper()).idle();
        ListView absences = parent.findViewById(R.id.classAttendance);
        waitFor(() -> absences.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The first row is the 2024-09-02 absence that AttendanceFragmentTest also expects, and
        // the second row is the absence just submitted.
        assertEquals(2, absences.getChildCount());
        assertEquals("Ravi Rao  is marked absent for " + today,
                ((TextView) absences.getChildAt(1).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void screenOpenedOfflineSubmitsOnceOnlineAndASaveTheServerRefusesIsReported() {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the tile opens offline, and the network is restored before the
        // list is loaded, so the fetch and the later submit run online.
        shadowOf(network).setActiveNetworkInfo(null);
        openTile(main, "Attendance");
        shadowOf(network).setActiveNetworkInfo(online);
        ListView students = loadStudents(main);
        students.getChildAt(0).findViewById(R.id.chk_box).performClick();

        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll(); // the session has expired
        // The save then fails, and the test expects the generic error toast with the list and the
        // Submit button still visible.
        main.findViewById(R.id.AttendanceSubmitButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, students.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.AttendanceSubmitButton).getVisibility());
    }

    @Test
    public void futureDateIsRefusedAndLoadsNoList() {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        openTile(main, "Attendance");

        // Tomorrow is refused: a toast appears, the field is emptied, and tapping the list button
        // with no date installs no adapter.
        pickDate(main, LocalDate.now().plusDays(1));
        assertEquals("The date cannot be later than today", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) main.findViewById(R.id.editText_attendance)).getText().toString());
        main.findViewById(R.id.studentListButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ((ListView) main.findViewById(R.id.listview)).getAdapter());

        // Yesterday is accepted and written back to the field in ISO form.
        pickDate(main, LocalDate.now().minusDays(1));
        assertEquals(LocalDate.now().minusDays(1).toString(),
                ((TextView) main.findViewById(R.id.editText_attendance)).getText().toString());
    }

    @Test
    public void studentsAlreadyAbsentAreSentWithTheNewlyTickedOnesEvenWhenOutOfView() {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        openTile(main, "Attendance");
        pickDate(main, LocalDate.of(2024, 9, 2));

        ListView students = loadStudents(main);
        assertTrue(students.getLastVisiblePosition() < 6); // Tara Das, roll 7, absent that day, is out of view
        // Row 1 is ticked by hand. The expected count of 3 is that row plus row 0 and roll 7, both
        // already absent on 2024-09-02, and roll 7 has no view on screen, so saved absences must
        // be sent even for rows that are not laid out.
        students.getChildAt(1).findViewById(R.id.chk_box).performClick();
        assertEquals("3 student(s) will be marked absent on 2024-09-02", submit(main));

        students = loadStudents(main);
        // Adapter items are checked rather than views, because row 6 has no child view to read.
        for (int row : new int[] {0, 1, 6}) {
            assertTrue(((Attendance) students.getAdapter().getItem(row)).isSelected());
        }
    }
}
