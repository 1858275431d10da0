package com.mibero.apps.discovery.database;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines table and column names for the application database.
 */
public class AppDatabaseContract {

    /**
     * These names are also used by AppDBHelper's CREATE and DROP statements, so each table is
     * addressed by the same string everywhere.
     */
    public static final String ALERTS_TABLE = "alerts_table";
    public static final String NOTICE_TABLE = "notice_table";
    public static final String MESSAGE_TABLE = "message_table";
    public static final String GALLERY_TABLE = "gallery_table";
    public static final String NOTES_TABLE = "notes_table";
    public static final String CLASS_NOTES_TABLE = "class_notes_table";


    /**
     * Takes 17 bound values: 14 for the columns from alert_id to student_id in the listed order,
     * then alert_id, student_id and last_update_date again for the subquery. The subquery runs
     * before REPLACE deletes the old row, so it still sees the stored is_read. It finds a row only
     * when the stored last_update_date equals the new one. Example: a stored alert whose is_read
     * is something other than N keeps that value when re-sent with the same date, while a changed
     * date, or a first write, yields no row and COALESCE sets N.
     */
    public static final String ALERT_INSERT_OR_REPLACE_QUERY =
            "INSERT OR REPLACE INTO " + ALERTS_TABLE + " ( "
                    + AlertTable.ALERT_ID + ","
                    + AlertTable.ALERT_TITLE + "," + AlertTable.ALERT_BODY
                    + " ," + AlertTable.CREATED_BY + ","
                    + AlertTable.START_DATE + ","
                    + AlertTable.END_DATE + " , "
                    + AlertTable.ASSIGNED_TO + ","
                    + AlertTable.CREATION_TIME + " , "
                    + AlertTable.FIRST_NAME + " ," + AlertTable.LAST_NAME +
                    " ," + AlertTable.IMAGE_PATH + " ,"
                    + AlertTable.PUBLISH_STATUS + " , "
                    + AlertTable.LAST_UPDATED_DATE + " ,"
                    + AlertTable.STUDENT_ID + "," + AlertTable.IS_READ
                    + ") VALUES "
                    + "(?, ?, ?, ?, ?,? ,? ,? ,? ,? ,? "
                    + ",? ,? ,? "
                    + ",COALESCE((SELECT " + AlertTable.IS_READ + " FROM "
                    + ALERTS_TABLE + " WHERE " + AlertTable.ALERT_ID
                    + " = ? "
                    + " and " + AlertTable.STUDENT_ID
                    + " = ? and " + AlertTable.LAST_UPDATED_DATE + " = ?),\"N\") )";

    /**
     * Takes 13 bound values: 11 for notice_id through last_update_date, then notice_id and
     * last_update_date again. As with alerts, is_read survives a rewrite only when the stored
     * last_update_date matches the new one; otherwise the subquery returns nothing and the value
     * becomes N.
     */
    public static final String NOTICE_INSERT_OR_REPLACE_QUERY =
            "INSERT OR REPLACE INTO " + NOTICE_TABLE + " ( "
                    + NoticesTable.NOTICE_ID + ","
                    + NoticesTable.NOTICE_TITLE + "," + NoticesTable.NOTICE_BODY
                    + " ," + NoticesTable.CREATED_BY + ","
                    + NoticesTable.CREATED_BY_ID + ","
                    + NoticesTable.START_DATE + ","
                    + NoticesTable.END_DATE + " , "
                    + NoticesTable.CREATION_TIME + " , "
                    + NoticesTable.IMAGE_PATH + " ,"
                    + NoticesTable.PUBLISH_STATUS + " , "
                    + NoticesTable.LAST_UPDATED_DATE + " ,"
                    + NoticesTable.IS_READ
                    + ") VALUES "
                    + "(?, ?, ?, ?, ?,? ,?,? ,? ,? ,? ,"
                    + "COALESCE((SELECT " + NoticesTable.IS_READ + " FROM "
                    + NOTICE_TABLE + " WHERE " + NoticesTable.NOTICE_ID
                    + " = ? and " + NoticesTable.LAST_UPDATED_DATE + " = ?),\"N\") )";


