/*
 * A Robolectric test opens the Events tile as a parent, checks the list rows of the school's two
 * events, and follows one row to its detail screen. The detail screen is built from the intent the
 * tap recorded, and its text fields are then compared, including the link span on the web address.
 */
package com.mibero.apps.discovery.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.ui.activity.EventDetailActivity;
import com.mibero.apps.discovery.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EventParentFragmentTest extends PortalTest {

    /**
     * Reads a detail field as plain text, dropping any spans.
     */
    private static String text(EventDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void eventsListTheSchoolsEventsAndATapShowsOnesDetails() {
        MainActivity main = openMain("parent@school.example", "parent123");
        openTile(main, "Events");
        ListView list = main.findViewById(R.id.eventList);
        // The list's adapter is set only once the events arrive from the server, so its presence
        // marks the end of loading.
        waitFor(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.no_events).getVisibility());
        // getChildAt(1) is the second laid-out row, which is also adapter position 1 because the
        // list starts unscrolled.
        View row = list.getChildAt(1);
        assertEquals("Science Fair", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Science Department", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());

        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Robolectric only records the started intent, so the detail activity is built from it and
        // taken through its lifecycle with setup().
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, next).setup().get();

        assertEquals("Science Fair", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
        // Each detail field ends with a newline.
        assertEquals("From : 2025-01-25 To 2025-01-26\n", text(detail, R.id.eventDate));
        assertEquals("Main hall, 14 Lake Road, Pune, 411001\n", text(detail, R.id.eventAddress));
        assertEquals("Rs. 50\n", text(detail, R.id.eventFees));
        // The contact line joins four number slots with ", ", and empty slots still leave their
        // separators.
        assertEquals("020 2555 0101, 9800000601, , \n", text(detail, R.id.eventContactNo));
        assertEquals("science@school.example\n", text(detail, R.id.eventEmailID));
        CharSequence web = ((TextView) detail.findViewById(R.id.eventWebUrl)).getText();
        // The web address must be a clickable link, so the test looks for a URLSpan over the text
        // and compares its target.
        URLSpan[] links = ((Spanned) web).getSpans(0, web.length(), URLSpan.class);
        assertTrue(web.toString().startsWith("http://www.school.example/science-fair"));
        assertEquals("http://www.school.example/science-fair", links[0].getURL());
    }
}
