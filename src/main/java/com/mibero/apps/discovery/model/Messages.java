/*
 * Represents one message thread row and maps it to and from a local SQLite table:
 * convertMessagesToContentValues builds column values for a write, and the static
 * contentValueToObject rebuilds an instance from a cursor's current row. creation_time is stored
 * raw and passed through two different Util formatters: one when it is written to ContentValues
 * and the other when it is read through the getter. There is no equals or hashCode, so instances
 * compare by identity. message_state can be set only through the constructor, since it has a
 * getter but no setter.
 */
package com.mibero.apps.discovery.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.mibero.apps.discovery.util.Util;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class Messages implements Serializable {

    /**
     * These fields have package access, so other classes in this package can read or change them
     * directly, bypassing the setters and the formatting done in getCreation_time.
     */
    String thread_id,school_id,class_id,parent_id,creation_time;
    String subject;
    String message_id,Latest_Message_ID,latest_message_from,Display_Name_OLD,latest_message_from_OLD,message_subject,message_body,last_seen_msg_id;
    /**
     * _Id has no getter and is filled only from the _id column in contentValueToObject.
     * convertMessagesToContentValues never writes it.
     */
    private int _Id;
    String message_state;

    /**
     * The constructor takes sixteen parameters, fifteen of them Strings, with _Id second to last
     * and state last. Callers must match arguments by position, because swapping two Strings still
     * compiles.
     */
    public Messages(String thread_id, String school_id, String class_id, String parent_id, String creation_time, String subject, String message_id, String latest_Message_ID, String latest_message_from, String display_Name_OLD, String latest_message_from_OLD, String message_subject, String message_body, String last_seen_msg_id, int _Id, String state) {
        this.thread_id = thread_id;
        this.school_id = school_id;
        this.class_id = class_id;
        this.parent_id = parent_id;
        this.creation_time = creation_time;
        this.subject = subject;
        this.message_id = message_id;
        Latest_Message_ID = latest_Message_ID;
        this.latest_message_from = latest_message_from;
        this.Display_Name_OLD = display_Name_OLD;
        this.latest_message_from_OLD = latest_message_from_OLD;
        this.message_subject = message_subject;
        this.message_body = message_body;
        this.last_seen_msg_id = last_seen_msg_id;
        this._Id = _Id;
        this.message_state = state;
    }

    public String getMessage_state() {
        return message_state;
    }

    public String getLast_seen_msg_id() {
        return last_seen_msg_id;
    }

    public void setLast_seen_msg_id(String last_seen_msg_id) {
        this.last_seen_msg_id = last_seen_msg_id;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getThread_id() {
        return thread_id;
    }

    public void setThread_id(String thread_id) {
        this.thread_id = thread_id;
    }

    public String getLatest_Message_ID() {
        return Latest_Message_ID;
    }

    public void setLatest_Message_ID(String latest_Message_ID) {
        Latest_Message_ID = latest_Message_ID;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getLatest_message_from() {
        return latest_message_from;
    }

    public void setLatest_message_from(String latest_message_from) {
        this.latest_message_from = latest_message_from;
    }

    public String getDisplay_Name_OLD() {
        return Display_Name_OLD;
    }

    public void setDisplay_Name_OLD(String display_Name_OLD) {
        this.Display_Name_OLD = display_Name_OLD;
    }

    public String getLatest_message_from_OLD() {
        return latest_message_from_OLD;
    }

    public void setLatest_message_from_OLD(String latest_message_from_OLD) {
        this.latest_message_from_OLD = latest_message_from_OLD;
    }

    public String getMessage_subject() {
        return message_subject;
    }

    public void setMessage_subject(String message_subject) {
        this.message_subject = message_subject;
    }

    public String getMessage_body() {
        return message_body;
    }

    public void setMessage_body(String message_body) {
        this.message_body = message_body;
    }

    /**
     * Returns the raw field passed through Util.notesFormatStringDate rather than the field
     * itself. Code that needs the stored value must read creation_time directly, as
     * convertMessagesToContentValues and toString do.
     */
    public String getCreation_time() {
        return Util.notesFormatStringDate(creation_time);
    }

    public void setCreation_time(String creation_time) {
        this.creation_time = creation_time;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public ContentValues convertMessagesToContentValues(){
        ContentValues cv = new ContentValues();
        cv.put("thread_id", this.getThread_id());
        cv.put("school_id",this.getSchool_id());
        cv.put("class_id", this.getClass_id());

        cv.put("parent_id",this.getParent_id());
        // This uses the raw field with a different Util formatter from the one in
        // getCreation_time, so the value written does not depend on the display format.
        cv.put("creation_time", Util.notesCreationTimeDateFormatter(creation_time));
        cv.put("subject", this.getSubject());

        cv.put("message_id",this.getMessage_id());
        cv.put("Latest_Message_ID", this.getLatest_Message_ID());
        cv.put("latest_message_from", this.getLatest_message_from());

        // Only these two nulls are replaced with "", and every other column here stores a null as
        // SQL NULL. _Id and last_seen_msg_id are not put at all, so both columns are left out of
        // any write built from these values.
        cv.put("Display_Name_OLD", this.getDisplay_Name_OLD()==null?"":this.getDisplay_Name_OLD());
        cv.put("latest_message_from_OLD", this.getLatest_message_from_OLD()==null?"":this.getLatest_message_from_OLD());
        cv.put("message_subject",this.getMessage_subject());

        cv.put("message_body",this.getMessage_body());
        cv.put("message_state", this.getMessage_state());

        return cv;
    }

    /**
     * Reads the cursor's current row, so the cursor must already be positioned on one.
     * getColumnIndexOrThrow throws IllegalArgumentException if a column, including _id or
     * last_seen_msg_id, is missing from the projection.
     */
    public static Messages contentValueToObject(Cursor cursor) {
        int id=cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String thread_id=cursor.getString(cursor.getColumnIndexOrThrow("thread_id"));
        String school_id=cursor.getString(cursor.getColumnIndexOrThrow("school_id"));

        String class_id=cursor.getString(cursor.getColumnIndexOrThrow("class_id"));
        String parent_id=cursor.getString(cursor.getColumnIndexOrThrow("parent_id"));
        // This is the stored text, as produced by notesCreationTimeDateFormatter at write time,
        // and it goes into the field unchanged. Only getCreation_time reformats it.
        String creation_time=cursor.getString(cursor.getColumnIndexOrThrow("creation_time"));

        String subject=cursor.getString(cursor.getColumnIndexOrThrow("subject"));
        String message_id=cursor.getString(cursor.getColumnIndexOrThrow("message_id"));
        String Latest_Message_ID=cursor.getString(cursor.getColumnIndexOrThrow("Latest_Message_ID"));

        String latest_message_from=cursor.getString(cursor.getColumnIndexOrThrow("latest_message_from"));
        String Display_Name_OLD=cursor.getString(cursor.getColumnIndexOrThrow("Display_Name_OLD"));
        String latest_message_from_OLD=cursor.getString(cursor.getColumnIndexOrThrow("latest_message_from_OLD"));

        String message_subject=cursor.getString(cursor.getColumnIndexOrThrow("message_subject"));
        String message_body=cursor.getString(cursor.getColumnIndexOrThrow("message_body"));
        String last_seen_msg_id=cursor.getString(cursor.getColumnIndexOrThrow("last_seen_msg_id"));

        String message_state=cursor.getString(cursor.getColumnIndexOrThrow("message_state"));
        // id and message_state fill the last two constructor slots, which match _Id and state.
        return new Messages(thread_id,school_id,class_id,parent_id,creation_time,subject,message_id,Latest_Message_ID,latest_message_from,Display_Name_OLD,latest_message_from_OLD,message_subject,message_body,last_seen_msg_id,id,message_state);
    }

    @Override
    public String toString() {
        // Prints creation_time raw rather than through getCreation_time, and leaves out _Id and
        // last_seen_msg_id.
        return "Messages{" +
                "school_id='" + school_id + '\'' +
                ", class_id='" + class_id + '\'' +
                ", thread_id='" + thread_id + '\'' +
                ", Latest_Message_ID='" + Latest_Message_ID + '\'' +
                ", parent_id='" + parent_id + '\'' +
                ", latest_message_from='" + latest_message_from + '\'' +
                ", Display_Name_OLD='" + Display_Name_OLD + '\'' +
                ", latest_message_from_OLD='" + latest_message_from_OLD + '\'' +
                ", message_subject='" + message_subject + '\'' +
                ", message_body='" + message_body + '\'' +
                ", creation_time='" + creation_time + '\'' +
                ", message_id='" + message_id + '\'' +
                ", subject='" + subject + '\''+
                ", message state='"+ message_state + '\''+
                '}';
    }
}
