package com.mibero.apps.discovery.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one profile card of Controllersettingsview/func_get_settings_android: a parent's
 * active child (stud_ names and date of birth) or a teacher's or admin's own names, with two
 * mobile numbers.
 */
public class StudentDetail {

    @SerializedName("first_name")
    @Expose
    private String first_name;

    @SerializedName("middle_name")
    @Expose
    private String middle_name;

    @SerializedName("last_name")
    @Expose
    private String last_name;

    @SerializedName("stud_first_name")
    @Expose
    private String firstName;

    @SerializedName("stud_middle_name")
    @Expose
    private String stud_middle_name;

    @SerializedName("stud_last_name")
    @Expose
    private String stud_last_name;

    @SerializedName("stud_dob")
    @Expose
    private String stud_dob;

    @SerializedName("telephone1")
    @Expose
    private String telephone1;

    @SerializedName("telephone2")
    @Expose
    private String telephone2;

    public String getFirst_name() {
        return first_name;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getStud_middle_name() {
        return stud_middle_name;
    }

    public void setStud_middle_name(String stud_middle_name) {
        this.stud_middle_name = stud_middle_name;
    }

    public String getStud_last_name() {
        return stud_last_name;
    }

    public void setStud_last_name(String stud_last_name) {
        this.stud_last_name = stud_last_name;
    }

    public String getStud_dob() {
        return stud_dob;
    }

    public void setStud_dob(String stud_dob) {
        this.stud_dob = stud_dob;
    }

    public String getTelephone1() {
        return telephone1;
    }

    public void setTelephone1(String telephone1) {
        this.telephone1 = telephone1;
    }

    public String getTelephone2() {
        return telephone2;
    }

    public void setTelephone2(String telephone2) {
        this.telephone2 = telephone2;
    }
}
