/*
 * Checks that a parent who opens the Attendance tile sees one absence row for the active child,
 * with its title and timestamp, and that the empty-state view stays hidden.
 */
package com.mibero.apps.discovery.ui.fragments;

import static com.mibero.apps.discovery.ui.fragments.ResultFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.ui.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;

public class AttendanceFragmentTest extends PortalTest {

    @Test
    public void parentSeesTheDaysTheActiveChildWasAbsent() {
        MainActivity main = openMain("parent@school.example", "parent123");
        openTile(main, "Attendance");
        ListView absences = main.findViewById(R.id.classAttendance);
        // The list has an adapter only once the fetched absences arrive, and the extra 100 ms of
        // main-looper time lets the ListView lay out its rows so getChildCount counts them.
        waitFor(() -> absences.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(1, absences.getChildCount());
        assertEquals("Ravi Rao  is marked absent for 2024-09-02", text(main, R.id.title));
        assertEquals("2024-09-02 09:15:00", text(main, R.id.subtitle));
        assertEquals(View.GONE, main.findViewById(R.id.no_attendance).getVisibility());
    }
}
