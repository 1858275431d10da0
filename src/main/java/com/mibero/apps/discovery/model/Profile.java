/*
 * Holds one selectable profile entry: school id, user name, user type, student id, display role
 * and a selected flag. All of them are set by the single constructor and can be changed through
 * setters.
 */
package com.mibero.apps.discovery.model;

public class Profile {
    private String SchoolId;
    /**
     * This field is never assigned or read. The constructor's userName goes to
     * userName instead.
     */
    private String UserFullName;

    public Profile(String schoolId, String userName, String userType, String studentId, String displayRole, boolean selected) {
        SchoolId = schoolId;
        this.userName = userName;
        UserType = userType;
        StudentId = studentId;

        this.displayRole = displayRole;
        this.selected = selected;
    }

    /**
     * The class overrides neither equals nor hashCode, so profiles compare by identity, and
     * toString leaves this flag out.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private boolean selected;

    public String getSchoolId() {
        return SchoolId;
    }

    public void setSchoolId(String schoolId) {
        SchoolId = schoolId;
    }

    public String getUserType() {
        return UserType;
    }

    public void setUserType(String userType) {
        UserType = userType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStudentId() {
        return StudentId;
    }

    public void setStudentId(String studentId) {
        StudentId = studentId;
    }

    public String getDisplayRole() {
        return displayRole;
    }

    public void setDisplayRole(String displayRole) {
        this.displayRole = displayRole;
    }

    @Override
    public String toString() {
        return "Profile{" +
                "SchoolId='" + SchoolId + '\'' +
                ", UserType='" + UserType + '\'' +
                ", userName='" + userName + '\'' +
                ", StudentId='" + StudentId + '\'' +
                ", displayRole='" + displayRole + '\'' +
                '}';
    }

    private String UserType;
    private String userName;

    private String StudentId;

    private String displayRole;
}
