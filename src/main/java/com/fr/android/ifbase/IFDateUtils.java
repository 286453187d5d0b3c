package com.fr.android.ifbase;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates from their parts.
 */
public class IFDateUtils {

    private IFDateUtils() {
    }

    /**
     * Midnight (local time) of the day; month counts from 1.
     */
    public static Date createDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, 0, 0, 0);
        return calendar.getTime();
    }
}
