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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public List<FeatureList> getFeatureList() {
        return featureList;
    }

    public void setFeatureList(List<FeatureList> featureList) {
        this.featureList = featureList;
    }

    public String getIsClassTeacher() {
        return isClassTeacher;
    }

    public void setIsClassTeacher(String isClassTeacher) {
        this.isClassTeacher = isClassTeacher;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}
