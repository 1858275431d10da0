/*
 * Robolectric tests check which feature tiles the dashboard grid shows for the parent, teacher and
 * admin accounts, and that tapping a tile switches the main screen to that feature. The tile lists
 * are read from the grid adapter's data, not from its views, so tiles scrolled off screen are
 * counted too. The tap test checks the toolbar and the ON_FEATURE preference the tap writes.
 */
package com.mibero.apps.discovery.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.DashboardGridAdapter;
import com.mibero.apps.discovery.model.Feature;
import com.mibero.apps.discovery.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DashboardFragmentTest extends PortalTest {

    /**
     * Collects each Feature's key in adapter order, which is the order the assertions compare
     * against.
     */
    private static List<String> tiles(MainActivity main) {
        RecyclerView grid = main.findViewById(R.id.grid);
        List<String> keys = new ArrayList<>();
        for (Feature feature : ((DashboardGridAdapter) grid.getAdapter()).getGridData()) {
            keys.add(feature.getKey());
        }
        return keys;
    }

    @Test
    public void parentSeesTheStoredFeaturesAndTheAddOnsInIdOrder() {
        assertEquals(Arrays.asList("Alerts", "Notices", "Messages", "Notes", "Class Notes", "Attendance", "Result",
                "Exam Timetable", "Fees", "Fee Receipts", "Gallery", "Events", "Holidays", "Blog", "Videos",
                "Switch Profile"), tiles(openMain("parent@school.example", "parent123")));
    }

    @Test
    public void teacherSeesNeitherResultNorHiddenFeatures() {
        assertEquals(Arrays.asList("Alerts", "Notices", "Messages", "Notes", "Class Notes", "Attendance",
                "Exam Timetable", "Fees", "Gallery", "Events", "Holidays", "Blog", "Videos", "Switch Profile"),
                tiles(openMain("teacher@school.example", "teacher123")));
    }

    @Test
    public void tileShowsItsTitleAndIconAndOpensItsFeature() {
        MainActivity main = openMain("admin@school.example", "admin123");
        RecyclerView grid = main.findViewById(R.id.grid);
        // Adapter position 1 is the Notices tile; findViewHolderForAdapterPosition only finds it
        // because it is laid out on screen.
        View tile = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Notices", ((TextView) tile.findViewById(R.id.grid_text)).getText().toString());
        assertNotNull(((ImageView) tile.findViewById(R.id.grid_image)).getDrawable());

        tile.performClick();
        // The tap posts the switch to the feature screen; idling the main looper runs it before
        // the toolbar is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        assertEquals("Notices", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        // The stored feature number is 2, one more than the tile's adapter position of 1.
        assertEquals(2, prefs().getInt("ON_FEATURE", -1));
    }
}
