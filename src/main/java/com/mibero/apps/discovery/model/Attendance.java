/*
 * Represents one student's attendance mark, which is kept in two forms: the att_status string and
 * the selected flag. Each constructor derives one form from the other, but each setter changes
 * only its own field, so the two can differ after construction.
 */
package com.mibero.apps.discovery.model;

public class Attendance implements Comparable<Attendance>{
    String name;
    String StudId;
    String rollNo;
    String att_status;


    public String getRollNo() {
        return rollNo;
    }

    public void setRollNo(String rollNo) {
        this.rollNo = rollNo;
    }

    public String getAtt_status() {
        return att_status;
    }

    public void setAtt_status(String att_status) {
        this.att_status = att_status;
    }

    boolean selected;

    public Attendance(String name, String studId, String rollNo, String att_status) {
        this.name = name;
        StudId = studId;
        this.rollNo = rollNo;
        this.att_status = att_status;
        // Only the exact string "Y" marks the student as selected; null, "N" or any other value
        // leaves selected false.
        if(att_status!=null){
            if(att_status.equals("Y")){
                selected = true;
            }
        }
    }

    public Attendance(String name, String studId, String rollNo, boolean selected) {
        this.name = name;
        StudId = studId;
        this.rollNo = rollNo;
        this.selected = selected;
        if (selected) {
            att_status = "Y";
        } else {
            att_status = "N";
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Attendance)) return false;

        Attendance that = (Attendance) o;

        // Equality and hashCode use name, StudId and selected, but not rollNo or att_status; a
        // null name or StudId throws NullPointerException here.
        if (selected != that.selected) return false;
        if (!name.equals(that.name)) return false;
        return StudId.equals(that.StudId);

    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + StudId.hashCode();
        result = 31 * result + (selected ? 1 : 0);
        return result;
    }

    public String getStudId() {
        return StudId;
    }

    public void setStudId(String studId) {
        StudId = studId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    @Override
    public String toString() {
        return "Attendance{" +
                "name='" + name + '\'' +
                ", StudId='" + StudId + '\'' +
                ", selected=" + selected +
                '}';
    }

    @Override
    public int compareTo(Attendance other) {
        // The operands are swapped, so sorting orders names descending; for example "Bo" sorts
        // before "Al", since "Bo".compareTo("Al") is positive.
        return other.getName().compareTo(name);
    }
}
