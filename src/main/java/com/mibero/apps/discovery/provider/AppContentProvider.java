/*
 * Serves alert, notice, message, gallery, notes and class-notes rows from the SQLite database
 * opened through AppDBHelper to callers going through a ContentResolver. Each operation first
 * turns the incoming URI into an integer code with match_uri, which compares the whole URI string
 * with the contract's URI builders, and then switches on that code. query applies a fixed filter
 * and order per table and fills them from the caller's selectionArgs. bulkInsert writes batches
 * inside one transaction, mostly through compiled insert-or-replace statements fed by the bind*
 * helpers. The helper is created in onCreate, which the platform runs before the other methods,
 * and is held in a static field.
 */
package com.mibero.apps.discovery.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mibero.apps.discovery.database.AppDBHelper;
import com.mibero.apps.discovery.database.AppDatabaseContract;

public class AppContentProvider extends ContentProvider {

    /**
     * Codes returned by match_uri and switched on by every operation: the hundreds digit picks the
     * table, x00 is the list URI and x01 the single-item URI; 102 selects one student's alerts.
     */
    private static final int ALERTS = 100;
    private static final int ALERT = 101;
    private static final int STUDENT_ALERT = 102;
    private static final int NOTICES = 200;
    private static final int NOTICE = 201;
    private static final int MESSAGES =300;
    private static final int MESSAGE =301;
    private static final int GALLERYS =400;
    private static final int GALLERY =401;
    private static final int NOTES =500;
    private static final int NOTE =501;
    private static final int CLASS_NOTES =600;
    private static final int CLASS_NOTE =601;

    /**
     * Fixed WHERE templates used by query in place of the caller's selection; each ? is filled by
     * position from the caller's selectionArgs, so this one needs three values: the student id,
     * then two publish_status values.
     */
    private static final String ALERTS_BY_STUDENT_ID = "student_id = ? and publish_status in ( ? ,? )";
    /**
     * Needs two selectionArgs, both publish_status values; for example args {"a","b"} keep rows
     * whose status is a or b.
     */
    private static final String PUBLISHED_NOTICES = "publish_status in ( ? ,? )";
    /**
     * Needs three selectionArgs: the student id followed by two message_state values.
     */
    private static final String MESSAGES_BY_STUDENT_ID = "student_id = ?  and message_state in ( ? ,? )";
    /**
     * Needs exactly two selectionArgs, the school id and one gallery_state value, because
     * gallery_state is compared with = rather than IN.
     */
    private static final String GALLERY_BY_SCHOOL_ID = "school_id = ?  and gallery_state = ? ";
    /**
     * Both notes templates take three selectionArgs: the student id, then two state values for
     * their own state column.
     */
    private static final String NOTES_BY_STUDENT_ID = "student_id = ? and notes_state in ( ? ,? )";
    private static final String CLASS_NOTES_BY_STUDENT_ID = "student_id = ?  and class_notes_state in ( ? ,? )";

    /**
     * Built for each provider instance when it is constructed; the operations below dispatch
     * through match_uri.
     */
    private UriMatcher mUriMatcher = buildUriMatcher();
    /**
     * Static, so every instance of this provider in the process shares the helper, and each run of
     * onCreate replaces it.
     */
    private static AppDBHelper mOpenHelper;
    /**
     * The ids are cast to INTEGER so they sort by number and not as text: as text "9" sorts above
     * "10", but after the cast id 10 comes first in this descending order. Rows are grouped by
     * publish_status first.
     */
    String NOTICES_DESC_ORD = "publish_status DESC , CAST (notice_id AS INTEGER) DESC ";
    String ALERT_DESC_ORD = "publish_status DESC ,  CAST (alert_id AS INTEGER) DESC ";
    /**
     * creation_time is cast as well, so newer numeric timestamps come first even if the digit
     * counts differ.
     */
    String MESSAGES_DESC_ORD = " CAST (creation_time AS INTEGER) DESC ";
    String GALLERY_DESC_ORD = " CAST (gallery_id AS INTEGER) DESC ";
    String NOTES_DESC_ORD = " CAST (creation_time AS INTEGER) DESC ";
    String CLASS_NOTES_DESC_ORD = " CAST (creation_time AS INTEGER) DESC ";