    /**
     * Takes 16 bound values: 15 for thread_id through message_state, then thread_id again. The
     * subquery keys only on thread_id, so last_seen_msg_id is copied from the old row on every
     * rewrite of a thread, whatever else changed, and is N only for a thread not yet stored. For
     * example, thread T holding last_seen_msg_id M keeps M after a write that brings a newer
     * Latest_Message_ID.
     */
    public static final String MESSAGES_INSERT_OR_REPLACE_QUERY =
            "INSERT OR REPLACE INTO " + MESSAGE_TABLE + " ( "
                    + MessageTable.THREAD_ID + "," + MessageTable.SCHOOL_ID + ","
                    + MessageTable.CLASS_ID + " ," + MessageTable.CREATION_TIME
                    + ","
                    + MessageTable.LATEST_MSG_ID + "," + MessageTable.PARENT_ID + ","
                    + MessageTable.LATEST_MSG_FROM + ","
                    + MessageTable.DISPLAY_NAME_OLD + ","
                    + MessageTable.LATEST_MSG_FROM_OLD + ","
                    + MessageTable.MSG_SUBJECT + "," + MessageTable.MSG_BODY + ","
                    + MessageTable.MSG_ID + "," + MessageTable.SUBJECT + ","
                    + MessageTable.STUDENT_ID + "," + MessageTable.MSG_STATE + ","
                    + MessageTable.LAST_MSG_ID + ") VALUES "
                    + "(?, ?, ?, ?, ?,? "
                    + ",?,? ,? ,? ,?,?,?,?,?,COALESCE((SELECT "
                    + MessageTable.LAST_MSG_ID + " FROM " + MESSAGE_TABLE
                    + " WHERE " + MessageTable.THREAD_ID + " = ? ), \"N\") )";


    /**
     * Seven placeholders for seven columns, with no preserved value, so rewriting a gallery_id
     * overwrites every column. Since _id uses AUTOINCREMENT, the replacement row gets a new,
     * larger _id.
     */
    public static final String GALLERY_INSERT_OR_REPLACE_QUERY =
            "INSERT OR REPLACE INTO " + GALLERY_TABLE + " ( " + GalleryTable.GALLERY_ID + ","
                    + GalleryTable.GALLERY_TITLE + " , " + GalleryTable.SCHOOL_ID
                    + " , " + GalleryTable.CREATOR + " , "
                    + GalleryTable.CREATION_TIME + " , "
                    + GalleryTable.THUMB_IMAGE + " , "
                    + GalleryTable.GALLERY_STATE

                    + " ) VALUES "
                    + "(?, ?, ?, ?, ?, ?, ?)";


    /**
     * Nine placeholders, bound in the listed order ending with student_id; a repeated
     * discussion_id replaces the whole row.
     */
    public static final String NOTES_INSERT_OR_REPLACE_QUERY =
            "INSERT OR REPLACE INTO " + NOTES_TABLE + " ( " + NotesTable.DISC_ID + ","
                    + NotesTable.DISC_TITTLE + " , " + NotesTable.SCHOOL_ID
                    + " , " + NotesTable.CREATOR + " , "
                    + NotesTable.CREATED_BY + " , "
                    + NotesTable.CREATION_TIME + " , " + NotesTable.ASSIGN_TO + " , "
                    + NotesTable.NOTES_STATE + " , "
                    + NotesTable.STUDENT_ID

                    + " ) VALUES "
                    + "(?, ?, ?, ?,?,?,?,?,?)";

    /**
     * Same nine-column order as the notes statement, but the eighth value goes to
     * class_notes_state and rows land in class_notes_table.
     */
    public static final String CLASS_NOTES_INSERT_OR_REPLACE_QUERY =
            "INSERT OR REPLACE INTO " + CLASS_NOTES_TABLE + " ( " + ClassNotesTable.DISC_ID + ","
                    + ClassNotesTable.DISC_TITTLE + " , " + ClassNotesTable.SCHOOL_ID
                    + " , " + ClassNotesTable.CREATOR + " , "
                    + ClassNotesTable.CREATED_BY + " , "
                    + ClassNotesTable.CREATION_TIME + " , " + ClassNotesTable.ASSIGN_TO + " , "
                    + ClassNotesTable.CLASS_NOTES_STATE + " , "
                    + ClassNotesTable.STUDENT_ID
                    + " ) VALUES "
                    + "(?, ?, ?, ?,?,?,?,?,?)";

