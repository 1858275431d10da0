/*
 * Drives the main screen of a logged-in parent account through three features: switching child in
 * the toolbar spinner, changing the app language from the toolbar menu, and the launch-count
 * rating prompt. Activities are started with Robolectric, and the main looper is idled so that
 * posted callbacks run. waitFor polls until background network results show up in the views or the
 * stored preferences. The child-switch test also asks the portal directly which child is selected,
 * so the server side is checked as well as the screen.
 */
package com.mibero.apps.discovery.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.network.ServiceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ChildLanguageRatingTest extends PortalTest {

    @Test
    public void parentSwitchesChildFromTheToolbar() throws Exception {
        // This parent account has two children in the spinner.
        MainActivity main = openMain("parent@school.example", "parent123");
        openTile(main, "Alerts");
        Spinner children = main.findViewById(R.id.spinner_nav);
        // The spinner and the alert list are filled asynchronously, so the test waits for both
        // before reading either.
        waitFor(() -> children.getVisibility() == View.VISIBLE && alertTitles(main).contains("Bus route change"));
        assertEquals(2, children.getCount());
        // The account starts on the child at position 1, so selecting position 0 below is a real
        // change.
        assertEquals("Ravi", children.getSelectedItem());

        children.setSelection(0);
        // Idling the main looper delivers the spinner's selection callback.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Meera", children.getSelectedItem());
        // The app saves the new choice under EXTRA_STUDENT_ID.
        waitFor(() -> "1002".equals(prefs().getString("EXTRA_STUDENT_ID", null)));
        // Asks the portal for the child data directly; its selectedStudentId array must now start
        // with the picked child's id.
        JSONObject portalChildren = new JSONObject(new ServiceHandler().makeServiceCall(Config.GET_CHILD_NAME, 1));
        assertEquals("1002", portalChildren.getJSONArray("selectedStudentId").getString(0));
        // The list must end up holding only the one alert of the newly picked child.
        waitFor(() -> alertTitles(main).equals(Collections.singletonList("Science project")));
    }

    /** The titles the Alerts list on the main screen shows. */
    private static List<String> alertTitles(MainActivity main) {
        // Only the rows the ListView currently has as child views are read, which is enough for
        // the short lists in these tests.
        ListView list = main.findViewById(R.id.classAlertList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void languageFromTheMenuRestartsTheAppInItAndKeepsIt() {
        MainActivity main = openMain("parent@school.example", "parent123");
        ((Toolbar) main.findViewById(R.id.toolbar1)).getMenu().performIdentifierAction(R.id.change_language, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        // Picking item 1 of the language dialog must start a new main activity and finish the
        // current one.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        // The activity built from the restart intent must show its first dashboard tile in the
        // chosen language.
        assertEquals("अलर्ट", firstTile(Robolectric.buildActivity(MainActivity.class, restart).setup().get()));

        // The device locale is switched to English, yet the tile must keep the picked language.
        // This shows that the app keeps its own language choice across starts.
        RuntimeEnvironment.setQualifiers("en"); // a later start, on a phone set to English
        assertEquals("अलर्ट", firstTile(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    private static String firstTile(MainActivity main) {
        RecyclerView grid = main.findViewById(R.id.grid);
        // findViewHolderForAdapterPosition returns null when position 0 is not laid out; setup()
        // has laid the grid out before this is called.
        return ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.grid_text))
                .getText().toString();
    }

    @Test
    public void ratingPromptShowsOnTheTenthLaunchAndNoThanksKeepsItAway() {
        logIn("parent@school.example", "parent123");
        // Launches one to nine call create() only, which runs onCreate, where the launch is
        // counted. No prompt may appear on any of them.
        for (int launch = 1; launch < 10; launch++) {
            Robolectric.buildActivity(MainActivity.class).create();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        Robolectric.buildActivity(MainActivity.class).create();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The negative button is the "no thanks" choice.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // reset forgets the dialog recorded so far, so the null check below refers only to the
        // next launch.
        ShadowAlertDialog.reset();

        Robolectric.buildActivity(MainActivity.class).create();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
