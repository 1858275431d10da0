/*
 * Holds one notice and moves it between an Android database row and a ContentValues map.
 * contentValueToObject reads thirteen columns from the Cursor's current row into the
 * thirteen-argument constructor, and convertNoticesToContentValues writes eleven values back. The
 * creator appears twice: as an id in created_by (column created_by_id) and as a display name in
 * Created_By (column Created_By). is_read and _ID are read but never written, and
 * Appreciation_Count is neither read nor written.
 */
package com.mibero.apps.discovery.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class Notices implements Serializable {

    /**
     * created_by and Created_By differ only in case: the first holds the creator's id and the
     * second the displayed name, so using the wrong getter swaps id and name.
     */
    String notice_title, notice_body, notice_id, created_by, creation_time, start_date, end_date, image_path, Created_By, Appreciation_Count, is_read;
    /**
     * Row id from the _id column; it has a getter and setter but is not written by
     * convertNoticesToContentValues.
     */
    private int _ID;
    private String publish_status;
    private String last_update_date;

    public Notices() {

    }

    /**
     * The name argument comes before the id argument, yet each is stored in its matching field:
     * created_by_id goes into created_by and created_by_name into Created_By.
     */
    public Notices(String notice_title, String notice_body, String notice_id, String created_by_name, String created_by_id, String creation_time, String start_date, String end_date, String image_path, int _id, String is_read, String publish_status, String last_update_date) {
        this.notice_title = notice_title;
        this.notice_body = notice_body;
        this.notice_id = notice_id;
        this.created_by = created_by_id;
        this.creation_time = creation_time;
        this.start_date = start_date;
        this.end_date = end_date;
        this.image_path = image_path;
        this.Created_By = created_by_name;//displayed name
        this.is_read = is_read;
        this._ID = _id;
        this.publish_status = publish_status;
        this.last_update_date = last_update_date;
    }


    public String getNotice_title() {
        return notice_title;
    }

    public void setNotice_title(String notice_title) {
        this.notice_title = notice_title;
    }


    public String getNotice_body() {
        return notice_body;
    }

    public void setNotice_body(String notice_body) {
        this.notice_body = notice_body;
    }

    public String getNotice_id() {
        return notice_id;
    }

    public void setNotice_id(String notice_id) {
        this.notice_id = notice_id;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getCreation_time() {
        return creation_time;
    }

    public void setCreation_time(String creation_time) {
        this.creation_time = creation_time;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getCreated_By() {
        return Created_By;
    }

    public void setCreated_By(String created_By) {
        this.Created_By = created_By;

    }


    public String getAppreciation_Count() {
        return Appreciation_Count;
    }

    public void setAppreciation_Count(String appreciation_Count) {
        Appreciation_Count = appreciation_Count;

    }


    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public int get_ID() {
        return _ID;
    }

    public void set_ID(int _ID) {
        this._ID = _ID;
    }

    public String getPublish_status() {
        return publish_status;
    }

    public void setPublish_status(String publish_status) {
        this.publish_status = publish_status;
    }

    public String getLast_update_date() {
        return last_update_date;
    }

    public void setLast_update_date(String last_update_date) {
        this.last_update_date = last_update_date;
    }

    /**
     * Null body, title, creator name, creator id, start date, end date and image path become empty
     * strings. notice_id, creation_time, publish_status and last_update_date are put as they are
     * and may be null. is_read and _ID are left out of the map.
     */
    public ContentValues convertNoticesToContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("notice_id", this.getNotice_id());
        cv.put("notice_body", (this.getNotice_body() == null ? "" : this.getNotice_body()));
        cv.put("notice_title", (this.getNotice_title() == null ? "" : this.getNotice_title()));
        cv.put("Created_By", (this.getCreated_By() == null ? "" : this.getCreated_By()));
        // The id-holding field created_by goes to the created_by_id column, which is the same
        // column contentValueToObject reads back as the id.
        cv.put("created_by_id", (this.getCreated_by() == null ? "" : this.getCreated_by()));
        cv.put("creation_time", getCreation_time());
        cv.put("end_date", (this.getEnd_date() == null ? "" : this.getEnd_date()));
        cv.put("start_date", (this.getStart_date() == null ? "" : this.getStart_date()));
        cv.put("image_path", (this.getImage_path() == null ? "" : this.getImage_path()));
        cv.put("publish_status", this.getPublish_status());
        cv.put("last_update_date", this.getLast_update_date());
        return cv;

    }

    /**
     * The caller must position the Cursor on a row first, and each getColumnIndexOrThrow call
     * throws IllegalArgumentException if its column is absent. Arguments follow the constructor's
     * order, with the name before the id, so both creator values land in the right fields.
     */
    public static Notices contentValueToObject(Cursor cr) {
        int _id = cr.getInt(cr.getColumnIndexOrThrow("_id"));
        String noticeTitle = cr.getString(cr.getColumnIndexOrThrow("notice_title"));
        String noticeBody = cr.getString(cr.getColumnIndexOrThrow("notice_body"));
        String noticeId = cr.getString(cr.getColumnIndexOrThrow("notice_id"));
        String createdByName = cr.getString(cr.getColumnIndexOrThrow("Created_By"));
        String createdById = cr.getString(cr.getColumnIndexOrThrow("created_by_id"));
        String creationTime = cr.getString(cr.getColumnIndexOrThrow("creation_time"));
        String startDate = cr.getString(cr.getColumnIndexOrThrow("start_date"));
        String endDate = cr.getString(cr.getColumnIndexOrThrow("end_date"));
        String isRead = cr.getString(cr.getColumnIndexOrThrow("is_read"));
        String imagePath = cr.getString(cr.getColumnIndexOrThrow("image_path"));
        String publish_status = cr.getString(cr.getColumnIndexOrThrow("publish_status"));
        String last_update_date = cr.getString(cr.getColumnIndexOrThrow("last_update_date"));
        return new Notices(noticeTitle, noticeBody, noticeId, createdByName, createdById, creationTime, startDate, endDate, imagePath, _id, isRead, publish_status, last_update_date);
    }

    @Override
    public String toString() {
        return "Notices{" +
                "_ID=" + _ID +
                ", notice_title='" + notice_title + '\'' +
                ", notice_body='" + notice_body + '\'' +
                ", notice_id='" + notice_id + '\'' +
                ", created_by='" + created_by + '\'' +
                ", creation_time='" + creation_time + '\'' +
                ", start_date='" + start_date + '\'' +
                ", end_date='" + end_date + '\'' +
                ", image_path='" + image_path + '\'' +
                ", Created_By='" + Created_By + '\'' +
                ", Appreciation_Count='" + Appreciation_Count + '\'' +
                ", is_read='" + is_read + '\'' +
                ", publish_status='" + publish_status + '\'' +
                ", last_update_date='" + last_update_date + '\'' +
                '}';
    }
}
