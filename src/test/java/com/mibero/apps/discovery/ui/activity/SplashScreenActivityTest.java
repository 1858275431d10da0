/*
 * Checks where the splash screen goes after its delay: to login when no user is stored, and to the
 * main screen when one is, showing the stored school name in both cases.
 */
package com.mibero.apps.discovery.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenActivityTest extends PortalTest {

    private static String launchAndFollow(String shownSchoolName) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(shownSchoolName, ((TextView) splash.findViewById(R.id.schoolName)).getText().toString());
        // Advancing the clock 500 ms lets the splash screen's delayed navigation run, so the next
        // started activity can be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensLoginWhenNoUserIsStored() {
        // Only a school name is stored, so there is a name to show but no logged-in user.
        prefs().edit().putString("schoolName", "Green Valley School").commit();
        assertEquals(LoginActivity.class.getName(), launchAndFollow("Green Valley School"));
    }

    @Test
    public void opensMainScreenForTheStoredUser() {
        // Logging in as a teacher stores both the user and the school name the splash screen
        // shows.
        logIn("teacher@school.example", "teacher123");
        assertEquals(MainActivity.class.getName(), launchAndFollow("Green Valley School"));
    }
}
