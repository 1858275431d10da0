package com.mibero.apps.discovery.util;

import java.util.Calendar;

/**
 * Checks the dates and titles typed on the create and attendance screens. Months are zero-based,
 * as DatePicker gives them.
 */
public final class DateValidater {

    private static final int MAX_TITLE_LENGTH = 50;

    private DateValidater() {
    }

    /**
     * @return true if the date is today or later (a create screen refuses a past date)
     */
    public static boolean isGreaterThanTodaysDate(int year, int monthOfYear, int dayOfMonth) {
        return compareWithToday(year, monthOfYear, dayOfMonth) >= 0;
    }

    /**
     * @return true if the date is today or earlier (a roll call refuses a future date)
     */
    public static boolean isLessThanTodaysDate(int year, int monthOfYear, int dayOfMonth) {
        return compareWithToday(year, monthOfYear, dayOfMonth) <= 0;
    }

    /**
     * @return true if the title, trimmed, has 1 to 50 characters
     */
    public static boolean checkTitleLength(String title) {
        return title != null && !title.trim().isEmpty() && title.trim().length() <= MAX_TITLE_LENGTH;
    }

    /** @return below 0 if the date is before today, 0 for today, above 0 after today */
    private static int compareWithToday(int year, int monthOfYear, int dayOfMonth) {
        Calendar today = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, monthOfYear, dayOfMonth);
        int[] a = {date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)};
        int[] b = {today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)};
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return a[i] < b[i] ? -1 : 1;
            }
        }
        return 0;
    }
}
