/*
 * Walks the app's entry flow under Robolectric and prints the visible, non-editable text of each
 * screen it reaches. start() builds the splash screen, runs the main looper's clock so that
 * delayed work posted by the splash can run, and opens the login screen from the intent the splash
 * started. It then logs in through PortalTest.logIn and opens the main screen only when the login
 * started an activity. collect walks a view tree depth-first, and show prints what it gathered
 * under the activity's class name.
 */
package com.mibero.apps.discovery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mibero.apps.discovery.ui.activity.LoginActivity;
import com.mibero.apps.discovery.ui.activity.MainActivity;
import com.mibero.apps.discovery.ui.activity.SplashScreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): Robolectric is the host. Starts the portal stand-in, launches the app from its splash
 * screen, logs in with -Dlogin / -Dpassword (a seed parent by default) and prints what each screen shows.
 * Its name keeps it out of the test run.
 */
public class StartExample extends PortalTest {

    /**
     * Skips an invisible or gone view together with its whole subtree. Leaves out EditTexts and
     * empty texts. For example, a visible "Login" label followed by a "Sign in" button adds "
     * [Login] [Sign in]".
     */
    private static void collect(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
            shown.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    private static void show(Activity screen) {
        StringBuilder shown = new StringBuilder();
        // Starting at the decor view also takes in views that sit outside the activity's content
        // layout.
        collect(screen.getWindow().getDecorView(), shown);
        System.out.println(screen.getClass().getSimpleName() + ":" + shown);
    }

    @Test
    public void start() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        show(splash);
        // Only work the splash posted with a delay of at most 500 ms runs here; later work would
        // leave next without an intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        show(Robolectric.buildActivity(LoginActivity.class, next).setup().get());

        Intent afterLogin = logIn(System.getProperty("login", "parent@school.example"),
                System.getProperty("password", "parent123"));
        // A null intent means the login wait ended on a toast rather than on the login screen
        // finishing, so the toast tells why.
        if (afterLogin == null) {
            System.out.println("Login refused: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        show(Robolectric.buildActivity(MainActivity.class, afterLogin).setup().get());
    }
}