    /* Inner class that defines the alerts table contents */
    public static class AlertTable implements BaseColumns {

        // Shared content authority/ top level package
        public static final String CONTENT_AUTHORITY = "com.mibero.apps.discovery";

        // Base paths for the URI that tables uses
        public static final String PATH = "alerts";
        /**
         * Holds a slash, so it has to be appended with appendEncodedPath; appendPath would encode
         * the slash as %2F and yield a single segment.
         */
        public static final String ALERT_STUDENT_PATH = "alerts/student";

        public static Uri BASE_CONTENT_URI = Uri.parse("content://"
                + CONTENT_AUTHORITY);

        // Base URI for the alerts content
        public static Uri ALERT_CONTENT_URI = Uri.parse("content://"
                + CONTENT_AUTHORITY + "/" + PATH);

        // Desired column names for querying the alerts table
        public static final String _ID = "_id";

        public static final String ALERT_ID = "alert_id";
        public static final String CREATED_BY = "created_by";
        public static final String ASSIGNED_TO = "assigned_to";
        public static final String CREATION_TIME = "creation_time";
        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";
        public static final String ALERT_TITLE = "alert_title";
        public static final String ALERT_BODY = "alert_body";
        /**
         * The 'N' default comes from the CREATE TABLE; the insert statement writes either a
         * carried-over value or N here on every write.
         */
        public static final String IS_READ = "is_read";
        public static final String PUBLISH_STATUS = "publish_status";
        /**
         * The SQL name is last_update_date; the alert insert statement compares this column to
         * decide whether is_read is kept.
         */
        public static final String LAST_UPDATED_DATE = "last_update_date";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String IMAGE_PATH = "image_path";
        /**
         * Forms the alert table's unique key together with alert_id.
         */
        public static final String STUDENT_ID = "student_id";

        // Base content type/directory for returning multiple entries
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + CONTENT_AUTHORITY + "/" + PATH;

        // Base content type/directory for returning single entry
        public static final String CONTENT_ALERT_STUDENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + CONTENT_AUTHORITY + "/" + ALERT_STUDENT_PATH;

        public static Uri buildAlertURIForAll() {
            return ALERT_CONTENT_URI.buildUpon().appendPath("all").build();
        }

        public static Uri buildAlertURIForStudent() {
            return BASE_CONTENT_URI.buildUpon().appendEncodedPath(ALERT_STUDENT_PATH).build();
        }

        public static Uri buildAlertURI() {
            return ALERT_CONTENT_URI.buildUpon().appendPath("alert").build();
        }

    }

    /* Inner class that defines the notices table contents */
    public static class NoticesTable implements BaseColumns {

        // Shared content authority/ top level package
        public static final String CONTENT_AUTHORITY = "com.mibero.apps.discovery";

        // Base paths for the URI that tables uses
        public static final String PATH = "notices";

        // Base URI for the notices content
        public static Uri NOTICES_CONTENT_URI = Uri.parse("content://"
                + CONTENT_AUTHORITY + "/" + PATH);

        // Desired column names for querying the notices table
        public static final String _ID = "_id";

        public static final String NOTICE_ID = "notice_id";
        /**
         * SQLite matches column names case-insensitively, so Created_By names the same column
         * whether written in this case or in lower case.
         */
        public static final String CREATED_BY = "Created_By";
        public static final String CREATED_BY_ID = "created_by_id";
        public static final String CREATION_TIME = "creation_time";
        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";
        public static final String NOTICE_TITLE = "notice_title";
        public static final String NOTICE_BODY = "notice_body";
        public static final String IMAGE_PATH = "image_path";
        public static final String IS_READ = "is_read";
        public static final String PUBLISH_STATUS = "publish_status";
        /**
         * Compared by the notice insert statement when deciding whether the stored is_read is
         * kept.
         */
        public static final String LAST_UPDATED_DATE = "last_update_date";


