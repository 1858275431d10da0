/*
 * Models one class note and converts it to and from a database row whose id and title columns use
 * discussion_ names. convertNotesToContentValues writes id, title, school, creator, author, a
 * reformatted creation time, assignee and state, and contentValueToObject reads those back
 * together with _id. Description, image path, reply and participation counts and isMe are not part
 * of the row, so a note read from the database has them null or false. Creation time passes
 * through a Util formatter when written and another when read by the getter.
 */
package com.mibero.apps.discovery.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.mibero.apps.discovery.util.Util;

import java.io.Serializable;

public class ClassNotes implements Serializable {
    /**
     * Local row key from "_id"; it has no getter, is never written to the row, and takes no part
     * in equals or hashCode.
     */
    private int _Id;
    String class_notes_id;
    String class_notes_title;
    String image_path;
    String class_notes_desc;
    String creation_time;
    /**
     * The counts are kept as strings, and neither row conversion stores or reads them.
     */
    String Reply_Count;
    String Participation_Count;
    String school_id;
    /**
     * Changed only through setMe; it is neither stored nor compared.
     */
    private boolean isMe;
    String Creator;
    private String created_by;
    private String assigned_to;
    /**
     * class_notes_state has a getter but no setter, so only the nine-argument constructor sets it.
     */
    String class_notes_state;

    public ClassNotes() {
    }

    public String getClass_notes_state() {
        return class_notes_state;
    }

    public String getAssigned_to() {
        return assigned_to;
    }

    public void setAssigned_to(String assigned_to) {
        this.assigned_to = assigned_to;
    }

    /**
     * created_by comes before creation_time in this signature; contentValueToObject reads them in
     * the other order but passes them in this one.
     */
    public ClassNotes(int _Id, String class_notes_id, String class_notes_title, String school_id, String creator, String created_by, String creation_time, String assigned_to, String class_notes_state) {
        this._Id = _Id;
        this.class_notes_id = class_notes_id;
        this.class_notes_title = class_notes_title;
        this.school_id = school_id;
        Creator = creator;
        this.created_by = created_by;
        this.creation_time = creation_time;
        this.assigned_to = assigned_to;
        this.class_notes_state = class_notes_state;
    }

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


    public String getClass_notes_id() {
        return class_notes_id;
    }

    public void setClass_notes_id(String class_notes_id) {
        this.class_notes_id = class_notes_id;
    }

    public String getClass_notes_title() {
        return class_notes_title;
    }

    public void setClass_notes_title(String class_notes_title) {
        this.class_notes_title = class_notes_title;
    }

    public String getCreation_time() {
        // Returns the stored time after Util.notesFormatStringDate rather than the raw field,
        // while equals and hashCode use the raw field.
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

    public String getClass_notes_desc() {
        return class_notes_desc;
    }

    public void setClass_notes_desc(String class_notes_desc) {
        this.class_notes_desc = class_notes_desc;
    }

    /**
     * Reads the cursor's current row, which must already be positioned. The discussion_id and
     * discussion_title columns become class_notes_id and class_notes_title, and a missing column
     * throws IllegalArgumentException.
     */
    public static ClassNotes contentValueToObject(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String discussion_id = cursor.getString(cursor.getColumnIndexOrThrow("discussion_id"));
        String discussion_title = cursor.getString(cursor.getColumnIndexOrThrow("discussion_title"));
        String school_id = cursor.getString(cursor.getColumnIndexOrThrow("school_id"));
        String Creator = cursor.getString(cursor.getColumnIndexOrThrow("Creator"));
        String creation_time = cursor.getString(cursor.getColumnIndexOrThrow("creation_time"));
        String created_by = cursor.getString(cursor.getColumnIndexOrThrow("created_by"));
        String assigned_to = cursor.getString(cursor.getColumnIndexOrThrow("assigned_to"));
        String class_notes_state = cursor.getString(cursor.getColumnIndexOrThrow("class_notes_state"));

        return new ClassNotes(id, discussion_id, discussion_title, school_id, Creator, created_by, creation_time, assigned_to, class_notes_state);
    }

    public ContentValues convertNotesToContentValues() {
        ContentValues values = new ContentValues();
        // A null id, creator, author, assignee or state becomes "", while title and school_id go
        // in as they are, possibly null.
        values.put("discussion_id", getClass_notes_id() != null ? getClass_notes_id() : "");
        values.put("discussion_title", getClass_notes_title());
        values.put("school_id", getSchool_id());
        values.put("Creator", getCreator() != null ? getCreator() : "");
        values.put("created_by", getCreated_by() != null ? getCreated_by() : "");
        // The raw creation_time passes through Util.notesCreationTimeDateFormatter before storage,
        // so the stored text can differ from the field, and reading it back puts that stored text
        // into creation_time unchanged.
        values.put("creation_time", Util.notesCreationTimeDateFormatter(creation_time));
        values.put("assigned_to", getAssigned_to() != null ? getAssigned_to() : "");
        values.put("class_notes_state", getClass_notes_state() != null ? getClass_notes_state() : "");
        return values;
    }

    /**
     * Compares Creator, id, title, description, creation time, both counts, school_id and
     * image_path, with two nulls counting as equal; created_by, assigned_to, state, isMe and _Id
     * are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClassNotes)) return false;

        ClassNotes that = (ClassNotes) o;

        if (Creator != null ? !Creator.equals(that.Creator) : that.Creator != null) return false;
        if (class_notes_id != null ? !class_notes_id.equals(that.class_notes_id) : that.class_notes_id != null)
            return false;
        if (class_notes_title != null ? !class_notes_title.equals(that.class_notes_title) : that.class_notes_title != null)
            return false;
        if (class_notes_desc != null ? !class_notes_desc.equals(that.class_notes_desc) : that.class_notes_desc != null)
            return false;
        if (creation_time != null ? !creation_time.equals(that.creation_time) : that.creation_time != null)
            return false;
        if (Reply_Count != null ? !Reply_Count.equals(that.Reply_Count) : that.Reply_Count != null)
            return false;
        if (Participation_Count != null ? !Participation_Count.equals(that.Participation_Count) : that.Participation_Count != null)
            return false;
        if (school_id != null ? !school_id.equals(that.school_id) : that.school_id != null)
            return false;
        return image_path != null ? image_path.equals(that.image_path) : that.image_path == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields as equals, with null counting as 0, so notes that equals
        // reports as equal always produce the same hash.
        int result = Creator != null ? Creator.hashCode() : 0;
        result = 31 * result + (class_notes_id != null ? class_notes_id.hashCode() : 0);
        result = 31 * result + (class_notes_title != null ? class_notes_title.hashCode() : 0);
        result = 31 * result + (class_notes_desc != null ? class_notes_desc.hashCode() : 0);
        result = 31 * result + (creation_time != null ? creation_time.hashCode() : 0);
        result = 31 * result + (Reply_Count != null ? Reply_Count.hashCode() : 0);
        result = 31 * result + (Participation_Count != null ? Participation_Count.hashCode() : 0);
        result = 31 * result + (school_id != null ? school_id.hashCode() : 0);
        result = 31 * result + (image_path != null ? image_path.hashCode() : 0);
        return result;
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
}
