package com.mibero.apps.discovery.model;

/**
 * One school event as the portal's getEvents reply sends it; Gson fills the fields by their JSON
 * keys, and the list screen hands the event to the detail screen as JSON.
 */
public class Events {
    private String event_id;
    private String event_name;
    private String event_owner;
    private String event_category;
    private String event_desc;
    private String event_start_date;
    private String event_end_date;
    private String event_fee;
    private String addr_line1, addr_line2, addr_line3, addr_line4;
    private String telephone1, telephone2, telephone3, telephone4;
    private String email1;
    private String web_url;

    public String getEvent_id() {
        return event_id;
    }

    public String getEvent_name() {
        return event_name;
    }

    public String getEvent_owner() {
        return event_owner;
    }

    public String getEvent_category() {
        return event_category;
    }

    public String getEvent_desc() {
        return event_desc;
    }

    public String getEvent_start_date() {
        return event_start_date;
    }

    public String getEvent_end_date() {
        return event_end_date;
    }

    public String getEvent_fee() {
        return event_fee;
    }

    public String getAddr_line1() {
        return addr_line1;
    }

    public String getAddr_line2() {
        return addr_line2;
    }

    public String getAddr_line3() {
        return addr_line3;
    }

    public String getAddr_line4() {
        return addr_line4;
    }

    public String getTelephone1() {
        return telephone1;
    }

    public String getTelephone2() {
        return telephone2;
    }

    public String getTelephone3() {
        return telephone3;
    }

    public String getTelephone4() {
        return telephone4;
    }

    public String getEmail1() {
        return email1;
    }

    public String getWeb_url() {
        return web_url;
    }
}