    @Override
    public boolean onCreate() {
        // Every later query, delete, update and bulkInsert reaches the database through this
        // helper.
        mOpenHelper = new AppDBHelper(getContext());
        return false;
    }

    /**
     * The full content URI string of each table is used as the authority argument, with the path
     * after it giving the code.
     */
    static  UriMatcher buildUriMatcher() {

        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority_alert = AppDatabaseContract.AlertTable.ALERT_CONTENT_URI.toString();
        final String authority_notices = AppDatabaseContract.NoticesTable.NOTICES_CONTENT_URI.toString();
        final String authority_messages = AppDatabaseContract.MessageTable.MESSAGE_CONTENT_URI.toString();
        final String authority_gallery = AppDatabaseContract.GalleryTable.GALLERY_CONTENT_URI.toString();
        final String authority_notes = AppDatabaseContract.NotesTable.NOTES_CONTENT_URI.toString();
        final String authority_class_notes = AppDatabaseContract.ClassNotesTable.CLASS_NOTES_CONTENT_URI.toString();


        // The three alert paths give all alerts, a single alert and the per-student alert list.
        matcher.addURI(authority_alert, "all", ALERTS);
        matcher.addURI(authority_alert, "alert", ALERT);
        matcher.addURI(authority_alert, "alerts/student", STUDENT_ALERT);

        matcher.addURI(authority_notices,"all",NOTICES);
        // A null path registers the bare notices URI itself as the single-notice code.
        matcher.addURI(authority_notices,null,NOTICE);

        matcher.addURI(authority_messages,null,MESSAGE);
        matcher.addURI(authority_messages,"messages",MESSAGES);

        matcher.addURI(authority_gallery,null,GALLERY);
        matcher.addURI(authority_notes,"note",NOTE);
        matcher.addURI(authority_notes,"notes",NOTES);
        matcher.addURI(authority_class_notes,"class_note",CLASS_NOTE);
        matcher.addURI(authority_class_notes,"notes",CLASS_NOTES);

        return matcher;
    }

