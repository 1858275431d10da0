/*
 * Checks that the Blog tile lists the parent's two posts with title, date and body text, shows the
 * image view on the first row but not on the second, and hides the empty-state view.
 */
package com.mibero.apps.discovery.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.ui.activity.MainActivity;

import org.junit.Test;

public class BlogFragmentTest extends PortalTest {

    /**
     * Reads a TextView within a single row, whereas the other text helpers in this package look
     * the id up across the whole screen.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void blogListsThePostsWithTitleDateTextAndImage() {
        MainActivity main = openMain("parent@school.example", "parent123");
        openTile(main, "Blog");
        ListView list = main.findViewById(R.id.list);
        // Waiting for two laid-out children, rather than just for an adapter, makes sure both rows
        // exist before getChildAt reads them.
        waitFor(() -> list.getChildCount() == 2);

        View first = list.getChildAt(0);
        assertEquals("Our new library corner", text(first, R.id.title));
        assertEquals("2024-08-05", text(first, R.id.date));
        assertEquals("Class 5A opened a reading corner with two hundred books donated by parents.",
                text(first, R.id.body_txt));
        assertEquals(View.VISIBLE, first.findViewById(R.id.blog_image).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.blog_image).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.no_blogs).getVisibility());
    }
}
