/*
 * Tests the class-alert feature across parent, teacher and admin logins against one shared portal
 * store. Parents and teachers see their classes' alerts, and the admin sees none. Tapping an alert
 * opens its details and marks it read. Attachments open in a web view or an image preview, a
 * teacher deletes an alert by swiping its row, and a teacher publishes a new alert with an image
 * or a document. Rows are found by title through titles and row, so positions shifted by other
 * tests' alerts do not matter. Reloads are detected by comparing the adapter's cursor before and
 * after an action.
 */
package com.mibero.apps.discovery.ui.fragments;

import static com.mibero.apps.discovery.ui.fragments.NotesFragmentTest.assertAsksForWordOrPdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonElement;
import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.ViewPagerAdapter;
import com.mibero.apps.discovery.constant.AppConstants;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.ui.activity.ClassAlertDetailsActivity;
import com.mibero.apps.discovery.ui.activity.CreateAlertActivity;
import com.mibero.apps.discovery.ui.activity.GalleryFullScreenPreviewActivity;
import com.mibero.apps.discovery.ui.activity.MainActivity;
import com.mibero.apps.discovery.ui.activity.WebViewActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** Tests of one class share the portal's store: each changes only alerts that the others do not look at. */
@Config(qualifiers = "h1000dp")
public class ClassAlertFragmentTest extends PortalTest {

    /** Opens Alerts from the dashboard and waits for the fetched alerts. */
    private static ListView openAlerts(MainActivity main) {
        openTile(main, "Alerts");
        return alerts(main);
    }

