/*
 * Holds one note and moves it between an Android database row and a ContentValues map.
 * contentValueToObject reads nine columns from the Cursor's current row into the nine-argument
 * constructor, and convertNotesToContentValues writes most of them back, with defaults for nulls.
 * discussion_desc, Reply_Count, Participation_Count, image_path and isMe exist only in memory and
 * are filled through setters. creation_time is kept raw and goes through one Util formatter for
 * display and a different one for storage.
 */
package com.mibero.apps.discovery.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.mibero.apps.discovery.util.Util;

import java.io.Serializable;

public class Notes implements Serializable {

    /**
     * Package-private, so other classes in the model package can read them directly.
     * discussion_desc, Reply_Count, Participation_Count and image_path are never read from a
     * Cursor or written to ContentValues, so they stay null after loading until a setter fills
     * them.
     */
    String Creator, discussion_id, discussion_title, discussion_desc, creation_time, Reply_Count, Participation_Count, school_id, image_path;

    /**
     * Row id from the _id column; it is set only by the nine-argument constructor, has no getter,
     * and is not written by convertNotesToContentValues.
     */
    private int _Id;

    public String getNotes_state() {
        return notes_state;
    }

    /**
     * Has a getter but no setter, so only the nine-argument constructor fills it; storage writes
     * "P" when it is null.
     */
    private String notes_state;

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getCreator() {
        return Creator;
    }

    public void setCreator(String creator) {
        Creator = creator;
    }


    public String getDiscussion_id() {
        return discussion_id;
    }

    public void setDiscussion_id(String discussion_id) {
        this.discussion_id = discussion_id;
    }


    public String getDiscussion_title() {
        return discussion_title;
    }

    public void setDiscussion_title(String discussion_title) {
        this.discussion_title = discussion_title;
    }


    /**
     * Returns the time passed through Util.notesFormatStringDate, not the raw value given to
     * setCreation_time, so copying the getter's result into the setter can change what is stored.
     */
    public String getCreation_time() {
        return Util.notesFormatStringDate(creation_time);
    }

    public void setCreation_time(String creation_time) {
        this.creation_time = creation_time;
    }


    public String getReply_Count() {
        return Reply_Count;
    }

    public void setReply_Count(String reply_Count) {
        Reply_Count = reply_Count;
    }


    public String getParticipation_Count() {
        return Participation_Count;
    }