        // Base content type/directory for returning multiple entries
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + CONTENT_AUTHORITY + "/" + PATH;

        public static Uri buildNoticesURIForAll() {
            return NOTICES_CONTENT_URI.buildUpon().appendPath("all").build();
        }

        /**
         * buildUpon().build() with nothing appended gives a new Uri equal to NOTICES_CONTENT_URI.
         */
        public static Uri buildNoticesURI() {
            return NOTICES_CONTENT_URI.buildUpon().build();
        }

    }

    /* Inner class that defines the messages table contents */
    public static class MessageTable implements BaseColumns {

        // Shared content authority/ top level package
        public static final String CONTENT_AUTHORITY = "com.mibero.apps.discovery";

        // Base paths for the URI that tables uses
        public static final String PATH = "messages";

        // Base URI for the messages content
        public static Uri MESSAGE_CONTENT_URI = Uri.parse("content://"
                + CONTENT_AUTHORITY + "/" + PATH);

        // Desired column names for querying the messages table
        public static final String _ID = "_id";

        public static final String SCHOOL_ID = "school_id";
        public static final String CLASS_ID = "class_id";
        public static final String PARENT_ID = "parent_id";
        public static final String LATEST_MSG_FROM = "latest_message_from";
        public static final String LATEST_MSG_ID = "Latest_Message_ID";
        public static final String DISPLAY_NAME_OLD = "Display_Name_OLD";
        public static final String LATEST_MSG_FROM_OLD = "latest_message_from_OLD";
        public static final String MSG_SUBJECT = "message_subject";
        public static final String MSG_BODY = "message_body";
        public static final String CREATION_TIME = "creation_time";
        public static final String MSG_ID = "message_id";
        public static final String SUBJECT = "subject";
        public static final String STUDENT_ID = "student_id";
        /**
         * The SQL name is last_seen_msg_id. The message insert statement copies it from the
         * existing row for the thread, and writes N when the thread is new.
         */
        public static final String LAST_MSG_ID = "last_seen_msg_id";
        /**
         * The message table's unique key; writing a known thread_id replaces that thread's row.
         */
        public static final String THREAD_ID = "thread_id";
        public static final String MSG_STATE = "message_state";

        // Base content type/directory for returning multiple entries
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + CONTENT_AUTHORITY + "/" + PATH;

        public static Uri buildMessageURIForAll() {
            return MESSAGE_CONTENT_URI.buildUpon().appendPath("messages").build();
        }

        /**
         * Equal to MESSAGE_CONTENT_URI, since nothing is appended.
         */
        public static Uri buildMessageURI() {
            return MESSAGE_CONTENT_URI.buildUpon().build();
        }

    }


    /**
     * Column names, URI and MIME type for gallery_table, whose rows are keyed by gallery_id.
     */
    public static class GalleryTable implements BaseColumns {
        // Shared content authority/ top level package
        public static final String CONTENT_AUTHORITY = "com.mibero.apps.discovery";

        // Base paths for the URI that tables uses
        public static final String PATH = "gallery";

        // Base URI for the gallery content
        public static Uri GALLERY_CONTENT_URI = Uri.parse("content://"
                + CONTENT_AUTHORITY + "/" + PATH);

        // Desired column names for querying the gallery table
        public static final String _ID = "_id";

        public static final String GALLERY_ID = "gallery_id";
        public static final String GALLERY_TITLE = "gallery_title";
        public static final String GALLERY_DESC = "gallery_desc";
        public static final String SCHOOL_ID = "school_id";
        /**
         * Capitalised name; SQLite column lookup ignores case, so Creator and creator are the same
         * column.
         */
        public static final String CREATOR = "Creator";
        public static final String CREATION_TIME = "creation_time";
        public static final String THUMB_IMAGE = "thumb_image";
        public static final String GALLERY_STATE = "gallery_state";


        // Base content type/directory for returning multiple entries
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + CONTENT_AUTHORITY + "/" + PATH;

