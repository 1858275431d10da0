package com.mibero.apps.discovery.model;

/**
 * One holiday of the portal's holidayList; Gson fills the fields by their JSON keys.
 */
public class Holiday {
    private String holiday_date;
    private String holiday_desc;

    public String getHoliday_date() {
        return holiday_date;
    }

    public String getHoliday_desc() {
        return holiday_desc;
    }
}
