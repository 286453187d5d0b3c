/*
 * Builds the pickers that the date filter's type calls for and fills them from the widget's
 * current value, falling back to today. A range gets two day pickers, a day type gets one, and
 * other types get a year picker plus, for some types, a quarter or month picker. getValue reads
 * whichever pickers were created, so the null pickers also mark which layout is in use.
 */
package com.fr.android.bi.parameter.ui.widget;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fr.android.bi.R;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * The editor of a date filter: a year (49), a year and quarter (50), a year and month (51), a day
 * (52, 61), or a range of days from a start to an end (48). The value is {"year", "month" (from 0),
 * "quarter", "day"} as the type needs, or {"start": {..}, "end": {..}} for a range.
 */
public class IFParaDateEditor extends IFParaBaseEditor {

    /**
     * The year picker's bounds; createPicker clamps a stored year outside them to the nearer
     * bound.
     */
    private static final int FIRST_YEAR = 1900;
    private static final int LAST_YEAR = 2100;

    private final String type;
    private NumberPicker yearPicker;
    private NumberPicker partPicker;
    private DatePicker dayPicker;
    private DatePicker endPicker;

    public IFParaDateEditor(Context context, JSONObject options) {
        super(context);
        type = options.optString("type");
        // The widget's current value; its month is counted from 0, as DatePicker also counts it.
        JSONObject value = IFParaValuesLoader.readValue(options);
        Calendar today = Calendar.getInstance();
        // A range needs both pickers: endPicker is set only here, and getValue uses that to
        // recognise a range.
        if (IFStringUtils.equals(type, "48")) {
            dayPicker = addDay(context, R.string.fr_para_date_start, value.optJSONObject("start"), today);
            endPicker = addDay(context, R.string.fr_para_date_end, value.optJSONObject("end"), today);
        } else if (IFStringUtils.equals(type, "52") || IFStringUtils.equals(type, "61")) {
            dayPicker = addDay(context, 0, value, today);
        } else {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            // Any type other than 48, 52 or 61 falls through to here, so a type with no matching
            // branch below still gets the year picker alone.
            yearPicker = createPicker(context, FIRST_YEAR, LAST_YEAR, value.optInt("year", today.get(Calendar.YEAR)));
            row.addView(yearPicker);
            if (IFStringUtils.equals(type, "50")) {
                // A missing quarter defaults to today's: in May, Calendar.MONTH is 4, and 4 / 3 +
                // 1 gives quarter 2.
                partPicker = createPicker(context, 1, 4, value.optInt("quarter", today.get(Calendar.MONTH) / 3 + 1));
                row.addView(partPicker);
            } else if (IFStringUtils.equals(type, "51")) {
                // The picker shows months 1 to 12, so the stored month from 0 is shifted up by
                // one; getValue shifts it back.
                partPicker = createPicker(context, 1, 12, value.optInt("month", today.get(Calendar.MONTH)) + 1);
                row.addView(partPicker);
            }
            addView(row);
        }
    }

    private static NumberPicker createPicker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Clamps the start value into the range, e.g. a stored year of 1850 starts the picker at
        // 1900.
        picker.setValue(Math.max(min, Math.min(max, value)));
        // Keeps the picker's inner text field from taking focus, so the value changes only by
        // scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private DatePicker addDay(Context context, int titleId, JSONObject value, Calendar today) {
        if (titleId != 0) {
            TextView title = new TextView(context);
            title.setText(IFResourceUtil.getStringById(titleId));
            title.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
            addView(title);
        }
        DatePicker picker = new DatePicker(context);
        // A value counts as set only when it has a year above 0; in that case a missing month
        // becomes January (0) and a missing day becomes 1. Without a year, the picker shows
        // today's date.
        boolean set = value != null && value.optInt("year", 0) > 0;
        picker.updateDate(set ? value.optInt("year") : today.get(Calendar.YEAR),
                set ? value.optInt("month", 0) : today.get(Calendar.MONTH),
                set ? value.optInt("day", 1) : today.get(Calendar.DAY_OF_MONTH));
        addView(picker);
        return picker;
    }

    /**
     * Writes a picker's date in the value's layout, with the month from 0 as DatePicker gives it.
     */
    private static JSONObject day(DatePicker picker) throws JSONException {
        return new JSONObject().put("year", picker.getYear()).put("month", picker.getMonth()).put("day", picker.getDayOfMonth());
    }

    @Override
    public String getValue() {
        try {
            // endPicker exists only for a range, so this check must come before the single-day
            // check, because a range also has dayPicker set.
            if (endPicker != null) {
                return new JSONObject().put("start", day(dayPicker)).put("end", day(endPicker)).toString();
            }
            if (dayPicker != null) {
                return day(dayPicker).toString();
            }
            // Only the year-based types reach this point, and yearPicker was created for all of
            // them.
            JSONObject result = new JSONObject().put("year", yearPicker.getValue());
            if (IFStringUtils.equals(type, "50")) {
                result.put("quarter", partPicker.getValue());
            } else if (IFStringUtils.equals(type, "51")) {
                // The picker shows months from 1, while the value keeps them from 0, e.g. picker 3
                // is stored as 2.
                result.put("month", partPicker.getValue() - 1);
            }
            return result.toString();
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
            // On a JSON error the editor gives an empty object rather than a partial value.
            return "{}";
        }
    }
}
