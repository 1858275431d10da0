/*
 * Checks how the app handles push messages and device registration against the portal server
 * shared by the test class. push builds the messaging-event intent with title, message and
 * studentId extras and runs it through AppMessagingService. pushInTheBackground first empties the
 * running-process list, so the same push posts a notification; the tests open that notification's
 * saved intent on MainActivity. device() finds the portal's "devices" row holding this install's
 * current token. Every test logs in first, because what a push does depends on the signed-in user
 * and the children the portal returns for them.
 */
package com.mibero.apps.discovery.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.ui.activity.LogoutActivity;
import com.mibero.apps.discovery.ui.activity.MainActivity;

import java.util.Arrays;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends PortalTest {

    /** Delivers a data message to the app's messaging service, as Firebase does. */
    private static void push(String title, String message, String studentId) {
        Intent data = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", title).putExtra("message", message).putExtra("studentId", studentId);
        // Creating the service and then calling startCommand (flags 0, start id 1) hands it the
        // intent the way a started-service call does.
        Robolectric.buildService(AppMessagingService.class, data).create().startCommand(0, 1);
    }

    @Test
    public void pushWhileTheAppIsOpenShowsASnackbar() throws Exception {
        MainActivity main = openMain("parent@school.example", "parent123");

        push("Notices", "School closed on Monday", "1001");
        // The snackbar is posted to the main looper, so it appears only after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();

        // The text comes from the title, not the message body: a "Notices" push gives "School
        // published new Notices".
        assertEquals("School published new Notices", snackbar(main));
    }

    /** Pushes while the app is in the background; returns the notification it posts. */
    private static Notification pushInTheBackground(String title, String message, String studentId) {
        Context app = RuntimeEnvironment.getApplication();
        // With no running processes listed, the app has no foreground process, which sends the
        // push down the notification path.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());

        push(title, message, studentId);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification posted; if the push posted none, get(0) throws and the test
        // fails.
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void pushInTheBackgroundPostsANotificationThatOpensItsFeatureForItsChild() throws Exception {
        openMain("parent@school.example", "parent123");
        Notification notification = pushInTheBackground("Alerts", "Meera's class trip is on Friday", "1002");
        assertEquals("Meera's class trip is on Friday", shadowOf(notification).getContentText());
        // The saved intent inside the PendingIntent is what a tap on the notification would
        // deliver.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();

        assertEquals("Alerts", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        // The pushed child is saved to preferences asynchronously, hence the wait. The portal is
        // then queried to confirm the app also made that child the selected student on the server.
        waitFor(() -> "1002".equals(prefs().getString("EXTRA_STUDENT_ID", null)));
        JSONObject children = new JSONObject(new ServiceHandler().makeServiceCall(Config.GET_CHILD_NAME, 1));
        assertEquals("1002", children.getJSONArray("selectedStudentId").getString(0));
    }

    @Test
    public void aNotificationTappedWhileTheAppRunsOpensItsFeatureForItsChildWithoutWaitingForThePortal() {
        ActivityController<MainActivity> app =
                Robolectric.buildActivity(MainActivity.class, logIn("parent@school.example", "parent123")).setup();
        Spinner children = app.get().findViewById(R.id.spinner_nav);
        // Waits until the portal's children have filled the spinner and the first one is selected,
        // so a later change can only come from the tap.
        waitFor(() -> "Ravi".equals(children.getSelectedItem()));
        Intent tap = shadowOf(pushInTheBackground("Alerts", "Science fair", "1002").contentIntent).getSavedIntent();

        synchronized (portal) { // a slow network: the portal answers no call while the test holds it
            app.newIntent(tap);
            assertEquals("Alerts", ((TextView) app.get().findViewById(R.id.toolbar_title)).getText().toString());
        }
        // Once the portal is released, the delayed replies arrive, and the saved student id and
        // the spinner switch to the pushed child.
        waitFor(() -> "1002".equals(prefs().getString("EXTRA_STUDENT_ID", null)));
        assertEquals("Meera", children.getSelectedItem());
    }

    @Test
    public void eachLoginRegistersTheTokenSoATeachersAlertReachesTheParent() throws Exception {
        openMain("parent@school.example", "parent123");
        // Logging in registers this token with the portal, finishing LogoutActivity removes that
        // row again, and the second login must register it anew.
        waitFor(() -> device() != null);
        waitFor(Robolectric.buildActivity(LogoutActivity.class).setup().get()::isFinishing);
        assertNull(device());
        MainActivity main = openMain("parent@school.example", "parent123");
        waitFor(() -> device() != null);

        logIn("teacher@school.example", "teacher123"); // on another device
        ServiceHandler teacher = new ServiceHandler();
        String id = new JSONObject(teacher.makeServiceCall(Config.CREATE_ALERT, 2, Arrays.<NameValuePair>asList(
                new BasicNameValuePair("DropSenderName", "5A"), new BasicNameValuePair("AlertTitle", "Sports day"),
                new BasicNameValuePair("Content", "Wear white."), new BasicNameValuePair("FromDate", "01-01-2027"),
                new BasicNameValuePair("ToDate", "02-01-2027")))).getString("id");
        teacher.makeServiceCall(Config.GCM_CALL, 2, Arrays.<NameValuePair>asList(
                new BasicNameValuePair("CreationType", "Alerts"), new BasicNameValuePair("id", id)));
        // Of the messages the portal recorded for the alert, only those addressed to this
        // install's token are delivered. The snackbar therefore appears only if the parent's
        // registration made it one of the alert's recipients.
        for (JsonElement sent : portal.table("pushes")) {
            JsonObject data = sent.getAsJsonObject();
            if (AppInstanceIdService.getToken().equals(data.get("registerId").getAsString())) {
                push(data.get("title").getAsString(), data.get("message").getAsString(), data.get("studentId").getAsString());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("School published new Alerts", snackbar(main));
    }

    @Test
    public void tokenRefreshRegistersTheDeviceForTheLoggedInUser() {
        openMain("parent@school.example", "parent123");

        // The instance-id event runs the service's token-refresh handling while the parent is
        // logged in.
        Robolectric.buildService(AppInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);

        waitFor(() -> device() != null);
        // "501" is the user id of this parent in the portal's seed data.
        assertEquals("501", device().get("userId").getAsString());
    }

    /**
     * Scans the table in order and returns the first matching row, or null when no row carries the
     * token.
     */
    private static JsonObject device() {
        for (JsonElement row : portal.table("devices")) {
            if (AppInstanceIdService.getToken().equals(row.getAsJsonObject().get("registerId").getAsString())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }
}
