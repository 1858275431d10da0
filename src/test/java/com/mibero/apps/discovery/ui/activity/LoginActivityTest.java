/*
 * Checks the login screen against the portal for a correct password, a wrong or blank one, and a
 * portal that cannot be reached. logIn is expected to return the intent the login screen started,
 * or null when it stays on the login screen. Each case then inspects the latest toast and the
 * shared preferences. A successful login must store the credentials, the user and school details
 * and the feature list, and it must set Config.loggin.
 */
package com.mibero.apps.discovery.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends PortalTest {

    @Test
    public void rightPasswordStoresTheUserAndOpensTheMainScreen() {
        // A successful login hands over to MainActivity and leaves the user's data in the
        // preferences.
        Intent next = logIn("parent@school.example", "parent123");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences stored = prefs();
        assertEquals("parent@school.example", stored.getString("email", null));
        assertEquals("parent123", stored.getString("password", null));
        assertEquals("501", stored.getString("user_id", null));
        assertEquals("P", stored.getString("usertype", null));
        assertEquals("1001", stored.getString("EXTRA_STUDENT_ID", null));
        assertEquals("12", stored.getString("EXTRA_SCHOOL_ID", null));
        assertEquals("Green Valley School", stored.getString("schoolName", null));
        assertFalse(stored.getString("username", "").isEmpty());
        assertTrue(stored.getBoolean("loggedin", false));
        // The feature list is stored as JSON text, and this checks for the entry granting
        // privilege V on Result.
        assertTrue(stored.getString("FeatureList", "").contains("{\"feature\":\"Result\",\"privilege\":\"V\"}"));
        assertTrue(Config.loggin);
    }

    @Test
    public void wrongPasswordAndEmptyFieldAreRefused() {
        // A wrong password is refused with the login-failed message.
        assertNull(logIn("parent@school.example", "parent124"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_failed),
                ShadowToast.getTextOfLatestToast());

        // A password of only spaces counts as empty and gets its own message, different from the
        // wrong-password one.
        assertNull(logIn("parent@school.example", "  "));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_empty),
                ShadowToast.getTextOfLatestToast());
        // Neither refusal may leave a stored username behind.
        assertFalse(prefs().contains("username"));
    }

    @Test
    public void unreachablePortalIsReported() throws IOException {
        // The current proxy port is kept so it can be restored after the test.
        String portalPort = System.getProperty("https.proxyPort");
        // Binding port 0 gets a free port from the system. Closing the socket at the end of this
        // block leaves nothing listening there, so connections through that proxy port are
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            assertNull(logIn("parent@school.example", "parent123"));
        } finally {
            // Restoring the port in finally lets later tests reach the portal even when the
            // assertion fails.
            System.setProperty("https.proxyPort", portalPort);
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.something_went_wrong),
                ShadowToast.getTextOfLatestToast());
        // A network failure must not leave partial login data either.
        assertFalse(prefs().contains("username"));
    }
}
