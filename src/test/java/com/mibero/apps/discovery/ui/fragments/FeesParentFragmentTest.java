/*
 * A Robolectric test checks that a parent with no fee reminder for the active child sees an empty
 * list and the no_fees notice.
 */
package com.mibero.apps.discovery.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.ui.activity.MainActivity;

import org.junit.Test;

public class FeesParentFragmentTest extends PortalTest {

    @Test
    public void noReminderAboutTheActiveChildShowsNoFees() {
        MainActivity main = openMain("parent@school.example", "parent123");
        openTile(main, "Fees");
        ListView reminders = main.findViewById(R.id.classFeesList);
        // The adapter is set once loading ends, even when there are no reminders, so its presence
        // is the signal to check.
        waitFor(() -> reminders.getAdapter() != null);

        assertEquals(0, reminders.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_fees).getVisibility());
    }
}
