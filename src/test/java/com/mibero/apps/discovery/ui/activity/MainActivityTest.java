/*
 * Covers what the main screen does when it starts and while it is in use: logging in again with
 * stored credentials, a forced update, the bottom navigation bar, pressing back twice to exit, and
 * the crash handler. Several tests log in and then clear Config.loggin. The main screen then acts
 * as if this process has not logged in yet and repeats the login in the background against the
 * portal. Robolectric records each activity a screen starts, which the started helper reads. The
 * main looper is idled or advanced so that posted work and timers run.
 */
package com.mibero.apps.discovery.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.ui.fragments.DashboardFragment;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends PortalTest {

    /**
     * setup() takes the activity through create, start and resume, so its views are laid out when
     * it returns.
     */
    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String started(MainActivity main) {
        // getNextStartedActivity removes the intent it returns, so a second call yields the next
        // started activity.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void logsInAgainOncePerProcess() {
        logIn("parent@school.example", "parent123");
        // Clearing the flag makes the next start log in again. The overwritten school name gives
        // that login a value it must replace.
        Config.loggin = false;
        prefs().edit().putString("schoolName", "Old name").commit();

        startMain();
        waitFor(() -> Config.loggin);
        assertEquals("Green Valley School", prefs().getString("schoolName", null));

        // Config.loggin is now true, so this second start must not log in, and the old name stays.
        prefs().edit().putString("schoolName", "Old name").commit();
        startMain();
        assertEquals("Old name", prefs().getString("schoolName", null));
    }

    @Test
    public void theMainScreenShowsWithoutWaitingForASlowLogin() {
        logIn("parent@school.example", "parent123");
        Config.loggin = false;

        // While the test holds this lock, the portal answers no call. The main screen must still
        // show the dashboard, with the flag still false until the lock is released.
        synchronized (portal) { // a slow network: the portal answers no call while the test holds it
            MainActivity main = startMain();
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof DashboardFragment);
            assertFalse(Config.loggin);
        }
        waitFor(() -> Config.loggin);
    }

    @Test
    public void passwordThatNoLongerWorksLeadsBackToLogin() {
        logIn("parent@school.example", "parent123");
        Config.loggin = false;
        // The stored password no longer matches the portal's, so the background login is refused.
        prefs().edit().putString("password", "changed elsewhere").commit();

        MainActivity main = startMain();

        // The refused login must finish the main screen, remove the stored username and open the
        // login screen.
        waitFor(main::isFinishing);
        assertFalse(prefs().contains("username"));
        assertEquals(LoginActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerAppVersionForcesAnUpdate() {
        logIn("parent@school.example", "parent123");
        // A stored appVersion of 2 is what makes the start below force the update screen.
        prefs().edit().putInt("appVersion", 2).commit();

        MainActivity main = startMain();

        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(ForceUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertTrue(main.isFinishing());

        ForceUpdateActivity screen = Robolectric.buildActivity(ForceUpdateActivity.class, update).setup().get();
        // The update button must open the store page for this app's package.
        screen.findViewById(R.id.update_button).performClick();
        assertEquals("market://details?id=com.mibero.apps.discovery",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void bottomBarOpensProfileDashboardAndRating() {
        MainActivity main = openMain("parent@school.example", "parent123");
        BottomNavigationView navigation = main.findViewById(R.id.navigation);

        navigation.setSelectedItemId(R.id.profile);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.profile), title(main));
        // Opening the profile tab also stores 20 under ON_FEATURE.
        assertEquals(20, prefs().getInt("ON_FEATURE", -1));

        navigation.setSelectedItemId(R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        // Going home brings back the dashboard and hides the toolbar.
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof DashboardFragment);

        navigation.setSelectedItemId(R.id.rate_us);
        // The rate-us item opens a dialog instead of switching fragments.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = openMain("parent@school.example", "parent123");

        // The first back press only shows the tap-to-close snackbar.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.tap_to_close),
                ((TextView) main.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertFalse(main.isFinishing());

        // Advancing the clock by 2000 ms closes the window opened by the first press. The next
        // press therefore counts as a first press again, and only the press after it finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void uncaughtExceptionOpensTheCrashReportWhichRestartsTheApp() {
        MainActivity main = openMain("parent@school.example", "parent123");
        // This security manager turns System.exit into a SecurityException, so the JVM running the
        // tests survives the handler. checkPermission allows everything else, including setting
        // the manager back to null.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            // The handler the app installed as the default is called directly, with a fresh
            // exception.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
            fail("the process should end");
        } catch (SecurityException processEnded) {
            // as the handler ends the process
        } finally {
            // Removing the manager in finally keeps later tests from having their exits blocked.
            System.setSecurityManager(null);
        }
        // Before ending the process, the handler must start the crash report screen.
        Intent crash = shadowOf(main).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), crash.getComponent().getClassName());

        CrashReportActivity report = Robolectric.buildActivity(CrashReportActivity.class, crash).setup().get();
        // The restart button on the report must lead back to the splash screen.
        report.findViewById(R.id.restart_button).performClick();
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }
}
