/*
 * Creates and rebuilds the app's local SQLite database through Android's SQLiteOpenHelper, which
 * calls onCreate when the file has no schema yet and onUpgrade when the stored version is lower
 * than DATABASE_VERSION. Both paths end in createDatabase, which builds six CREATE TABLE
 * statements from the table and column names in AppDatabaseContract and runs them one after
 * another. Upgrading drops all six tables first, so every cached row is lost and the schema comes
 * back empty. Each table ends with a UNIQUE clause using ON CONFLICT REPLACE, so writing a row
 * whose key already exists swaps out the old row instead of failing.
 */
package com.mibero.apps.discovery.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDBHelper extends SQLiteOpenHelper {

    /**
     * File name inside the app's private databases directory. Changing it makes the helper open a
     * new, empty file and leaves the old one on disk.
     */
    public static final String DATABASE_NAME = "classgaf_discovery.db";

    /**
     * Raising this value makes the helper call onUpgrade on devices holding a lower version, which
     * here drops and recreates every table. A value lower than the installed one leads to
     * onDowngrade, which this class does not override and whose default throws.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Only stores the name and version: the file is opened, and onCreate or onUpgrade run, on the
     * first getReadableDatabase or getWritableDatabase call. The null argument selects the default
     * cursor factory.
     */
    public AppDBHelper(Context applicationContext) {
        super(applicationContext, DATABASE_NAME, null,
                DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        createDatabase(db);

    }

    /**
     * Builds all six statements before running any, then executes them in a fixed order. The
     * tables have no foreign keys, so the order only decides which statement fails first. execSQL
     * throws SQLException on an invalid statement, and since SQLiteOpenHelper runs onCreate and
     * onUpgrade inside a transaction, a failure leaves none of the tables behind.
     */
    private void createDatabase(SQLiteDatabase db) {
        String SQL_ALERT_TABLE = createAlertTable();
        String SQL_NOTICE_TABLE = createNoticeTable();
        String SQL_MESSAGE_TABLE = createMessageTable();
        String SQL_GALLERY_TABLE = createGalleryTable();
        String SQL_NOTES_TABLE = createNotesTable();
        String SQL_CLASS_NOTES_TABLE = createClassNotesTable();

        db.execSQL(SQL_ALERT_TABLE);
        db.execSQL(SQL_NOTICE_TABLE);
        db.execSQL(SQL_MESSAGE_TABLE);
        db.execSQL(SQL_GALLERY_TABLE);
        db.execSQL(SQL_NOTES_TABLE);
        db.execSQL(SQL_CLASS_NOTES_TABLE);
    }


    /**
     * Ignores oldVersion and newVersion: an upgrade from any older version drops the same six
     * tables and rebuilds them. Moving from version 2 to 3, for example, empties alerts, notices,
     * messages, gallery, notes and class notes alike. IF EXISTS stops a drop from failing when an
     * older schema never had that table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int
            newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + AppDatabaseContract.ALERTS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + AppDatabaseContract.MESSAGE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + AppDatabaseContract.NOTICE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + AppDatabaseContract.GALLERY_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + AppDatabaseContract.NOTES_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + AppDatabaseContract.CLASS_NOTES_TABLE);

        // Has to follow the drops, because the CREATE TABLE statements lack IF NOT EXISTS and
        // would throw on a table that is still present.
        createDatabase(db);

    }

    /**
     * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, unlike the other five tables, so SQLite
     * may reuse the rowid of a deleted row. The unique key is the pair (alert_id, student_id): one
     * alert sent to two students keeps two rows, while a second write for the same pair deletes
     * the old row and inserts the new one. is_read falls back to 'N' when an insert leaves it out.
     */
    private String createAlertTable() {
        return "CREATE TABLE " + AppDatabaseContract.ALERTS_TABLE
                + " ("
                + AppDatabaseContract.AlertTable._ID
                + " INTEGER PRIMARY KEY"
                + " , "
                + AppDatabaseContract.AlertTable.ALERT_TITLE + " TEXT NOT NULL"
                + ","
                + AppDatabaseContract.AlertTable.ALERT_BODY + " TEXT "
                + ","
                + AppDatabaseContract.AlertTable.CREATED_BY + " TEXT "
                + ","
                + AppDatabaseContract.AlertTable.ASSIGNED_TO + " TEXT "
                + ","
                + AppDatabaseContract.AlertTable.CREATION_TIME + " TEXT NOT NULL"
                + ","
                + AppDatabaseContract.AlertTable.START_DATE + " TEXT NOT NULL "
                + ","
                + AppDatabaseContract.AlertTable.END_DATE + " TEXT NOT NULL"
                + ","
                + AppDatabaseContract.AlertTable.FIRST_NAME + " TEXT "
                + ","
                + AppDatabaseContract.AlertTable.LAST_NAME + " TEXT "
                + ","
                + AppDatabaseContract.AlertTable.IMAGE_PATH + " TEXT "
                + ","
                + AppDatabaseContract.AlertTable.IS_READ + " TEXT  DEFAULT 'N'"
                + ", "
                + AppDatabaseContract.AlertTable.PUBLISH_STATUS + " TEXT NOT NULL"
                + ","
                + AppDatabaseContract.AlertTable.LAST_UPDATED_DATE + " TEXT NOT NULL"
                + ","
                + AppDatabaseContract.AlertTable.ALERT_ID + " TEXT NOT NULL"
                + ","
                + AppDatabaseContract.AlertTable.STUDENT_ID + " TEXT NOT NULL"
                + ","
                + " UNIQUE (" + AppDatabaseContract.AlertTable.ALERT_ID + ","
                + AppDatabaseContract.AlertTable.STUDENT_ID
                + ") ON CONFLICT REPLACE );";
    }
    /**
     * Unique on discussion_id alone, so a note arriving again for a different student replaces the
     * earlier row rather than adding a second one. Every data column is NOT NULL without a
     * default, so even under INSERT OR REPLACE a null value aborts the insert.
     */
    private String createClassNotesTable() {
        return "CREATE TABLE " + AppDatabaseContract.CLASS_NOTES_TABLE
                + " ("
                + AppDatabaseContract.ClassNotesTable._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AppDatabaseContract.ClassNotesTable.DISC_ID + " TEXT NOT NULL"
                + ","

                + AppDatabaseContract.ClassNotesTable.DISC_TITTLE
                + " TEXT NOT NULL"
                + ", "


                + AppDatabaseContract.ClassNotesTable.SCHOOL_ID
                + " TEXT NOT NULL"
                + ", "

                + AppDatabaseContract.ClassNotesTable.CREATOR
                + " TEXT NOT NULL"
                + ", "

                + AppDatabaseContract.ClassNotesTable.CREATED_BY
                + " TEXT NOT NULL"
                + ", "

                + AppDatabaseContract.ClassNotesTable.CREATION_TIME
                + " TEXT NOT NULL"
                + ", "

                + AppDatabaseContract.ClassNotesTable.ASSIGN_TO
                + " TEXT NOT NULL"
                + ", "


                + AppDatabaseContract.ClassNotesTable.CLASS_NOTES_STATE
                + " TEXT NOT NULL"
                + ", "

                + AppDatabaseContract.ClassNotesTable.STUDENT_ID
                + " TEXT NOT NULL"
                + ", "

                + " UNIQUE (" + AppDatabaseContract.ClassNotesTable.DISC_ID + ") ON CONFLICT REPLACE );";
    }
    /**
     * Rows are keyed by gallery_id. All six other data columns, thumb_image among them, are NOT
     * NULL, so a gallery row cannot be stored without a value for each.
     */
    private String createGalleryTable() {
        return "CREATE TABLE " + AppDatabaseContract.GALLERY_TABLE
                + " ("
                + AppDatabaseContract.GalleryTable._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AppDatabaseContract.GalleryTable.GALLERY_ID + " TEXT NOT NULL"
                + ","

                + AppDatabaseContract.GalleryTable.GALLERY_TITLE
                + " TEXT NOT NULL"
                + ", "


                + AppDatabaseContract.GalleryTable.SCHOOL_ID
                + " TEXT NOT NULL"
                + ", "

                + AppDatabaseContract.GalleryTable.CREATOR
                + " TEXT NOT NULL"
                + ", "


                + AppDatabaseContract.GalleryTable.CREATION_TIME
                + " TEXT NOT NULL"
                + ", "

                + AppDatabaseContract.GalleryTable.THUMB_IMAGE
                + " TEXT NOT NULL"
                + ", "


                + AppDatabaseContract.GalleryTable.GALLERY_STATE
                + " TEXT NOT NULL"
                + ", "


                + " UNIQUE (" + AppDatabaseContract.GalleryTable.GALLERY_ID + ") ON CONFLICT REPLACE );";
    }

    /**
     * One row per thread: UNIQUE(thread_id) ON CONFLICT REPLACE means a new write for an existing
     * thread replaces the whole row, so the row always holds the values written last. Only
     * thread_id and message_state are NOT NULL; the other fourteen data columns accept null.
     */
    private String createMessageTable() {
        return "CREATE TABLE " + AppDatabaseContract.MESSAGE_TABLE
                + " ("
                + AppDatabaseContract.MessageTable._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AppDatabaseContract.MessageTable.SCHOOL_ID
                + " TEXT "
                + ","
                + AppDatabaseContract.MessageTable.CLASS_ID
                + " TEXT "
                + ","
                + AppDatabaseContract.MessageTable.PARENT_ID
                + " TEXT "
                + ","
                + AppDatabaseContract.MessageTable.LATEST_MSG_FROM
                + " TEXT "
                + ","
                + AppDatabaseContract.MessageTable.LATEST_MSG_ID + " TEXT "
                + ","
                + AppDatabaseContract.MessageTable.DISPLAY_NAME_OLD + " TEXT "
                + ","
                + AppDatabaseContract.MessageTable.LATEST_MSG_FROM_OLD
                + " TEXT "
                + ","
                + AppDatabaseContract.MessageTable.MSG_SUBJECT + " TEXT "
                + ","
                + AppDatabaseContract.MessageTable.MSG_BODY + " TEXT "
                + ","
                + AppDatabaseContract.MessageTable.CREATION_TIME + " TEXT "
                + ","
                + AppDatabaseContract.MessageTable.MSG_ID + " TEXT "
                + ","
                + AppDatabaseContract.MessageTable.SUBJECT + " TEXT "
                + ","
                + AppDatabaseContract.MessageTable.STUDENT_ID + " TEXT "
                + " "
                + ","
                + AppDatabaseContract.MessageTable.LAST_MSG_ID + " TEXT  "
                + ","
                + AppDatabaseContract.MessageTable.THREAD_ID + " TEXT NOT NULL"
                + " ,"
                + AppDatabaseContract.MessageTable.MSG_STATE + " TEXT NOT NULL"
                + " , UNIQUE (" + AppDatabaseContract.MessageTable.THREAD_ID + ") " + " ON CONFLICT REPLACE );";
    }

    /**
     * Same shape as the class notes table apart from the state column, notes_state, which sits
     * after student_id. Column order here does not affect inserts, since the insert statement
     * names its columns. A repeated discussion_id replaces the earlier row.
     */
    private String createNotesTable() {
        return "CREATE TABLE " + AppDatabaseContract.NOTES_TABLE
                + " ("
                + AppDatabaseContract.NotesTable._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AppDatabaseContract.NotesTable.DISC_ID + " TEXT NOT NULL"
                + ","

                + AppDatabaseContract.NotesTable.DISC_TITTLE
                + " TEXT NOT NULL"
                + ", "


                + AppDatabaseContract.NotesTable.SCHOOL_ID
                + " TEXT NOT NULL"
                + ", "

                + AppDatabaseContract.NotesTable.CREATOR
                + " TEXT NOT NULL"
                + ", "

                + AppDatabaseContract.NotesTable.CREATED_BY
                + " TEXT NOT NULL"
                + ", "


                + AppDatabaseContract.NotesTable.CREATION_TIME
                + " TEXT NOT NULL"
                + ", "

                + AppDatabaseContract.NotesTable.ASSIGN_TO
                + " TEXT NOT NULL"
                + ", "

                + AppDatabaseContract.NotesTable.STUDENT_ID
                + " TEXT NOT NULL"
                + ", "

                + AppDatabaseContract.NotesTable.NOTES_STATE
                + " TEXT NOT NULL"
                + ", "


                + " UNIQUE (" + AppDatabaseContract.NotesTable.DISC_ID + ") ON CONFLICT REPLACE );";
    }

    /**
     * Unlike alerts, uniqueness rests on notice_id alone with no student column, so each notice is
     * stored once. start_date and end_date may be null here, whereas the alert table requires
     * both, and is_read defaults to 'N'.
     */
    private String createNoticeTable() {
        return "CREATE TABLE " + AppDatabaseContract.NOTICE_TABLE
                + " ("
                + AppDatabaseContract.NoticesTable._ID
                + " INTEGER PRIMARY KEY"
                + " AUTOINCREMENT"
                + ", "
                + AppDatabaseContract.NoticesTable.NOTICE_TITLE + " TEXT NOT NULL"
                + ","
                + AppDatabaseContract.NoticesTable.NOTICE_BODY + " TEXT "
                + ","
                + AppDatabaseContract.NoticesTable.CREATED_BY + " TEXT "
                + ","
                + AppDatabaseContract.NoticesTable.CREATED_BY_ID + " TEXT "
                + ","
                + AppDatabaseContract.NoticesTable.CREATION_TIME + " TEXT NOT NULL"
                + ","
                + AppDatabaseContract.NoticesTable.START_DATE + " TEXT "
                + ","
                + AppDatabaseContract.NoticesTable.END_DATE + " TEXT "
                + ","
                + AppDatabaseContract.NoticesTable.IMAGE_PATH + " TEXT "
                + ","
                + AppDatabaseContract.NoticesTable.IS_READ + " TEXT  DEFAULT 'N'"
                + ", "
                + AppDatabaseContract.NoticesTable.PUBLISH_STATUS + " TEXT NOT NULL"
                + ","
                + AppDatabaseContract.NoticesTable.LAST_UPDATED_DATE + " TEXT NOT NULL"
                + ","
                + AppDatabaseContract.NoticesTable.NOTICE_ID + " TEXT NOT NULL"
                + ","
                + " UNIQUE (" + AppDatabaseContract.NoticesTable.NOTICE_ID
                + ") ON CONFLICT REPLACE );";
    }

}