        public static Uri buildGalleryURIForAll() {
            return GALLERY_CONTENT_URI.buildUpon().appendPath("gallery").build();
        }

        /**
         * Equal to GALLERY_CONTENT_URI, since nothing is appended.
         */
        public static Uri buildGalleryURI() {
            return GALLERY_CONTENT_URI.buildUpon().build();
        }
    }

    /**
     * Column names, URI and MIME type for notes_table; its path segment is note, and rows are
     * keyed by discussion_id.
     */
    public static class NotesTable implements BaseColumns {
        // Shared content authority/ top level package
        public static final String CONTENT_AUTHORITY = "com.mibero.apps.discovery";

        // Base paths for the URI that tables uses
        public static final String PATH = "note";

        // Base URI for the notes content
        public static Uri NOTES_CONTENT_URI = Uri.parse("content://"
                + CONTENT_AUTHORITY + "/" + PATH);

        // Desired column names for querying the notes table
        public static final String _ID = "_id";

        /**
         * Unique key of notes_table. ClassNotesTable uses the same key name, but the two tables
         * hold their rows separately.
         */
        public static final String DISC_ID = "discussion_id";
        public static final String DISC_TITTLE = "discussion_title";
        public static final String DISC_DESC = "discussion_desc";
        public static final String SCHOOL_ID = "school_id";
        public static final String CREATED_BY = "created_by";
        public static final String CREATOR = "Creator";
        public static final String CREATION_TIME = "creation_time";
        public static final String ASSIGN_TO = "assigned_to";
        public static final String REPLY_COUNT = "reply_count";
        public static final String PARTICIPATION_COUNT = "participation_count";
        public static final String STUDENT_ID = "student_id";
        public static final String NOTES_STATE = "notes_state";


        // Base content type/directory for returning multiple entries
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + CONTENT_AUTHORITY + "/" + PATH;

        public static Uri buildNotesURIForAll() {
            return NOTES_CONTENT_URI.buildUpon().appendPath("notes").build();
        }

        /**
         * Equal to NOTES_CONTENT_URI, since nothing is appended.
         */
        public static Uri buildNotesURI() {
            return NOTES_CONTENT_URI.buildUpon().build();
        }
    }

    /**
     * Shares NotesTable's column names, so code working on either table reads the same keys; only
     * the table, the path segment class_note and the state column differ.
     */
    public static class ClassNotesTable implements BaseColumns {
        // Shared content authority/ top level package
        public static final String CONTENT_AUTHORITY = "com.mibero.apps.discovery";

        // Base paths for the URI that tables uses
        public static final String PATH = "class_note";

        // Base URI for the class notes content
        public static Uri CLASS_NOTES_CONTENT_URI = Uri.parse("content://"
                + CONTENT_AUTHORITY + "/" + PATH);

        // Desired column names for querying the class notes table
        public static final String _ID = "_id";

        public static final String DISC_ID = "discussion_id";
        public static final String DISC_TITTLE = "discussion_title";
        public static final String DISC_DESC = "discussion_desc";
        public static final String SCHOOL_ID = "school_id";
        public static final String CREATED_BY = "created_by";
        public static final String CREATOR = "Creator";
        public static final String CREATION_TIME = "creation_time";
        public static final String ASSIGN_TO = "assigned_to";
        public static final String REPLY_COUNT = "reply_count";
        public static final String PARTICIPATION_COUNT = "participation_count";
        public static final String STUDENT_ID = "student_id";
        /**
         * The one column name that differs from NotesTable, where the state column is notes_state.
         */
        public static final String CLASS_NOTES_STATE = "class_notes_state";


        // Base content type/directory for returning multiple entries
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + CONTENT_AUTHORITY + "/" + PATH;

        public static Uri buildClassNotesURIForAll() {
            return CLASS_NOTES_CONTENT_URI.buildUpon().appendPath("class_notes").build();
        }

        /**
         * Equal to CLASS_NOTES_CONTENT_URI, since nothing is appended.
         */
        public static Uri buildClassNotesURI() {
            return CLASS_NOTES_CONTENT_URI.buildUpon().build();
        }
    }

}