    // Matches the full URI string against the contract's URI builders.
    private int match_uri(Uri uri)
    {
        // Matching is by exact string equality, so a URI with an appended id segment, query
        // parameters or any other difference from a builder's output matches nothing and gets -1.
        // The first equal builder in this chain wins.
        String link = uri.toString();


        if (link.contentEquals(AppDatabaseContract.AlertTable.buildAlertURIForAll().toString())) {
            return ALERTS;
        } else if (link.contentEquals(AppDatabaseContract.AlertTable.buildAlertURI().toString())) {
            return ALERT;
        }else if (link.contentEquals(AppDatabaseContract.AlertTable.buildAlertURIForStudent().toString())) {
            return STUDENT_ALERT;
        }else if (link.contentEquals(AppDatabaseContract.NoticesTable.buildNoticesURIForAll().toString())) {
            return NOTICES;
        }else if (link.contentEquals(AppDatabaseContract.NoticesTable.buildNoticesURI().toString())) {
            return NOTICE;
        }else if (link.contentEquals(AppDatabaseContract.MessageTable.buildMessageURIForAll().toString())) {
            return MESSAGES;
        }else if (link.contentEquals(AppDatabaseContract.MessageTable.buildMessageURI().toString())) {
            return MESSAGE;
        }else if (link.contentEquals(AppDatabaseContract.GalleryTable.buildGalleryURIForAll().toString())) {
            return GALLERYS;
        }else if (link.contentEquals(AppDatabaseContract.GalleryTable.buildGalleryURI().toString())) {
            return GALLERY;
        }else if (link.contentEquals(AppDatabaseContract.NotesTable.buildNotesURIForAll().toString())) {
            return NOTES;
        }else if (link.contentEquals(AppDatabaseContract.NotesTable.buildNotesURI().toString())) {
            return NOTE;
        }else if (link.contentEquals(AppDatabaseContract.ClassNotesTable.buildClassNotesURIForAll().toString())) {
            return CLASS_NOTES;
        }else if (link.contentEquals(AppDatabaseContract.ClassNotesTable.buildClassNotesURI().toString())) {
            return CLASS_NOTE;
        }

        // -1 is not a case in any switch below, so query, getType, delete and update throw on it,
        // and bulkInsert logs and returns 0.
        return -1;
    }



    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {


        Cursor retCursor;

        // Only STUDENT_ALERT, ALERTS and the five list codes are readable; the single-item codes
        // fall to the default branch and throw.
        switch (match_uri(uri)) {
            case STUDENT_ALERT:
            {

                // The caller's selection and sortOrder are ignored here; only selectionArgs are
                // used, filling the student-and-status template, and rows come back in
                // ALERT_DESC_ORD.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        AppDatabaseContract.ALERTS_TABLE,
                        projection,
                        ALERTS_BY_STUDENT_ID,
                        selectionArgs,
                        null,
                        null,
                        ALERT_DESC_ORD
                );
                break;
            }

            case ALERTS: {

                // The only branch with no filter: every alert row is returned, the caller's
                // selection and selectionArgs are not used, and the caller's sortOrder is passed
                // through unchanged.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        AppDatabaseContract.ALERTS_TABLE,
                        projection,
                        null,
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            }

            case NOTICES:
            {
                // Returns notices with either of the two requested statuses across all students,
                // ordered by status and then numeric notice id, newest first.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        AppDatabaseContract.NOTICE_TABLE,
                        projection,
                        PUBLISHED_NOTICES,
                        selectionArgs,
                        null,
                        null,
                        NOTICES_DESC_ORD
                );
                break;
            }
            case MESSAGES:
            {
                // Message threads for one student in two states, newest creation_time first.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        AppDatabaseContract.MESSAGE_TABLE,
                        projection,
                        MESSAGES_BY_STUDENT_ID,
                        selectionArgs,
                        null,
                        null,
                        MESSAGES_DESC_ORD
                );
                break;
            }
            case GALLERYS:
            {
                // Gallery rows for one school in one state, highest numeric gallery_id first.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        AppDatabaseContract.GALLERY_TABLE,
                        projection,
                        GALLERY_BY_SCHOOL_ID,
                        selectionArgs,
                        null,
                        null,
                        GALLERY_DESC_ORD
                );
                break;
            }
            case NOTES:
            {
                // Notes and class notes use the same shape of filter against different tables and
                // state columns, newest creation_time first.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        AppDatabaseContract.NOTES_TABLE,
                        projection,
                        NOTES_BY_STUDENT_ID,
                        selectionArgs,
                        null,
                        null,
                        NOTES_DESC_ORD
                );
                break;
            }
            case CLASS_NOTES:
            {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        AppDatabaseContract.CLASS_NOTES_TABLE,
                        projection,
                        CLASS_NOTES_BY_STUDENT_ID,
                        selectionArgs,
                        null,
                        null,
                        CLASS_NOTES_DESC_ORD
                );
                break;
            }

            default:
                // Reached for -1 and for any matched code without a query case, such as ALERT or
                // NOTICE.
                throw new UnsupportedOperationException("Unknown Uri" + uri);
        }

        // Registers the cursor for change notifications on the query URI, so observers of this URI
        // learn of the notifyChange calls that delete and bulkInsert make after writing.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }


    @Nullable
    @Override
    public String getType(Uri uri) {

        // Like the other operations this matches the URI with match_uri; a URI with no case below
        // reaches the default branch and throws.
        switch (match_uri(uri)) {

            // ALERT, MESSAGE and MESSAGES are recognised by match_uri but have no case here, so
            // their type requests throw. Singular and plural codes of the same table share one
            // content type.
            case ALERTS:
                return AppDatabaseContract.AlertTable.CONTENT_TYPE;
            case STUDENT_ALERT:
                return AppDatabaseContract.AlertTable.CONTENT_ALERT_STUDENT_TYPE;
            case NOTICE:
            case NOTICES:
                return AppDatabaseContract.NoticesTable.CONTENT_TYPE;
            case GALLERY:
            case GALLERYS:
                return AppDatabaseContract.GalleryTable.CONTENT_TYPE;
            case NOTE:
            case NOTES:
                return AppDatabaseContract.NotesTable.CONTENT_TYPE;
            case CLASS_NOTE:
            case CLASS_NOTES:
                return AppDatabaseContract.ClassNotesTable.CONTENT_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri :" + uri);
        }

    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {

        // Nothing is written and null is returned; rows reach the tables only through bulkInsert.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Each case runs a single delete with the caller's selection on the matched table;
        // singular and plural codes behave identically apart from the URI they notify. With a null
        // selection, SQLiteDatabase.delete removes every row of that table.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rowsDeleted;

        switch (match_uri(uri)) {

            case ALERT:
                // endTransaction in the finally block commits only if setTransactionSuccessful was
                // reached; if the delete throws, the transaction rolls back and the exception goes
                // on to the caller.
                db.beginTransaction();
                try {

                    rowsDeleted = db.delete(AppDatabaseContract.ALERTS_TABLE, selection, selectionArgs);
                    db.setTransactionSuccessful();

                } finally {
                    db.endTransaction();
                }

                // Notification is sent after the transaction ends, so observers requerying see the
                // committed state.
                getContext().getContentResolver().notifyChange(uri, null);

                break;

            case ALERTS:
                db.beginTransaction();
                try {

                    rowsDeleted = db.delete(AppDatabaseContract.ALERTS_TABLE, selection, selectionArgs);
                    db.setTransactionSuccessful();

                } finally {
                    db.endTransaction();
                }

                getContext().getContentResolver().notifyChange(uri, null);

                break;

            case NOTICE:
                db.beginTransaction();
                try {

                    rowsDeleted = db.delete(AppDatabaseContract.NOTICE_TABLE, selection, selectionArgs);
                    db.setTransactionSuccessful();

                } finally {
                    db.endTransaction();
                }

                getContext().getContentResolver().notifyChange(uri, null);

                break;

            case NOTICES:
                db.beginTransaction();
                try {

                    rowsDeleted = db.delete(AppDatabaseContract.NOTICE_TABLE, selection, selectionArgs);
                    db.setTransactionSuccessful();

                } finally {
                    db.endTransaction();
                }

                getContext().getContentResolver().notifyChange(uri, null);

                break;
            // Only the single-message code is deletable; MESSAGES and STUDENT_ALERT reach the
            // default branch and throw.
            case MESSAGE:
                db.beginTransaction();
                try {

                    rowsDeleted = db.delete(AppDatabaseContract.MESSAGE_TABLE, selection, selectionArgs);
                    db.setTransactionSuccessful();

                } finally {
                    db.endTransaction();
                }

                getContext().getContentResolver().notifyChange(uri, null);

                break;
            case GALLERY:
                db.beginTransaction();
                try {

                    rowsDeleted = db.delete(AppDatabaseContract.GALLERY_TABLE, selection, selectionArgs);
                    db.setTransactionSuccessful();

                } finally {
                    db.endTransaction();
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case GALLERYS:
                db.beginTransaction();
                try {

                    rowsDeleted = db.delete(AppDatabaseContract.GALLERY_TABLE, selection, selectionArgs);
                    db.setTransactionSuccessful();

                } finally {
                    db.endTransaction();
                }

                getContext().getContentResolver().notifyChange(uri, null);

                break;
            case NOTE:
                db.beginTransaction();
                try {

                    rowsDeleted = db.delete(AppDatabaseContract.NOTES_TABLE, selection, selectionArgs);
                    db.setTransactionSuccessful();

                } finally {
                    db.endTransaction();
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case NOTES:
                db.beginTransaction();
                try {

                    rowsDeleted = db.delete(AppDatabaseContract.NOTES_TABLE, selection, selectionArgs);
                    db.setTransactionSuccessful();

                } finally {
                    db.endTransaction();
                }

                getContext().getContentResolver().notifyChange(uri, null);

                break;
            case CLASS_NOTE:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete(AppDatabaseContract.CLASS_NOTES_TABLE, selection, selectionArgs);
                    db.setTransactionSuccessful();

                } finally {
                    db.endTransaction();
                }

                getContext().getContentResolver().notifyChange(uri, null);

                break;
            case CLASS_NOTES:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete(AppDatabaseContract.CLASS_NOTES_TABLE, selection, selectionArgs);
                    db.setTransactionSuccessful();

                } finally {
                    db.endTransaction();
                }

                getContext().getContentResolver().notifyChange(uri, null);

                break;
            default:
                // Unlike query and getType, unknown URIs here raise IllegalArgumentException.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // Each branch is one update with the caller's values and selection, outside any explicit
        // transaction. Singular and plural codes for notes and class notes behave the same.
        // ALERTS, STUDENT_ALERT, NOTICES, MESSAGES and GALLERYS are not handled and throw.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rowsUpdated;

        switch (match_uri(uri)) {

            case ALERT:
                rowsUpdated = db.update(AppDatabaseContract.ALERTS_TABLE, contentValues, selection, selectionArgs);
                break;

            case NOTICE:
                rowsUpdated = db.update(AppDatabaseContract.NOTICE_TABLE, contentValues, selection, selectionArgs);
                break;

            case MESSAGE:
                rowsUpdated = db.update(AppDatabaseContract.MESSAGE_TABLE, contentValues, selection, selectionArgs);
                break;

            case GALLERY:
                rowsUpdated = db.update(AppDatabaseContract.GALLERY_TABLE, contentValues, selection, selectionArgs);
                break;

            case NOTE:
                rowsUpdated = db.update(AppDatabaseContract.NOTES_TABLE, contentValues, selection, selectionArgs);
                break;
            case NOTES:
                rowsUpdated = db.update(AppDatabaseContract.NOTES_TABLE, contentValues, selection, selectionArgs);
                break;

            case CLASS_NOTE:
                rowsUpdated = db.update(AppDatabaseContract.CLASS_NOTES_TABLE, contentValues, selection, selectionArgs);
                break;
            case CLASS_NOTES:
                rowsUpdated = db.update(AppDatabaseContract.CLASS_NOTES_TABLE, contentValues, selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return rowsUpdated;
    }


    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // One writable handle serves the whole batch, and each branch wraps every row in one
        // transaction, so a batch is committed all at once or not at all.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The ALERTS branch counts the rows it inserts; every other branch counts its rows once
        // they are committed. The no-match default returns 0.
        int numInserted = 0;
        switch (match_uri(uri)) {
            case ALERTS:

                db.beginTransaction();
                try {

                    // With CONFLICT_IGNORE, a row that violates a constraint is skipped without
                    // aborting the loop, and insertWithOnConflict returns -1 for it.
                    for (ContentValues value : values) {
                        long _id = db.insertWithOnConflict(AppDatabaseContract.ALERTS_TABLE, null, value, SQLiteDatabase.CONFLICT_IGNORE);
                        // Only rows that were actually inserted are counted: for 5 values of which
                        // 2 conflict with existing rows, the method returns 3.
                        if (_id != -1) {
                            numInserted++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // Sent whether or not any row was inserted.
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case STUDENT_ALERT: {
                // keeps the stored is_read flag when the same alert version is replaced
                SQLiteStatement stmt = db
                        .compileStatement(AppDatabaseContract.ALERT_INSERT_OR_REPLACE_QUERY);
                // The statement is compiled once before the loop and rebound for each row;
                // clearBindings stops values from the previous row carrying over.
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        stmt.clearBindings();
                        // The bind helper's array order must follow the placeholder order of the
                        // compiled statement, since every argument is bound by position as a
                        // string.
                        stmt.bindAllArgsAsStrings(bindAlertObject(value));
                        stmt.executeInsert();
                    }
                    db.setTransactionSuccessful();
                    // Set only after every row succeeded, so the count is all-or-nothing: a batch
                    // of 10 returns 10, and a failure at any row leaves it at 0.
                    numInserted = values.length;
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    // The compiled statement is released on both paths, after the transaction has
                    // ended.
                    stmt.close();
                }

                // Notifies even when the batch was rolled back, so observers may requery and find
                // nothing new.
                getContext().getContentResolver().notifyChange(uri, null);


                break;
            }

            // Notice batches follow the same compile, bind, execute and commit steps, with rows
            // mapped by bindNoticeObject.
            case NOTICES: {
                SQLiteStatement stmt = db
                        .compileStatement(AppDatabaseContract.NOTICE_INSERT_OR_REPLACE_QUERY);
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        stmt.clearBindings();
                        stmt.bindAllArgsAsStrings(bindNoticeObject(value));
                        stmt.executeInsert();
                    }
                    db.setTransactionSuccessful();
                    numInserted = values.length;
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    stmt.close();
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;


            }

            // Message batches use bindMessageObject, whose array repeats thread_id at both ends to
            // fill two placeholders.
            case MESSAGES: {
                SQLiteStatement stmt = db
                        .compileStatement(AppDatabaseContract.MESSAGES_INSERT_OR_REPLACE_QUERY);
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {

                        stmt.clearBindings();
                        stmt.bindAllArgsAsStrings(bindMessageObject(value));
                        stmt.executeInsert();

                    }
                    db.setTransactionSuccessful();
                    numInserted = values.length;
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    stmt.close();
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;


            }

            // Gallery batches use bindGalleryObject with its seven values.
            case GALLERYS: {
                SQLiteStatement stmt = db
                        .compileStatement(AppDatabaseContract.GALLERY_INSERT_OR_REPLACE_QUERY);
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {

                        stmt.clearBindings();

                        stmt.bindAllArgsAsStrings(bindGalleryObject(value));
                        stmt.executeInsert();

                    }
                    db.setTransactionSuccessful();
                    numInserted = values.length;
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    stmt.close();
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;


            }
            // Notes and class notes batches differ only in the statement, the bind helper and the
            // state column they carry.
            case NOTES: {
                SQLiteStatement stmt = db
                        .compileStatement(AppDatabaseContract.NOTES_INSERT_OR_REPLACE_QUERY);
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {

                        stmt.clearBindings();

                        stmt.bindAllArgsAsStrings(bindNotesObject(value));
                        stmt.executeInsert();

                    }
                    db.setTransactionSuccessful();
                    numInserted = values.length;
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    stmt.close();
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;


            }
            case CLASS_NOTES: {
                SQLiteStatement stmt = db
                        .compileStatement(AppDatabaseContract.CLASS_NOTES_INSERT_OR_REPLACE_QUERY);
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {

                        stmt.clearBindings();

                        stmt.bindAllArgsAsStrings(bindClassNotesObject(value));
                        stmt.executeInsert();

                    }
                    db.setTransactionSuccessful();
                    numInserted = values.length;
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    stmt.close();
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;


            }
            default:{
                // Logs instead of throwing, unlike the other operations, and sends no
                // notification.
                Log.e(AppContentProvider.class.getName(),"No URI match bulk insert");
            }

        }
        return numInserted;
    }

    /**
     * Builds the nine positional arguments for the notes statement. Each value is cast to String,
     * so a key stored with a non-String value throws ClassCastException, and a missing key yields
     * null in that slot.
     */
    private String[] bindNotesObject(ContentValues noti_map) {
        String[] dataArray =
                {
                        (String) noti_map.get("discussion_id"),
                        (String) noti_map.get("discussion_title"),
                        (String) noti_map.get("school_id"),
                        (String) noti_map.get("Creator"),
                        (String) noti_map.get("created_by"),
                        (String) noti_map.get("creation_time"),
                        (String) noti_map.get("assigned_to"),
                        (String) noti_map.get("notes_state"),
                        (String) noti_map.get("student_id")

                };
        return dataArray;
    }

    /**
     * Same layout as bindNotesObject, except that slot 7 carries class_notes_state in place of
     * notes_state.
     */
    private String[] bindClassNotesObject(ContentValues noti_map) {
        String[] dataArray =
                {
                        (String) noti_map.get("discussion_id"),
                        (String) noti_map.get("discussion_title"),
                        (String) noti_map.get("school_id"),
                        (String) noti_map.get("Creator"),
                        (String) noti_map.get("created_by"),
                        (String) noti_map.get("creation_time"),
                        (String) noti_map.get("assigned_to"),
                        (String) noti_map.get("class_notes_state"),
                        (String) noti_map.get("student_id")

                };
        return dataArray;
    }

    /**
     * Seven positional arguments for the gallery statement, taken in this fixed order whatever the
     * order of the map.
     */
    private String[] bindGalleryObject(ContentValues noti_map) {
        String[] dataArray =
                {
                        (String) noti_map.get("gallery_id"),
                        (String) noti_map.get("gallery_title"),
                        (String) noti_map.get("school_id"),
                        (String) noti_map.get("Creator"),
                        (String) noti_map.get("creation_time"),
                        (String) noti_map.get("thumb_image"),
                        (String) noti_map.get("gallery_state")

                };
        return dataArray;
    }


    /**
     * Sixteen arguments; thread_id is read twice, at the first and last positions, so the
     * statement receives it for two placeholders.
     */
    private String[] bindMessageObject(ContentValues noti_map) {
        String[] dataArray =
                {
                        (String) noti_map.get("thread_id"),
                        (String) noti_map.get("school_id"),
                        (String) noti_map.get("class_id"),
                        (String) noti_map.get("creation_time"),
                        (String) noti_map.get("Latest_Message_ID"),
                        (String) noti_map.get("parent_id"),
                        (String) noti_map.get("latest_message_from"),
                        (String) noti_map.get("Display_Name_OLD"),
                        (String) noti_map.get("latest_message_from_OLD"),
                        (String) noti_map.get("message_subject"),
                        (String) noti_map.get("message_body"),
                        (String) noti_map.get("message_id"),
                        (String) noti_map.get("subject"),
                        (String) noti_map.get("student_id"),
                        (String) noti_map.get("message_state"),
                        (String) noti_map.get("thread_id")

                };
        return dataArray;
    }

    private String[] bindNoticeObject(ContentValues noti_map) {
        // The array length comes from the map size plus 2, so writing indexes 0 to 12 needs at
        // least 11 entries: 11 entries give 13 slots, exactly filled. A larger map leaves the
        // trailing slots null.
        String[] dataArray = new String[noti_map.size()+2];
        dataArray[0] = (String) noti_map.get("notice_id");
        dataArray[1] = (String) noti_map.get("notice_title");
        dataArray[2] = (String) noti_map.get("notice_body");
        dataArray[3] = (String) noti_map.get("Created_By");
        dataArray[4] = (String) noti_map.get("created_by_id");
        dataArray[5] = (String) noti_map.get("start_date");
        dataArray[6] = (String) noti_map.get("end_date");
        dataArray[7] =  (String) noti_map.get("creation_time");
        dataArray[8] =  (String) noti_map.get("image_path");
        dataArray[9] = (String) noti_map.get("publish_status");
        dataArray[10] = (String) noti_map.get("last_update_date");
        // notice_id and last_update_date are bound a second time here, filling two later
        // placeholders of the notice statement.
        dataArray[11] = (String) noti_map.get("notice_id");
        dataArray[12] = (String) noti_map.get("last_update_date");

        return dataArray;
    }
    private String[] bindAlertObject(ContentValues noti_map) {
        // Length is the map size plus 3; indexes 0 to 16 need at least 14 entries, and 14 entries
        // give exactly 17 slots.
        String[] dataArray = new String[noti_map.size()+3];
        dataArray[0] = (String) noti_map.get("alert_id");
        dataArray[1] = (String) noti_map.get("alert_title");
        dataArray[2] = (String) noti_map.get("alert_body");
        dataArray[3] = (String) noti_map.get("created_by");
        dataArray[4] = (String) noti_map.get("start_date");
        dataArray[5] = (String) noti_map.get("end_date");
        dataArray[6] = (String) noti_map.get("assigned_to");
        dataArray[7] =  (String) noti_map.get("creation_time");
        dataArray[8] = (String) noti_map.get("first_name");
        dataArray[9] = (String) noti_map.get("last_name");
        dataArray[10] = (String) noti_map.get("image_path");
        dataArray[11] = (String) noti_map.get("publish_status");
        dataArray[12] = (String) noti_map.get("last_update_date");
        dataArray[13] = (String) noti_map.get("student_id");
        // alert_id, student_id and last_update_date are bound again in slots 14 to 16, filling
        // later placeholders of the alert statement that compare against the stored row.
        dataArray[14] = (String) noti_map.get("alert_id");
        dataArray[15] = (String) noti_map.get("student_id");
        dataArray[16] = (String) noti_map.get("last_update_date");

        return dataArray;
    }

}
