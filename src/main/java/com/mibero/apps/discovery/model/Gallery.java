/*
 * Represents one gallery entry and converts it to and from a local SQLite row:
 * convertGalleryToContentValues builds the column values for a write, and the static
 * contentValueToObject rebuilds an instance from a cursor's current row. The column names are
 * string literals repeated in both methods, so renaming one means changing both. equals and
 * hashCode compare six text fields and leave out _Id and gallery_state, so the same gallery with
 * two different local ids or states counts as equal.
 */
package com.mibero.apps.discovery.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class Gallery implements Serializable {
    /**
     * _Id is filled only from the _id column in contentValueToObject.
     * convertGalleryToContentValues never puts it, so a write built from those values leaves the
     * row's _id out.
     */
    private int _Id;
    private String Creator;
    private String gallery_id;
    private String gallery_title;
    private String creation_time;
    private String school_id;
    private String thumb_image;
    private String gallery_state;

    public Gallery(int _Id, String creator, String gallery_id, String gallery_title, String creation_time, String school_id, String thumb_image, String gallery_state) {
        this._Id = _Id;
        Creator = creator;
        this.gallery_id = gallery_id;
        this.gallery_title = gallery_title;
        this.creation_time = creation_time;
        this.school_id = school_id;
        this.thumb_image = thumb_image;
        this.gallery_state = gallery_state;
    }

    public String getGallery_state() {
        return gallery_state;
    }

    public void setGallery_state(String gallery_state) {
        this.gallery_state = gallery_state;
    }

    public int get_Id() {
        return _Id;
    }

    public void set_Id(int _Id) {
        this._Id = _Id;
    }

    public String getCreator() {
        return Creator;
    }

    public void setCreator(String creator) {
        Creator = creator;
    }

    public String getGallery_id() {
        return gallery_id;
    }

    public void setGallery_id(String gallery_id) {
        this.gallery_id = gallery_id;
    }

    public String getGallery_title() {
        return gallery_title;
    }

    public void setGallery_title(String gallery_title) {
        this.gallery_title = gallery_title;
    }

    public String getCreation_time() {
        return creation_time;
    }

    public void setCreation_time(String creation_time) {
        this.creation_time = creation_time;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // Because the check uses instanceof, a null argument is rejected, but a subclass instance
        // can still compare equal. hashCode uses the same six fields as this method, so equal
        // objects always get equal hashes.
        if (!(o instanceof Gallery)) return false;

        Gallery gallery = (Gallery) o;

        if (Creator != null ? !Creator.equals(gallery.Creator) : gallery.Creator != null)
            return false;
        if (gallery_id != null ? !gallery_id.equals(gallery.gallery_id) : gallery.gallery_id != null)
            return false;
        if (gallery_title != null ? !gallery_title.equals(gallery.gallery_title) : gallery.gallery_title != null)
            return false;
        if (creation_time != null ? !creation_time.equals(gallery.creation_time) : gallery.creation_time != null)
            return false;
        if (school_id != null ? !school_id.equals(gallery.school_id) : gallery.school_id != null)
            return false;
        return thumb_image != null ? thumb_image.equals(gallery.thumb_image) : gallery.thumb_image == null;
    }

    @Override
    public int hashCode() {
        // The fields are combined in the same order as equals, each one folded in with a
        // multiplier of 31. If every field is null the result is 0. If only Creator is "a", the
        // result is 97 multiplied by 31 five times, which overflows int and wraps.
        int result = Creator != null ? Creator.hashCode() : 0;
        result = 31 * result + (gallery_id != null ? gallery_id.hashCode() : 0);
        result = 31 * result + (gallery_title != null ? gallery_title.hashCode() : 0);
        result = 31 * result + (creation_time != null ? creation_time.hashCode() : 0);
        result = 31 * result + (school_id != null ? school_id.hashCode() : 0);
        result = 31 * result + (thumb_image != null ? thumb_image.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // gallery_state is not printed, so two instances that differ only in state log the same
        // way.
        return "Gallery{" +
                "_Id=" + _Id +
                ", Creator='" + Creator + '\'' +
                ", gallery_id='" + gallery_id + '\'' +
                ", gallery_title='" + gallery_title + '\'' +
                ", creation_time='" + creation_time + '\'' +
                ", school_id='" + school_id + '\'' +
                ", thumb_image='" + thumb_image + '\'' +
                '}';
    }

    public ContentValues convertGalleryToContentValues(){
        ContentValues cv = new ContentValues();
        cv.put("gallery_id", this.getGallery_id());
        cv.put("gallery_title",this.getGallery_title());
        // These three values are put as they are, so a null is stored as SQL NULL. The four values
        // below are replaced with "" when they are null.
        cv.put("school_id", this.getSchool_id());

        // Because a null is stored as "", reading the row back gives "" rather than null. That
        // copy does not equal the original with a null Creator, since equals treats null and "" as
        // different.
        cv.put("Creator", this.getCreator()==null?"":this.getCreator());
        cv.put("creation_time", this.getCreation_time()==null?"":this.getCreation_time());
        cv.put("thumb_image", this.getThumb_image()==null?"":this.getThumb_image() );
        cv.put("gallery_state", this.getGallery_state()==null?"":this.getGallery_state());
        return cv;
    }

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a row first.
     * getColumnIndexOrThrow throws IllegalArgumentException if any named column, including _id, is
     * missing from the query's projection.
     */
    public static Gallery contentValueToObject(Cursor cursor) {
        int id=cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String gallery_id=cursor.getString(cursor.getColumnIndexOrThrow("gallery_id"));
        String gallery_title=cursor.getString(cursor.getColumnIndexOrThrow("gallery_title"));
        String creator=cursor.getString(cursor.getColumnIndexOrThrow("Creator"));
        String creation_time=cursor.getString(cursor.getColumnIndexOrThrow("creation_time"));
        String school_id=cursor.getString(cursor.getColumnIndexOrThrow("school_id"));
        String thumb_image=cursor.getString(cursor.getColumnIndexOrThrow("thumb_image"));
        String gallery_state=cursor.getString(cursor.getColumnIndexOrThrow("gallery_state"));
        // The arguments follow the constructor's order, not the order in which the columns were
        // read. Seven of them are Strings, so swapping two would still compile and would silently
        // mix up the fields.
        return new Gallery (id,creator,gallery_id,gallery_title,creation_time,school_id,thumb_image,gallery_state);
    }
}
