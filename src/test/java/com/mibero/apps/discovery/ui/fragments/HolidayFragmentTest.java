/*
 * Checks the holidays screen, first online and then offline. A teacher logs in and taps the tile,
 * and the list shows three dated, named rows. When the network is gone and the tile is tapped
 * again, a no-connection toast appears, but the same rows still show, so they must come from a
 * kept copy of the last fetch.
 */
package com.mibero.apps.discovery.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HolidayFragmentTest extends PortalTest {

    /**
     * Reads position 1, the middle of the three rows. findViewHolderForAdapterPosition gives null
     * for a row that is not laid out, so this relies on all three rows fitting on screen.
     */
    private static void assertRows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.vertical_recycle_view);
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2024-10-31", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals("Diwali", ((TextView) row.findViewById(R.id.holiday)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.noHoliday).getVisibility());
    }

    @Test
    public void holidaysShowTheDatesAndNamesAndTheLastFetchWhenOffline() {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        openTile(main, "Holidays");
        // The fetch is over once the progress bar is gone; reading rows before then would see an
        // empty adapter.
        waitFor(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertRows(main);

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how Robolectric's connectivity shadow reports that there is no
        // connection.
        shadowOf(network).setActiveNetworkInfo(null);
        main.findViewById(R.id.home).performClick();
        // Runs the queued main-looper work so the switch to home is done before the tile is tapped
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        openTile(main, "Holidays");

        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertRows(main);
    }
}
