/*
 * Holds one fee record as a serializable bean of nine String fields that are set and read only
 * through plain getters and setters. Amounts and the payment date are kept as text, so nothing
 * here parses, checks or totals them, and callers must do any arithmetic or date handling.
 */
package com.mibero.apps.discovery.model;

import java.io.Serializable;

/**
 * There is only the default constructor, so every field starts as null until its setter runs.
 * Because all fields are Strings, Java serialization needs no special handling for any of them.
 */
public class Fees implements Serializable {
    private String type_id;
    private String fee_name;
    private String fee_desc;
    /**
     * Amounts compare only as text, so "900" sorts after "1500" in String order even though it is
     * the smaller number.
     */
    private String total_fee_amount;
    private String amount_paid;
    private String payment_ramarks,payment_date,fee_payemnt_id,fee_receipt_path;

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getFee_name() {
        return fee_name;
    }

    public void setFee_name(String fee_name) {
        this.fee_name = fee_name;
    }

    public String getFee_desc() {
        return fee_desc;
    }

    public void setFee_desc(String fee_desc) {
        this.fee_desc = fee_desc;
    }

    public String getTotal_fee_amount() {
        return total_fee_amount;
    }

    public void setTotal_fee_amount(String total_fee_amount) {
        this.total_fee_amount = total_fee_amount;
    }

    public String getAmount_paid() {
        return amount_paid;
    }

    public void setAmount_paid(String amount_paid) {
        this.amount_paid = amount_paid;
    }

    public String getPayment_ramarks() {
        return payment_ramarks;
    }

    public void setPayment_ramarks(String payment_ramarks) {
        this.payment_ramarks = payment_ramarks;
    }

    public String getPayment_date() {
        return payment_date;
    }

    public void setPayment_date(String payment_date) {
        this.payment_date = payment_date;
    }

    public String getFee_payemnt_id() {
        return fee_payemnt_id;
    }

    public void setFee_payemnt_id(String fee_payemnt_id) {
        this.fee_payemnt_id = fee_payemnt_id;
    }

    public String getFee_receipt_path() {
        return fee_receipt_path;
    }

    public void setFee_receipt_path(String fee_receipt_path) {
        this.fee_receipt_path = fee_receipt_path;
    }

    @Override
    public String toString() {
        // An unset field prints as 'null' inside quotes, such as fee_name='null', which looks the
        // same as a fee whose name is literally null.
        return "Fees{" +
                "type_id='" + type_id + '\'' +
                ", fee_name='" + fee_name + '\'' +
                ", fee_desc='" + fee_desc + '\'' +
                ", total_fee_amount='" + total_fee_amount + '\'' +
                ", amount_paid='" + amount_paid + '\'' +
                ", payment_ramarks='" + payment_ramarks + '\'' +
                ", payment_date='" + payment_date + '\'' +
                ", fee_payemnt_id='" + fee_payemnt_id + '\'' +
                ", fee_receipt_path='" + fee_receipt_path + '\'' +
                '}';
    }
}