    public void setParticipation_Count(String participation_Count) {
        Participation_Count = participation_Count;
    }


    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }


    public Notes() {

    }

    /**
     * Parameters map to fields by position, not by name: createdby goes to Creator, who_assigned
     * to created_by, and Status to notes_state; other fields keep their defaults.
     */
    public Notes(int _id, String discussion_id, String discussion_title, String school_id, String createdby,
                 String who_assigned, String creationTime, String assigned_to, String Status) {
        this._Id = _id;
        this.discussion_id = discussion_id;
        this.discussion_title = discussion_title;
        this.school_id = school_id;
        this.Creator = createdby;
        this.created_by = who_assigned;
        this.creation_time = creationTime;
        this.assigned_to = assigned_to;
        this.notes_state = Status;
    }

    public String getDiscussion_desc() {
        return discussion_desc;
    }

    public void setDiscussion_desc(String discussion_desc) {
        this.discussion_desc = discussion_desc;
    }

    private String assigned_to;
    /**
     * In-memory flag only: it is not read from a Cursor, not stored, and not part of equals or
     * hashCode.
     */
    private boolean isMe;
    private String created_by;

    /**
     * The caller must first move the Cursor to a valid row; getColumnIndexOrThrow throws
     * IllegalArgumentException if any of the nine columns is missing from the query. The Creator
     * column is passed as createdby and the created_by column as who_assigned, so each lands back
     * in its matching field.
     */
    public static Notes contentValueToObject(Cursor cr) {
        int _id = cr.getInt(cr.getColumnIndexOrThrow("_id"));
        String discussionId = cr.getString(cr.getColumnIndexOrThrow("discussion_id"));
        String discussionTitle = cr.getString(cr.getColumnIndexOrThrow("discussion_title"));
        String school_id = cr.getString(cr.getColumnIndexOrThrow("school_id"));
        String created_name = cr.getString(cr.getColumnIndexOrThrow("Creator"));
        String creationTime = cr.getString(cr.getColumnIndexOrThrow("creation_time"));
        String createdBy = cr.getString(cr.getColumnIndexOrThrow("created_by"));
        String assigned_to = cr.getString(cr.getColumnIndexOrThrow("assigned_to"));
        String notesState = cr.getString(cr.getColumnIndexOrThrow("notes_state"));
        return new Notes(_id, discussionId, discussionTitle, school_id, created_name, createdBy, creationTime, assigned_to, notesState);
    }

    public ContentValues convertNotesToContentValues() {
        ContentValues cv = new ContentValues();
        // Null discussion_id, Creator, created_by and assigned_to become empty strings and a null
        // state becomes "P", while discussion_title and school_id are put as they are and may be
        // null.
        cv.put("discussion_id", (this.getDiscussion_id() != null ? this.getDiscussion_id() : ""));
        cv.put("discussion_title", this.getDiscussion_title());
        cv.put("school_id", this.getSchool_id());
        cv.put("Creator", (this.getCreator() != null ? this.getCreator() : ""));
        cv.put("created_by", (this.getCreated_by() != null ? this.getCreated_by() : ""));
        // Uses the raw field rather than getCreation_time, so the value goes through
        // notesCreationTimeDateFormatter only, not through the display formatter first.
        cv.put("creation_time", Util.notesCreationTimeDateFormatter(creation_time));
        cv.put("assigned_to", (this.getAssigned_to() != null ? this.getAssigned_to() : ""));
        cv.put("notes_state", (this.getNotes_state() != null ? this.getNotes_state() : "P"));
        return cv;
    }

    /**
     * Compares Creator, discussion_id, discussion_title, discussion_desc, creation_time, both
     * counts, school_id and image_path, with null equal only to null. _Id, notes_state,
     * assigned_to, created_by and isMe are ignored, so two notes that differ only in state or
     * assignee are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Notes))
            return false;
        Notes object = (Notes) obj;
        if (this.Creator != null ? !this.Creator.equals(object.Creator) : object.Creator != null)
            return false;
        if (this.discussion_id != null ? !this.discussion_id.equals(object.discussion_id) : object.discussion_id != null)
            return false;
        if (this.discussion_title != null ? !this.discussion_title.equals(object.discussion_title) : object.discussion_title != null)
            return false;
        if (this.discussion_desc != null ? !this.discussion_desc.equals(object.discussion_desc) : object.discussion_desc != null)
            return false;

        if (this.creation_time != null ? !this.creation_time.equals(object.creation_time) : object.creation_time != null)
            return false;
        if (this.Reply_Count != null ? !this.Reply_Count.equals(object.Reply_Count) : object.Reply_Count != null)
            return false;
        if (this.Participation_Count != null ? !this.Participation_Count.equals(object.Participation_Count) : object.Participation_Count != null)
            return false;
        if (this.school_id != null ? !this.school_id.equals(object.school_id) : object.school_id != null)
            return false;
        return this.image_path != null ? this.image_path.equals(object.image_path) : object.image_path == null;
    }


    /**
     * Combines the same nine fields as equals, with each null counted as 0 and a multiplier of 31
     * at each step, so equal notes get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = Creator != null ? Creator.hashCode() : 0;
        result = 31 * result + (discussion_id != null ? discussion_id.hashCode() : 0);
        result = 31 * result + (discussion_title != null ? discussion_title.hashCode() : 0);
        result = 31 * result + (discussion_desc != null ? discussion_desc.hashCode() : 0);
        result = 31 * result + (creation_time != null ? creation_time.hashCode() : 0);
        result = 31 * result + (Reply_Count != null ? Reply_Count.hashCode() : 0);
        result = 31 * result + (Participation_Count != null ? Participation_Count.hashCode() : 0);
        result = 31 * result + (school_id != null ? school_id.hashCode() : 0);
        result = 31 * result + (image_path != null ? image_path.hashCode() : 0);
        return result;
    }

    public String getAssigned_to() {
        return assigned_to;
    }

    public void setAssigned_to(String assigned_to) {
        this.assigned_to = assigned_to;
    }

    public boolean isMe() {
        return isMe;
    }

    public void setMe(boolean me) {
        isMe = me;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    /**
     * The discussion fields are labelled class_notes_* and notes_state is labelled notes_status,
     * so log output uses names that differ from the field and column names.
     */
    @Override
    public String toString() {
        return "Notes{" +
                "Creator='" + Creator + '\'' +
                ", class_notes_id='" + discussion_id + '\'' +
                ", class_notes_title='" + discussion_title + '\'' +
                ", class_notes_desc='" + discussion_desc + '\'' +
                ", creation_time='" + creation_time + '\'' +
                ", Reply_Count='" + Reply_Count + '\'' +
                ", Participation_Count='" + Participation_Count + '\'' +
                ", school_id='" + school_id + '\'' +
                ", image_path='" + image_path + '\'' +
                ", isMe=" + isMe +
                ", _Id=" + _Id +
                ", created_by='" + created_by + '\'' +
                ", notes_status='" + notes_state + '\'' +
                '}';
    }
}
