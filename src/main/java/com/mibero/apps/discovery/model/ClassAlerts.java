/*
 * Models one class alert and converts it to and from a database row. convertAlertToContentValues
 * builds the values to store, and contentValueToObject rebuilds an alert from a cursor's current
 * row through the fifteen-argument constructor. The two directions are not symmetric: the written
 * values hold neither _id nor is_read, yet reading requires both columns, so those must come from
 * the table itself.
 */
package com.mibero.apps.discovery.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class ClassAlerts implements Serializable{
   /**
    * Most fields are package-private, so classes in this package can reach them without the
    * getters.
    */
   String alert_title;
   String alert_body;
   String alert_id;
   String created_by;
   String assigned_to;
   /**
    * Dates and times are kept as the strings given; no parsing or formatting happens in this
    * class.
    */
   String creation_time;
   String start_date;
   String end_date;
   String last_name;
   String first_name;
   String image_path;
   private String publish_status;
   private String last_update_date;
    /**
     * Local row key read from the "_id" column; the no-argument constructor leaves it 0, and
     * convertAlertToContentValues never writes it.
     */
    private int _ID;
   /**
    * Read state, kept as a string from the "is_read" column; the write conversion omits it, so an
    * SQLite update built from those values leaves the stored read state unchanged.
    */
   private String isRead;

    public ClassAlerts(){
    }

    /**
     * The argument order differs from the field order: last_name precedes first_name, and _ID,
     * isRead, publish_status and last_update_date follow image_path. contentValueToObject depends
     * on this exact order.
     */
    public ClassAlerts(String alert_title, String alert_body, String alert_id, String created_by, String assigned_to, String creation_time, String start_date, String end_date, String last_name, String first_name, String image_path, int _ID, String isRead, String publish_status, String last_update_date) {
        this.alert_title = alert_title;
        this.alert_body = alert_body;
        this.alert_id = alert_id;
        this.created_by = created_by;
        this.assigned_to = assigned_to;
        this.creation_time = creation_time;
        this.start_date = start_date;
        this.end_date = end_date;
        this.last_name = last_name;
        this.first_name = first_name;
        this.image_path = image_path;
        this._ID = _ID;
        this.isRead = isRead;
        this.publish_status = publish_status;
        this.last_update_date = last_update_date;
    }

    public String getAlert_title() {
        return alert_title;
    }

    public void setAlert_title(String alert_title) {
        this.alert_title = alert_title;
    }

    public String getAlert_body() {
        return alert_body;
    }

    public void setAlert_body(String alert_body) {
        this.alert_body = alert_body;
    }

    public String getAlert_id() {
        return alert_id;
    }

    public void setAlert_id(String alert_id) {
        this.alert_id = alert_id;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getAssigned_to() {
        return assigned_to;
    }

    public void setAssigned_to(String assigned_to) {
        this.assigned_to = assigned_to;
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

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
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

    public int get_ID() {
        return _ID;
    }

    public void set_ID(int _ID) {
        this._ID = _ID;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    /**
     * Each key written matches a column that contentValueToObject reads, so a stored alert can be
     * read back; _id and is_read are the two columns it leaves out.
     */
    public ContentValues convertAlertToContentValues(){
        ContentValues values = new ContentValues();
        // alert_id and last_update_date go in as they are, possibly null, while every other text
        // column gets "" in place of null; for example, a missing first name is stored as an empty
        // string.
        values.put("alert_id", getAlert_id());
        values.put("alert_title", getAlert_title() == null ? "" : getAlert_title());
        values.put("alert_body", getAlert_body() == null ? "" : getAlert_body());
        values.put("created_by", getCreated_by() == null ? "" : getCreated_by());
        values.put("start_date",getStart_date() == null ? "" : getStart_date());
        values.put("end_date", getEnd_date() == null ? "" : getEnd_date());
        values.put("assigned_to", getAssigned_to() == null ? "" : getAssigned_to());
        values.put("creation_time", getCreation_time() == null ? "" : getCreation_time());
        values.put("first_name", getFirst_name() == null ? "" : getFirst_name());
        values.put("last_name", getLast_name() == null ? "" : getLast_name());
        values.put("image_path", getImage_path() == null ? "" : getImage_path());
        values.put("publish_status", getPublish_status() == null ? "" : getPublish_status());
        values.put("last_update_date", getLast_update_date());
        return values;
    }

    /**
     * Reads the cursor's current row, so the caller must first move the cursor onto a valid row.
     * getColumnIndexOrThrow throws IllegalArgumentException if any of the fifteen columns is
     * absent, for example when a query projects only alert_title.
     */
    public static ClassAlerts contentValueToObject(Cursor cursor){
        // _id is the local row key, separate from the alert_id string.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String alert_title = cursor.getString(cursor.getColumnIndexOrThrow("alert_title"));
        String alert_body = cursor.getString(cursor.getColumnIndexOrThrow("alert_body"));
        String alert_id = cursor.getString(cursor.getColumnIndexOrThrow("alert_id"));
        String assigned_to = cursor.getString(cursor.getColumnIndexOrThrow("assigned_to"));
        String first_name = cursor.getString(cursor.getColumnIndexOrThrow("first_name"));
        String last_name = cursor.getString(cursor.getColumnIndexOrThrow("last_name"));
        String created_by = cursor.getString(cursor.getColumnIndexOrThrow("created_by"));
        String creation_time = cursor.getString(cursor.getColumnIndexOrThrow("creation_time"));
        String start_date = cursor.getString(cursor.getColumnIndexOrThrow("start_date"));
        String end_date = cursor.getString(cursor.getColumnIndexOrThrow("end_date"));
        String is_read = cursor.getString(cursor.getColumnIndexOrThrow("is_read"));
        String image_path = cursor.getString(cursor.getColumnIndexOrThrow("image_path"));
        String publish_status = cursor.getString(cursor.getColumnIndexOrThrow("publish_status"));
        String last_update_date = cursor.getString(cursor.getColumnIndexOrThrow("last_update_date"));

        // Arguments are passed by position, so last_name must go before first_name and id before
        // is_read to match the constructor.
        return new ClassAlerts(alert_title, alert_body, alert_id, created_by, assigned_to, creation_time, start_date, end_date, last_name, first_name, image_path, id,is_read, publish_status, last_update_date);
    }

    @Override
    public String toString() {
        // Lists every field, with _ID and isRead first.
        return "ClassAlerts{" +
                "_ID=" + _ID +
                ", isRead='" + isRead + '\'' +
                ", alert_title='" + alert_title + '\'' +
                ", alert_body='" + alert_body + '\'' +
                ", alert_id='" + alert_id + '\'' +
                ", created_by='" + created_by + '\'' +
                ", assigned_to='" + assigned_to + '\'' +
                ", creation_time='" + creation_time + '\'' +
                ", start_date='" + start_date + '\'' +
                ", end_date='" + end_date + '\'' +
                ", last_name='" + last_name + '\'' +
                ", first_name='" + first_name + '\'' +
                ", image_path='" + image_path + '\'' +
                ", publish_status='" + publish_status + '\'' +
                ", last_update_date='" + last_update_date + '\'' +
                '}';
    }
}
