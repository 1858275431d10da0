package com.mibero.apps.discovery.model;

/**
 * The choices of the new-message screen: the class picked, and the recipients picked (or the
 * prompt text of the recipient list while none is picked).
 */
public class CreateMessage {

    private String classesList;
    private String studentList;

    public String getClassesList() {
        return classesList;
    }

    public void setClassesList(String classesList) {
        this.classesList = classesList;
    }

    public String getStudentList() {
        return studentList;
    }

    public void setStudentList(String studentList) {
        this.studentList = studentList;
    }
}
