/*
 * Exercises the app's content provider through a Robolectric ContentResolver by inserting alert
 * and notice rows in bulk, marking some read, and querying them back. Each test first registers
 * the provider under its authority, then writes with bulkInsert, updates the is_read column, and
 * queries with status codes passed as selection arguments. Each row is decoded back into a model
 * object, so ids and read flags are compared in the exact order the cursor yields them. The row
 * builders go through the models' own conversion methods, so the column layout comes from the
 * models and not from the tests.
 */
package com.mibero.apps.discovery.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.mibero.apps.discovery.database.AppDatabaseContract;
import com.mibero.apps.discovery.model.ClassAlerts;
import com.mibero.apps.discovery.model.Notices;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContentProviderTest {

    /**
     * Fills in a fixed last-update value, for tests where it does not matter whether an alert
     * changed.
     */
    private static ContentValues alert(String id, String status, String student) {
        return alert(id, status, student, "2026-12-01");
    }

    /**
     * Only the id, status and last-update value vary between rows. The query filters on status,
     * and the re-fetch test uses the last-update value to tell a changed alert from an unchanged
     * one.
     */
    private static ContentValues alert(String id, String status, String student, String lastUpdate) {
        ClassAlerts alert = new ClassAlerts("Alert " + id, "Body", id, "601", "5A", "2026-12-01 10:00:00",
                "01-12-2026", "31-12-2026", "Rao", "Asha", "", 0, "N", status, lastUpdate);
        ContentValues values = alert.convertAlertToContentValues();
        // The model's conversion does not fill student_id, so it is added by hand; the per-student
        // query filters on it.
        values.put("student_id", student);
        return values;
    }

    @Test
    public void storesAlertsPerStudentAndListsOnlyPublishedOnesNewestFirst() {
        // Without this registration the resolver has no provider for these URIs, so every test
        // repeats it before touching the resolver.
        Robolectric.setupContentProvider(AppContentProvider.class, "com.mibero.apps.discovery");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = AppDatabaseContract.AlertTable.buildAlertURIForStudent();
        // Student 1001 gets rows with statuses P, P, X and E, and student 1002 gets one P row. The
        // query below must therefore drop both the X row and the other student's row.
        resolver.bulkInsert(uri, new ContentValues[]{
                alert("9", "P", "1001"), alert("10", "P", "1001"), alert("11", "X", "1001"),
                alert("12", "E", "1001"), alert("13", "P", "1002")});

        List<String> ids = new ArrayList<>();
        // The selection string is null and the arguments are the student id followed by the
        // accepted statuses, so the provider is expected to build the clause for this URI itself.
        try (Cursor cursor = resolver.query(uri, null, null, new String[]{"1001", "P", "E"}, null)) {
            while (cursor.moveToNext()) {
                ids.add(ClassAlerts.contentValueToObject(cursor).getAlert_id());
            }
        }
        // The whole order is asserted, not just the set: both P rows come before the E row, and
        // alert 10 comes before alert 9.
        assertEquals(List.of("10", "9", "12"), ids);
    }

    @Test
    public void aReadAlertStaysReadWhenFetchedAgainUntilItChanges() {
        Robolectric.setupContentProvider(AppContentProvider.class, "com.mibero.apps.discovery");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = AppDatabaseContract.AlertTable.buildAlertURIForStudent();
        resolver.bulkInsert(uri, new ContentValues[]{alert("9", "P", "1001"), alert("10", "P", "1001")});
        ContentValues read = new ContentValues();
        read.put("is_read", "Y");
        resolver.update(AppDatabaseContract.AlertTable.buildAlertURI(), read, "alert_id = ?", new String[]{"9"});
        resolver.update(AppDatabaseContract.AlertTable.buildAlertURI(), read, "alert_id = ?", new String[]{"10"});

        // Alert 9 comes back identical, while alert 10 comes back with a new last-update value.
        // The helper's rows carry is_read "N", so only alert 10 is expected to lose its read flag.
        resolver.bulkInsert(uri, new ContentValues[]{alert("9", "P", "1001"), alert("10", "P", "1001", "2026-12-05")});

        List<String> states = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, null, null, new String[]{"1001", "P", "E"}, null)) {
            while (cursor.moveToNext()) {
                ClassAlerts alert = ClassAlerts.contentValueToObject(cursor);
                states.add(alert.getAlert_id() + alert.getIsRead());
            }
        }
        // Alert 10 is reset to N because its row changed, and alert 9 keeps the Y set by the
        // update above.
        assertEquals(List.of("10N", "9Y"), states);
    }

    /**
     * Notices carry no student id and are listed for everyone through the for-all URI.
     */
    private static ContentValues notice(String id, String status, String lastUpdate) {
        return new Notices("Notice " + id, "Body", id, "Sunita Menon", "701", "2026-12-01 10:00:00", "01-12-2026",
                "31-12-2026", "", 0, "N", status, lastUpdate).convertNoticesToContentValues();
    }

    @Test
    public void listsPublishedNoticesNewestFirstAndKeepsTheReadOnesReadUntilTheyChange() {
        Robolectric.setupContentProvider(AppContentProvider.class, "com.mibero.apps.discovery");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = AppDatabaseContract.NoticesTable.buildNoticesURIForAll();
        // All three notices share the last-update value "a", and notice 11 has status X.
        resolver.bulkInsert(uri, new ContentValues[]{notice("9", "P", "a"), notice("10", "P", "a"), notice("11", "X", "a")});
        ContentValues read = new ContentValues();
        read.put("is_read", "Y");
        // A null selection marks every stored notice read, including notice 11, which the query
        // never returns.
        resolver.update(AppDatabaseContract.NoticesTable.buildNoticesURI(), read, null, null);

        // Notice 9 is unchanged, notice 10 changes its last-update value to "b", and notice 12 is
        // new with status E.
        resolver.bulkInsert(uri, new ContentValues[]{notice("9", "P", "a"), notice("10", "P", "b"), notice("12", "E", "a")});

        List<String> states = new ArrayList<>();
        // Only statuses are passed here, since the for-all URI takes no student id.
        try (Cursor cursor = resolver.query(uri, null, null, new String[]{"P", "E"}, null)) {
            while (cursor.moveToNext()) {
                Notices notice = Notices.contentValueToObject(cursor);
                states.add(notice.getNotice_id() + notice.getIs_read());
            }
        }
        // Notice 10 is reset, notice 9 stays read, new notice 12 arrives unread, and notice 11 is
        // dropped for its X status.
        assertEquals(List.of("10N", "9Y", "12N"), states);
    }
}