    /** The Alerts list on the main screen, once its alerts are fetched. */
    private static ListView alerts(MainActivity main) {
        ListView list = main.findViewById(R.id.classAlertList);
        // The wait ends on either a laid-out row or a visible empty-state view, so it also
        // finishes for an account whose list stays empty, as the admin's does.
        waitFor(() -> list.getChildCount() > 0 || main.findViewById(R.id.no_alerts).getVisibility() == View.VISIBLE);
        return list;
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Only children that are currently laid out are read, so rows scrolled out of view are
        // missing; the class's h1000dp qualifier gives a tall screen so that more rows are laid
        // out at once.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    static View row(ListView list, String title) {
        // A title shown twice resolves to its first row, and a missing title gives null, which the
        // deletion tests wait for.
        int at = titles(list).indexOf(title);
        return at < 0 ? null : list.getChildAt(at);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Whether the row shows its item as unread: its title bold and in the dark primary colour. */
    static boolean bold(ListView list, String title) {
        TextView shown = row(list, title).findViewById(R.id.title);
        // Both the bold style and the colorPrimaryDark colour are required, and a null typeface
        // counts as not unread.
        return shown.getTypeface() != null && shown.getTypeface().getStyle() == Typeface.BOLD
                && shown.getCurrentTextColor() == ContextCompat.getColor(shown.getContext(), R.color.colorPrimaryDark);
    }

    /** Waits until the list shows a new cursor of its loader. */
    static void waitForReload(ListView list, Cursor shown) {
        // A reload shows up as the adapter holding a different cursor object from the one captured
        // before the action, and idling afterwards lets the list rebind its rows.
        waitFor(() -> ((CursorAdapter) list.getAdapter()).getCursor() != shown);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Cursor shown(ListView list) {
        return ((CursorAdapter) list.getAdapter()).getCursor();
    }

    /** Taps the alert's row and opens the details screen it starts. */
    private static ClassAlertDetailsActivity open(MainActivity main, ListView list, String title) {
        row(list, title).findViewById(R.id.row).performClick();
        // The row click only records a start request; building that intent's activity with setup
        // runs create, start and resume so its views are filled.
        return Robolectric.buildActivity(ClassAlertDetailsActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void everyoneSeesTheAlertsOfTheirClassesNewestFirstActiveOrExpired() {
        MainActivity main = openMain("parent@school.example", "parent123");
        ListView list = openAlerts(main);

        List<String> titles = titles(list); // alerts that other tests add or delete are newer
        assertFalse(titles.contains("Science project")); // class 6B's
        // Only the last three titles are compared: these seeded alerts sit at the tail of the
        // newest-first order, after anything other tests add.
        assertEquals(Arrays.asList("Unit test syllabus", "Sports day practice", "Uniform check"),
                titles.subList(titles.size() - 3, titles.size()));
        View expired = row(list, "Uniform check");
        assertEquals("Expired", text(expired, R.id.status));
        // An expired alert gets a red background on its status layout, read back here as a
        // ColorDrawable.
        assertEquals(ContextCompat.getColor(main, R.color.red),
                ((ColorDrawable) expired.findViewById(R.id.statusLayout).getBackground()).getColor());
        assertEquals("Active", text(row(list, "Sports day practice"), R.id.status));
        assertEquals("Vikram Nair", text(expired, R.id.created_by));
        // The parent still shows Uniform check as unread, while the teacher below sees it in the
        // normal style, so the unread look depends on the account.
        assertTrue(bold(list, "Uniform check"));
        assertEquals(View.VISIBLE, row(list, "Sports day practice").findViewById(R.id.attachedFile).getVisibility());

        ListView teachers = alerts(openMain("teacher@school.example", "teacher123")); // opens on Alerts, the last feature shown
        // The teacher's row shows the class, 6B, in the created-by field, where the parent's rows
        // show a person's name.
        assertEquals("6B", text(row(teachers, "Science project"), R.id.created_by));
        assertFalse(bold(teachers, "Uniform check"));

        MainActivity admin = openMain("admin@school.example", "admin123");
        // The admin account gets no alerts at all, so the count is 0 and the empty-state view is
        // shown.
        assertEquals(0, alerts(admin).getCount());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.no_alerts).getVisibility());
    }

    @Test
    public void aTappedAlertShowsItsDetailsAndStaysReadAfterARefresh() throws Exception {
        MainActivity main = openMain("parent@school.example", "parent123");
        ListView list = openAlerts(main);
        assertTrue(bold(list, "Sports day practice"));
        // The cursor is captured before the tap so that the wait below can tell when the list has
        // reloaded with the read state.
        Cursor unread = shown(list);
        ClassAlertDetailsActivity details = open(main, list, "Sports day practice");

        assertEquals("Details", ((Toolbar) details.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Sports day practice", text(details, R.id.title));
        assertEquals("Practice after school this week.", text(details, R.id.subtitle));
        assertEquals("Vikram Nair", text(details, R.id.created_by));
        assertEquals("2026-12-01 09:00:00", text(details, R.id.created_on));
        // Opening the details marks the alert read, but the title only loses its unread style
        // after the list reloads.
        waitForReload(list, unread);
        assertFalse(bold(list, "Sports day practice"));

        Cursor read = shown(list);
        // A pull to refresh fetches the alerts again; the opened alert must stay read, and the
        // untouched Uniform check must stay unread.
        pull(main.findViewById(R.id.swipeContainer));
        waitForReload(list, read);
        assertFalse(bold(list, "Sports day practice"));
        assertTrue(bold(list, "Uniform check"));
    }

    @Test
    public void anAlertWithNoEndDateShowsNoStatusInARecycledRow() throws Exception {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        ListView list = openAlerts(main);
        // A ServiceHandler made in the test posts to the portal outside the screen, so the list
        // learns of the new alert only after a pull to refresh.
        ServiceHandler portalSide = new ServiceHandler();
        String id = new JSONObject(portalSide.makeServiceCall(com.mibero.apps.discovery.config.Config.CREATE_ALERT, 2,
                Arrays.<NameValuePair>asList(new BasicNameValuePair("DropSenderName", "5A"),
                        new BasicNameValuePair("AlertTitle", "Library week"), new BasicNameValuePair("Content", "Return your books."),
                        new BasicNameValuePair("FromDate", "01-01-2027"), new BasicNameValuePair("ToDate", "")))) // no end date
                .getString("id");
        Cursor shown = shown(list);
        pull(main.findViewById(R.id.swipeContainer));
        waitForReload(list, shown);

        View row = row(list, "Library week");
        // An alert with no end date gets an empty status and no background, even in a row view
        // recycled from one that had them.
        assertEquals("", text(row, R.id.status));
        assertNull(row.findViewById(R.id.statusLayout).getBackground());
        portalSide.makeServiceCall(com.mibero.apps.discovery.config.Config.DELETE_ALERT, 2,
                Arrays.<NameValuePair>asList(new BasicNameValuePair("AlertId", id))); // out of the other tests' lists
    }

    @Test
    public void anAttachedDocumentOpensInTheWebViewAndAnImageInThePreview() {
        MainActivity main = openMain("parent@school.example", "parent123");
        ListView list = openAlerts(main);

        ClassAlertDetailsActivity document = open(main, list, "Unit test syllabus");
        document.findViewById(R.id.attachDownloadBtn).performClick();
        Intent web = shadowOf(document).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // A document opens in the web view through the embedded viewer: GOOGLE_EMBEDDED_URL is
        // prefixed to the attachment's full portal address and passed as urlToLoad.
        assertEquals(AppConstants.GOOGLE_EMBEDDED_URL + "https://www.school-portal.example/attachments/alerts/12/syllabus.pdf",
                web.getStringExtra("urlToLoad"));

        ClassAlertDetailsActivity image = open(main, list, "Sports day practice");
        image.findViewById(R.id.attachDownloadBtn).performClick();
        // An image attachment starts the full-screen preview instead, and the first page of its
        // pager carries the image address under IMAGE_PATH.
        GalleryFullScreenPreviewActivity preview = Robolectric.buildActivity(GalleryFullScreenPreviewActivity.class,
                shadowOf(image).getNextStartedActivity()).setup().get();
        android.support.v4.view.ViewPager pager = preview.findViewById(R.id.product_slider);
        assertEquals("https://www.school-portal.example/attachments/alerts/12/banner.png",
                ((ViewPagerAdapter) pager.getAdapter()).getItem(0).getArguments().getString("IMAGE_PATH"));
        // The portal must also hold the file at that path.
        assertNotNull(portal.attachment("/attachments/alerts/12/banner.png"));
    }

    @Test
    public void aTeacherSwipesAwayTheirAlertAndItLeavesTheParentsListToo() throws Exception {
        MainActivity parent = openMain("parent@school.example", "parent123");
        ListView parentList = openAlerts(parent);
        assertNotNull(row(parentList, "Bus route change"));

        MainActivity teacher = openMain("teacher@school.example", "teacher123"); // opens on Alerts
        ListView list = alerts(teacher);
        SwipeLayout swipe = row(list, "Bus route change").findViewById(R.id.swipe);
        assertTrue(swipe.isSwipeEnabled());
        // The teacher's row must allow swiping, and opening it without animation exposes the
        // delete button for the click.
        swipe.open(false);
        swipe.findViewById(R.id.delete).performClick();
        // The snackbar is looked up by the support design library's id, polled until it exists,
        // and only then is its text checked.
        waitFor(() -> teacher.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Alert deleted", text(teacher, android.support.design.R.id.snackbar_text));
        waitFor(() -> row(list, "Bus route change") == null);

        // Logging in as the parent again comes before the pull, so the refetch runs for the
        // parent's account.
        logIn("parent@school.example", "parent123");
        pull(parent.findViewById(R.id.swipeContainer));
        waitFor(() -> row(parentList, "Bus route change") == null);
    }

    @Test
    public void aTeacherPublishesAnAlertWithAnImageForAClassAndItsParentsSeeIt() throws Exception {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        openAlerts(main);
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add, 0));
        CreateAlertActivity create = Robolectric.buildActivity(CreateAlertActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner classes = create.findViewById(R.id.spinner);
        // The class spinner fills in asynchronously, and its placeholder entry being selected
        // shows that the classes have loaded.
        waitFor(() -> "Select a class".equals(classes.getSelectedItem()));

        create.findViewById(R.id.button_publish).performClick();
        // Publishing with every field empty is refused with this toast.
        assertEquals("Please enter all values", ShadowToast.getTextOfLatestToast());
        classes.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // 5A
        ((EditText) create.findViewById(R.id.alertTitle)).setText("Field trip");
        ((EditText) create.findViewById(R.id.alertDescription)).setText("Bring a water bottle.");
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -1);
        // A to-date of yesterday is rejected: the field is left as a single space and a toast
        // ending in "date is invalid" appears. Adding 8 days to that day, -1 + 8 = 7, then gives a
        // valid date one week ahead.
        pickDate(create, R.id.alertToDate, date);
        assertEquals(" ", ((EditText) create.findViewById(R.id.alertToDate)).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("date is invalid"));
        date.add(Calendar.DAY_OF_MONTH, 8);
        pickDate(create, R.id.alertToDate, date);

        // The document picker's request must ask for Word or PDF files; the alert is then given an
        // image instead.
        assertAsksForWordOrPdf(documentPicker(create, R.id.pickFile));
        pickImage(create, R.id.pickFile);
        create.findViewById(R.id.button_publish).performClick();
        // The wait ends once the create screen has asked to start another activity, which follows
        // the publish.
        waitWithClock(() -> shadowOf(create).peekNextStartedActivity() != null);

        // The stored image_path is the name the server gave the file; it must keep the .png
        // extension, and the portal must hold the file under the alerts attachment folder.
        String file = stored("alerts", "alert_title", "Field trip", "image_path");
        assertTrue(file.endsWith(".png"));
        assertNotNull(portal.attachment("/attachments/alerts/12/" + file));
        ListView list = alerts(openMain("parent@school.example", "parent123")); // opens on Alerts
        // The attachment indicator on the parent's row ties the uploaded image to the new alert.
        assertEquals(View.VISIBLE, row(list, "Field trip").findViewById(R.id.attachedFile).getVisibility());
    }

    @Test
    public void aDocumentWithDotsInItsNameOpensAndItsAlertStaysDeletedWhenTheTeacherGoesHomeMeanwhile() throws Exception {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        openAlerts(main);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add, 0);
        CreateAlertActivity create = Robolectric.buildActivity(CreateAlertActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner classes = create.findViewById(R.id.spinner);
        waitFor(() -> "Select a class".equals(classes.getSelectedItem()));
        classes.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // 5A
        ((EditText) create.findViewById(R.id.alertTitle)).setText("Term plan");
        ((EditText) create.findViewById(R.id.alertDescription)).setText("The plan of term 2.");
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 7);
        pickDate(create, R.id.alertToDate, date);
        // Storage access is granted before the document result arrives, so this flow has no
        // permission request step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(create).receiveResult(documentPicker(create, R.id.pickFile), Activity.RESULT_OK, new Intent()
                .setData(Uri.fromFile(NotesFragmentTest.file("term.2.plan.pdf", "%PDF-1.4 plan".getBytes()))));
        create.findViewById(R.id.button_publish).performClick();
        waitWithClock(() -> shadowOf(create).peekNextStartedActivity() != null);

        MainActivity teacher = openMain("teacher@school.example", "teacher123"); // opens on Alerts
        ListView list = alerts(teacher);
        waitFor(() -> row(list, "Term plan") != null);
        ClassAlertDetailsActivity details = open(teacher, list, "Term plan");
        details.findViewById(R.id.attachDownloadBtn).performClick();
        // The dots inside the name must survive the upload, so the URL ends in term.2.plan.pdf.
        assertEquals(AppConstants.GOOGLE_EMBEDDED_URL + "https://www.school-portal.example/attachments/alerts/12/term.2.plan.pdf",
                shadowOf(details).getNextStartedActivity().getStringExtra("urlToLoad"));

        SwipeLayout swipe = row(list, "Term plan").findViewById(R.id.swipe);
        swipe.open(false);
        swipe.findViewById(R.id.delete).performClick();
        // Going home right after the delete tap and reopening Alerts checks that the deletion
        // still reaches the portal.
        NotesFragmentTest.goHome(teacher);
        openTile(teacher, "Alerts");
        waitFor(() -> row(alerts(teacher), "Term plan") == null);
    }

    /** A value of the row of the portal's table whose title is the given one; null if there is none. */
    static String stored(String table, String titleKey, String title, String key) {
        // Rows are scanned in store order, and the first one whose title matches supplies the
        // value, returned as a string.
        for (JsonElement row : portal.table(table)) {
            if (title.equals(row.getAsJsonObject().get(titleKey).getAsString())) {
                return row.getAsJsonObject().get(key).getAsString();
            }
        }
        return null;
    }

    /** Taps the date field and sets the date in the picker it opens. */
    static void pickDate(Activity screen, int field, Calendar date) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are already 0-based, unlike the LocalDate variant in
        // AttendanceTeacherFragTest, so they pass straight to updateDate.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the attach button, chooses "Upload Document" and returns the picker request it starts. */
    static Intent documentPicker(Activity screen, int button) {
        screen.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Taps the attach button, chooses "Upload Image" and hands the screen the picker's result, a new picture file;
     * then grants the storage access that the first pick asks for.
     */
    static void pickImage(Activity screen, int button) throws IOException {
        screen.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        File picture = new File(screen.getCacheDir(), "picked.png");
        // A PNG from the portal's test resources is copied into the cache so the screen reads real
        // image bytes; REPLACE_EXISTING lets later picks reuse the same name.
        Files.copy(PortalServer.class.getResourceAsStream("/portal/images/banner.png"), picture.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The picked image makes the screen start a runtime permission request. Nothing answers it
        // in the test, so both storage permissions are granted and the granted result is handed to
        // the screen directly.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        screen.onRequestPermissionsResult(112, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }
}
