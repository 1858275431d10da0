/*
 * Checks the Videos screen as an admin. It waits until the list holds two rows and reads the
 * second row's title, description and author. It then taps that row and uses Robolectric's shadow
 * of the activity to check that WebViewActivity was asked to open the video's URL with its title.
 */
package com.mibero.apps.discovery.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.ui.activity.MainActivity;
import com.mibero.apps.discovery.ui.activity.WebViewActivity;

import org.junit.Test;

public class VideosFragmentTest extends PortalTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void videosListTitleTextAndAuthorAndATapOpensTheVideo() {
        MainActivity main = openMain("admin@school.example", "admin123");
        openTile(main, "Videos");
        RecyclerView list = main.findViewById(R.id.vertical_recycle_view);
        waitFor(() -> list.getChildCount() == 2);

        // findViewHolderForAdapterPosition gives null for a row that is not laid out. The wait for
        // two children above is what lets position 1 be read here.
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("How plants make food", text(second, R.id.videoName));
        assertEquals("Photosynthesis for class 6.", text(second, R.id.videoDesc));
        assertEquals("Vikram Nair", text(second, R.id.videoUpdatedBy));

        second.performClick();
        // Robolectric records started activities instead of launching them, so this returns the
        // intent the click fired.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=bbbbbbbbbbb", next.getStringExtra("urlToLoad"));
        assertEquals("How plants make food", next.getStringExtra("blogTitle"));
    }
}
