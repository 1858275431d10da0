/*
 * Holds one student's entry in a selectable list: name, student id, roll number, the status string
 * att_status and a pending amount. The five-argument constructor takes the status and amount and
 * starts unselected. The four-argument one derives the status from the selected flag and leaves
 * the amount null. Instances sort by name in descending order.
 */
package com.mibero.apps.discovery.model;

public class PendingFees implements Comparable<PendingFees> {
    String name;
    String StudId;
    String rollNo;
    String att_status;

    public void setRollNo(String rollNo) {
        this.rollNo = rollNo;
    }

    public String getAtt_status() {
        return att_status;
    }

    public void setAtt_status(String att_status) {
        this.att_status = att_status;
    }

    public String getRollNo() {
        return rollNo;
    }

    boolean selected;
    String pendingAmount;

    public PendingFees(String name, String studId, String roll, String status,String pending) {
        this.name = name;
        StudId = studId;
        this.rollNo = roll;
        this.att_status=status;
        this.selected = false;
        pendingAmount=pending;
    }

    /**
     * att_status is fixed here as "Y" when selected and "N" otherwise; setSelected does not update
     * it later.
     */
    public PendingFees(String name, String studId, String roll,boolean selected) {
        this.name = name;
        StudId = studId;
        this.rollNo = roll;
        this.selected = selected;
        if(selected){
            this.att_status="Y";
        }else{
            this.att_status="N";
        }
    }


    public String getPendingFees() {
        return pendingAmount;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    /**
     * Only name, StudId and selected count; name and StudId must be non-null on this object or a
     * NullPointerException is thrown. Because selected is included, toggling it changes both
     * equality and the hash code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PendingFees)) return false;

        PendingFees that = (PendingFees) o;

        return selected == that.selected
                && name.equals(that.name)
                && StudId.equals(that.StudId);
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
        return "PendingFees{" +
                "name='" + name + '\'' +
                ", StudId='" + StudId + '\'' +
                ", selected=" + selected +
                '}';
    }

    /**
     * Compares the other name against this one, which reverses natural order: for this "Amy" and
     * other "Bob", "Bob".compareTo("Amy") is positive, so Amy sorts after Bob.
     */
    @Override
    public int compareTo(PendingFees o) {
        return o.getName().compareTo(name);
    }
}
