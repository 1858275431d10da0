package com.mibero.apps.discovery.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the login reply (Controllermainpage/authentication). status is "success" or "fail";
 * usertype, appVersion and schoolName come with both.
 */
public class LoginDTO {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("usertype")
    @Expose
    private String usertype;

    @SerializedName("appVersion")
    @Expose
    private int appVersion;

    @SerializedName("schoolName")
    @Expose
    private String schoolName;

    @SerializedName("studentId")
    @Expose
    private String studentId;

    @SerializedName("featureList")
    @Expose
    private List<FeatureList> featureList;

    @SerializedName("isClassTeacher")
    @Expose
    private String isClassTeacher;

    @SerializedName("userId")
    @Expose
    private String userId;

    @SerializedName("userName")
    @Expose
    private String userName;

    @SerializedName("schoolId")
    @Expose
    private String schoolId;

    @SerializedName("studentName")
    @Expose
    private String studentName;

    public String getStatus() {
        return status;
    }

    public String getUsertype() {
        return usertype;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getStudentId() {
        return studentId;
    }

    public List<FeatureList> getFeatureList() {
        return featureList;
    }

    public String getIsClassTeacher() {
        return isClassTeacher;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getStudentName() {
        return studentName;
    }

}
