/*
 * Converts between month numbers and the three-letter names used in holiday-map keys.
 */
package com.apps.usacalendar.utils;

import java.util.Arrays;
import java.util.List;

public class Constants {

    private static final List<String> MONTH_NAMES = Arrays.asList("Jan", "Feb", "Mar", "Apr", "May",
            "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec");

    /**
     * month is one-based: 1 gives "Jan" and 12 gives "Dec".
     */
    public static String getMonthName(int month) {
        // 0 or 13 throws IndexOutOfBoundsException.
        return MONTH_NAMES.get(month - 1);
    }

    /**
     * "Jan" gives "01" and "Dec" gives "12", zero-padded for dd-MM-yyyy dates.
     */
    public static String getMonthInt(String monthName) {
        int month = MONTH_NAMES.indexOf(monthName) + 1;
        // An unlisted name makes indexOf return -1, so month is 0 and the result "00".
        return (month < 10) ? "0" + month : String.valueOf(month);
    }
}
