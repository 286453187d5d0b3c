package com.fr.android.bi.utils;

import com.fr.android.stable.IFLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * BI dates. A date in a widget's settings is either a fixed date or one relative to today, as
 * {"type": 19, "value": {"year", "month" (from 0), "day"}} for a fixed date, or {"type": unit,
 * "value": {"foffset": 0 before / 1 after, "fvalue": how many}} with unit 1 year, 2 quarter,
 * 3 month, 4 week, 5 day. Anything else counts as today.
 */
public class IFBIDateUtils {

    public static final int TYPE_FIXED = 19;
    private static final int UNIT_YEAR = 1;
    private static final int UNIT_QUARTER = 2;
    private static final int UNIT_MONTH = 3;
    private static final int UNIT_WEEK = 4;
    private static final int UNIT_DAY = 5;

    private IFBIDateUtils() {
    }

    /**
     * The millis (local midnight) the date stands for. The session is that of the dashboard the
     * date belongs to; relative dates count from the device's today.
     */
    public static long convertComplexDate(JSONObject complexDate, String sessionID) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (complexDate == null) {
            return calendar.getTimeInMillis();
        }
        int type = complexDate.optInt("type", TYPE_FIXED);
        JSONObject value = complexDate.optJSONObject("value");
        if (value == null) {
            value = complexDate;
        }
        if (type == TYPE_FIXED) {
            calendar.set(value.optInt("year", calendar.get(Calendar.YEAR)),
                    value.optInt("month", calendar.get(Calendar.MONTH)),
                    value.optInt("day", calendar.get(Calendar.DAY_OF_MONTH)));
            return calendar.getTimeInMillis();
        }
        int amount = value.optInt("fvalue") * (value.optInt("foffset") == 0 ? -1 : 1);
        switch (type) {
            case UNIT_YEAR:
                calendar.add(Calendar.YEAR, amount);
                break;
            case UNIT_QUARTER:
                calendar.add(Calendar.MONTH, amount * 3);
                break;
            case UNIT_MONTH:
                calendar.add(Calendar.MONTH, amount);
                break;
            case UNIT_WEEK:
                calendar.add(Calendar.DAY_OF_MONTH, amount * 7);
                break;
            case UNIT_DAY:
                calendar.add(Calendar.DAY_OF_MONTH, amount);
                break;
            default:
                break;
        }
        return calendar.getTimeInMillis();
    }

    /**
     * {"year", "month" (from 0), "day"} of the millis.
     */
    public static JSONObject convertMillis2JsonObject(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        JSONObject date = new JSONObject();
        try {
            date.put("year", calendar.get(Calendar.YEAR));
            date.put("month", calendar.get(Calendar.MONTH));
            date.put("day", calendar.get(Calendar.DAY_OF_MONTH));
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        return date;
    }

    /**
     * Turns a date value in place into the parts a date picker shows: a complex date (with
     * "type") gets year, month and day; a range's "start" and "end" likewise.
     */
    public static void convertComplexDate4DatePicker(JSONObject date, String sessionID) {
        if (date == null) {
            return;
        }
        try {
            if (date.has("type")) {
                JSONObject parts = convertMillis2JsonObject(convertComplexDate(date, sessionID));
                date.remove("type");
                date.remove("value");
                date.put("year", parts.optInt("year"));
                date.put("month", parts.optInt("month"));
                date.put("day", parts.optInt("day"));
            }
            String[] ends = {"start", "end"};
            for (String end : ends) {
                JSONObject part = date.optJSONObject(end);
                if (part != null && part.has("type")) {
                    date.put(end, convertMillis2JsonObject(convertComplexDate(part, sessionID)));
                }
            }
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
    }

    /**
     * Millis of 00:00:00.000 of the day; month counts from 0.
     */
    public static long getMillisOfDayBegin(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Millis of 23:59:59.999 of the day; month counts from 0.
     */
    public static long getMillisOfDayEnd(int year, int month, int day) {
        return getMillisOfDayBegin(year, month, day + 1) - 1;
    }
}
