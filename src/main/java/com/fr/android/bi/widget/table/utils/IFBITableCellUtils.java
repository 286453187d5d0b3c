/*
 * Turns raw table cell strings into display text and applies conditional styling to cells.
 * formatDate maps date-part codes to localized month, quarter and weekday names, or formats
 * epoch-millisecond strings with shared SimpleDateFormat instances chosen by type. formatNumber
 * scales a value by the magnitude level in the settings and builds a DecimalFormat pattern from
 * the decimal count and separator flag, while getNumberLevelString returns the unit label for that
 * same level. applyCellStyle reuses the same level-to-divider scale to compare a cell against an
 * icon threshold and against colour ranges checked by isInRange. getCount sizes a cell tree by
 * recursion.
 */
package com.fr.android.bi.widget.table.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;

import com.fr.android.bi.R;
import com.fr.android.bi.model.KeyCompat;
import com.fr.android.bi.utils.IFBIVersionHelper;
import com.fr.android.bi.widget.table.model.IFBITableCell;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IFBITableCellUtils {
    private static final String TAG = "IFBITableCellUtils";
    private static SimpleDateFormat MD = new SimpleDateFormat("MM-dd", Locale.getDefault());
    private static SimpleDateFormat YMD = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static SimpleDateFormat YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Keyed by the same dataType codes formatDate treats as timestamps: 10 gives year-month-day,
     * 13 adds time of day, and 12 gives only month-day. The three formatters are static and shared
     * by every call.
     */
    private static SparseArray<SimpleDateFormat> dateFormatMap = new SparseArray<SimpleDateFormat>();
    /**
     * The three name maps take the unpadded number as text ("1", not "01") and hold string
     * resource ids. Any other spelling misses the lookup, and formatDate then keeps the raw text.
     */
    private static Map<String, Integer> quarterMap = new HashMap<String, Integer>();
    private static Map<String, Integer> weekDayMap = new HashMap<String, Integer>();
    private static Map<String, Integer> monthMap = new HashMap<String, Integer>();

    static {
        // 字段格式对应的日期格式
        dateFormatMap.put(10, YMD);
        dateFormatMap.put(13, YMDHMS);
        dateFormatMap.put(12, MD);

        // 表示季度的字符串到字符串资源之间的对应
        quarterMap.put("1", R.string.fr_date_quarter_1st);
        quarterMap.put("2", R.string.fr_date_quarter_2nd);
        quarterMap.put("3", R.string.fr_date_quarter_3rd);
        quarterMap.put("4", R.string.fr_date_quarter_4th);

        // 表示星期的字符串到字符串资源之间的对应
        weekDayMap.put("1", R.string.fr_monday);
        weekDayMap.put("2", R.string.fr_tuesday);
        weekDayMap.put("3", R.string.fr_wednesday);
        weekDayMap.put("4", R.string.fr_thursday);
        weekDayMap.put("5", R.string.fr_friday);
        weekDayMap.put("6", R.string.fr_saturday);
        weekDayMap.put("7", R.string.fr_sunday);

        // 表示月份的字符串到字符串资源之间的对应
        monthMap.put("1", R.string.fr_january);
        monthMap.put("2", R.string.fr_february);
        monthMap.put("3", R.string.fr_march);
        monthMap.put("4", R.string.fr_april);
        monthMap.put("5", R.string.fr_may);
        monthMap.put("6", R.string.fr_june);
        monthMap.put("7", R.string.fr_july);
        monthMap.put("8", R.string.fr_august);
        monthMap.put("9", R.string.fr_september);
        monthMap.put("10", R.string.fr_october);
        monthMap.put("11", R.string.fr_november);
        monthMap.put("12", R.string.fr_december);
    }

    /**
     * 格式化日期
     *
     * @param text     值
     * @param dataType 类型
     * @return 格式化后的值
     */
    public static String formatDate(String text, int dataType) {
        // Blank text gives an empty string. Codes 6, zero or negative, and any code not handled
        // below return the text unchanged. Codes 8, 7 and 9 translate a month, quarter or weekday
        // number through the maps, keeping the text when the key is absent. Codes 10, 12 and 13
        // read the text as epoch milliseconds.
        text = IFStringUtils.removeNullStr(text);
        String result = text;
        if (IFStringUtils.isBlank(text)) {
            result = "";
        } else if (dataType > 0 && dataType != 6) {
            if (dataType == 8) {
                if (monthMap.containsKey(text)) {
                    int id = monthMap.get(text);
                    result = IFResourceUtil.getStringById(id, text);
                }
            } else if (dataType == 7) {
                if (quarterMap.containsKey(text)) {
                    int id = quarterMap.get(text);
                    result = IFResourceUtil.getStringById(id, text);
                }
            } else if (dataType == 9) {
                if (weekDayMap.containsKey(text)) {
                    int id = weekDayMap.get(text);
                    result = IFResourceUtil.getStringById(id, text);
                }
            } else if (dataType == 12 || dataType == 10 || dataType == 13) {

                // Non-numeric text is only logged, so the original string is shown instead of a
                // date.
                if (!IFStringUtils.isNumber(text)) {
                    IFLogger.info(text + " is not a number");
                } else {

                    SimpleDateFormat df = dateFormatMap.get(dataType);

                    if (df == null) {
                        IFLogger.error("text = " + text + ",dataType = " + dataType + "的DateFormat未定义");
                    } else {
                        // The date is formatted in the device's default time zone. For example,
                        // text "0" with dataType 10 gives the epoch start as a yyyy-MM-dd string.
                        long timeMillis = Long.parseLong(text);
                        Date date = new Date(timeMillis);
                        result = df.format(date);
                    }
                }
            } else {
                Log.w(TAG, "formatDate: text = " + text + ",dataType = " + dataType + "使用原始值");
            }
        }

        return result;
    }

    /**
     * 格式化数字
     *
     * @param text     值
     * @param settings 设置
     * @return 值
     */
    public static String formatNumber(String text, JSONObject settings) {
        // Returns an empty string when the text is blank, and the text unchanged when it does not
        // parse as a double. Otherwise the value is divided by the level's divider and rounded
        // half up. The pattern allows up to two optional decimals when format is -1, none when
        // format is 0, and exactly format fixed decimals otherwise.
        text = IFStringUtils.removeNullStr(text);
        String result = text;
        if (IFStringUtils.isBlank(text)) {
            result = "";
        } else {
            double v;
            try {
                v = Double.parseDouble(result);
            } catch (NumberFormatException e) {
                IFLogger.error(e.getLocalizedMessage());
                return result;
            }

            int format = -1;
            // 没有设置时，低于402的版本默认不显示千分位
            boolean separator = !IFBIVersionHelper.isLowerThan(402);
            int numLevel = 1;
            if (settings != null) {
                KeyCompat keyCompat = KeyCompat.get();
                numLevel = settings.optInt(keyCompat.numLevel, 1);
                format = settings.optInt(keyCompat.formatDecimal, -1);
                // Settings without the separator key keep the version-based default.
                separator = settings.optBoolean(keyCompat.numSeparators, separator);
            }


            // Level 5 divides by 0.01, which multiplies by 100 for a percentage; unknown levels
            // leave the value unscaled. Example: 123456 at level 2 becomes 12.3456 and, with
            // format -1, prints "12.35".
            double divider = 1.0;
            switch (numLevel) {
                case 1:
                    divider = 1.0;
                    break;
                case 2:
                    divider = 10000.0;
                    break;
                case 3:
                    divider = 1000000.0;
                    break;
                case 4:
                    divider = 100000000.0;
                    break;
                case 5:
                    divider = 0.01;
                    break;
                default:
                    divider = 1;
                    break;
            }
            v = v / divider;
            // At level 4, a positive scaled value below 0.000001 skips the pattern and is printed
            // with String.valueOf. That can give scientific notation such as "5.0E-7".
            if (numLevel == 4 && v > 0 && v < 0.000001) {
                result = String.valueOf(v);
            } else {
                StringBuilder pattern = new StringBuilder();

                if (format == -1) {
                    pattern.append("##0.##");
                } else if (format == 0) {
                    pattern.append("##0");
                } else {
                    pattern.append("##0.");
                    // A format of 2 yields "##0.00", so 0.125 prints as "0.13" under half-up
                    // rounding.
                    for (int i = 0; i < format; i++) {
                        pattern.append("0");
                    }
                }

                if (separator) {
                    // A leading comma makes DecimalFormat group every three integer digits, e.g.
                    // 1234567 prints as "1,234,567".
                    pattern.insert(0, ",");
                }

                DecimalFormat decimalFormat = new DecimalFormat(pattern.toString());
                decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                result = decimalFormat.format(v);

                // Only the percent level appends its unit to the number itself; the word units for
                // levels 2 to 4 are left to getNumberLevelString.
                if (numLevel == 5) {
                    result += "%";
                }
            }

        }
        return result;
    }

    /**
     * 获取大数值的单位字符串
     *
     * @param settings 设置
     * @return 字符串
     */
    public static String getNumberLevelString(JSONObject settings) {
        // Returns the unit label for the same level codes formatNumber scales by: resource strings
        // for levels 2 to 4 and "%" for level 5. It returns an empty string for level 1, for other
        // codes, for null settings, or when no device context is available.
        String s = "";
        Context context = IFContextHelper.getDeviceContext();
        if(settings != null && context != null) {
            KeyCompat keyCompat = KeyCompat.get();
            int numLevel = settings.optInt(keyCompat.numLevel, 1);
            switch (numLevel) {
                case 2:
                    s = context.getString(R.string.fr_bi_ten_thousand);
                    break;
                case 3:
                    s = context.getString(R.string.fr_bi_million);
                    break;
                case 4:
                    s = context.getString(R.string.fr_bi_hundred_million);
                    break;
                case 5:
                    s = "%";
                    break;
                default:
                    break;
            }
        }

        return s;
    }

    /**
     * 赋予自定义样式给单元格
     *
     * @param cell     单元格
     * @param settings 样式设置
     */
    public static void applyCellStyle(IFBITableCell cell, JSONObject settings) {
        // Does nothing when settings are null or empty, or when the cell value is blank or not
        // numeric. The icon check compares the raw value with the mark scaled up by the level
        // divider, because the mark is written in display units. The colour conditions instead
        // compare the value scaled down, d / divider, against their ranges.
        if (settings != null && settings.length() != 0) {
            String value = cell.getValue();
            if (IFStringUtils.isBlank(value)) {
                return;
            }

            double d;

            try {
                d = Double.parseDouble(value);
            } catch (Exception e) {
                IFLogger.error(e.getLocalizedMessage());
                return;
            }

            double divider = 1.0;
            KeyCompat keyCompat = KeyCompat.get();
            int numLevel = settings.optInt(keyCompat.numLevel, 1);
            switch (numLevel) {
                case 1:
                    divider = 1.0;
                    break;
                case 2:
                    divider = 10000.0;
                    break;
                case 3:
                    divider = 1000000.0;
                    break;
                case 4:
                    divider = 100000000.0;
                    break;
                case 5:
                    divider = 0.01;
                    break;
                default:
                    divider = 1;
                    break;
            }

            // Icon style 1, which is also the default, means no icon, so the mark is read only for
            // other styles.
            int style = settings.optInt(keyCompat.iconStyle, 1);
            if (style != 1) {
                String mark = settings.optString("mark");
                // 补全省略的前导零
                if (mark.startsWith(".")) {
                    mark = '0' + mark;
                }

                // A non-numeric mark leaves the cell without an icon. Example: level 2 and mark
                // "3" give a threshold of 30000, so a value of 45000 gets the green icon, 30000
                // the orange one and 12000 the red one.
                if (IFStringUtils.isNumber(mark)) {
                    cell.setIcon(style);
                    double expected = Double.parseDouble(mark);
                    if (d > expected * divider) {
                        cell.setIconColor(Color.parseColor("#58cc7d"));
                    } else if (d == expected * divider) {
                        cell.setIconColor(Color.parseColor("#f9a744"));
                        cell.setColor(IFUIConstants.BI_TABLE_TEXT_COLOR);
                    } else {
                        cell.setIconColor(Color.parseColor("#e85050"));
                    }
                }
            }
            JSONArray conditions = settings.optJSONArray("conditions");

            // Conditions are tried in order, and the first matching range sets the text colour and
            // ends the method, so earlier entries win over later overlapping ones. Null or empty
            // entries are skipped.
            if (conditions != null && conditions.length() > 0) {
                for (int i = 0; i < conditions.length(); i++) {
                    JSONObject condition = conditions.optJSONObject(i);

                    if (condition != null && condition.length() > 0) {
                        JSONObject range = condition.optJSONObject("range");

                        if (isInRange(range, d / divider)) {
                            cell.setColor(Color.parseColor(condition.optString("color")));
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false for a null or empty range and for one whose min and max are both empty. Each
     * bound that is present and numeric must hold, inclusively only when closemin or closemax is
     * true; a bound that is present but not a number is ignored. Example: min "10" with closemin
     * false and max "20" with closemax true accepts 20 but rejects 10.
     */
    private static boolean isInRange(JSONObject range, double d) {
        boolean inRangeFlag = false;
        if (range != null && range.length() > 0) {
            // closemin表示是否包含边界最小值

            boolean leftInclusive = range.optBoolean("closemin");
            //closemax表示是否包含边界最大值
            boolean rightInclusive = range.optBoolean("closemax");

            String min = range.optString("min");
            String max = range.optString("max");
            String temp = max + min;

            // 任何一边有数值则判断
            if (!IFStringUtils.isEmpty(temp)) {

                // 不满足表中某个条件时直接返回

                if (IFStringUtils.isNotEmpty(min)
                        && IFStringUtils.isNumber(min)) {
                    double minDouble = Double.parseDouble(min);

                    if (d < minDouble || (d == minDouble && !leftInclusive)) {
                        return inRangeFlag;
                    }
                }

                if (IFStringUtils.isNotEmpty(max)
                        && IFStringUtils.isNumber(max)) {
                    double maxDouble = Double.parseDouble(max);
                    if (d > maxDouble || (d == maxDouble && !rightInclusive)) {
                        return inRangeFlag;
                    }
                }

                inRangeFlag = true;
            }
        } else {
            inRangeFlag = false;
        }

        return inRangeFlag;
    }

    /**
     * 获取一个单元格下所有子单元格（包含自己）的数量
     *
     * @param cell 单元格
     * @return 数量
     */
    public static int getCount(IFBITableCell cell) {
        // Counts the cell plus every descendant, regardless of collapse state; a null cell counts
        // as zero.
        return cell == null ? 0 : getCount(cell.getChildren()) + 1;
    }

    /**
     * Sums getCount over the list, so roots A (with two children) and B total 4. Null entries and
     * a null or empty list count as zero.
     */
    public static int getCount(List<IFBITableCell> cells) {
        if (cells == null || cells.isEmpty()) {
            return 0;
        }

        int count = 0;

        for (IFBITableCell tableCell : cells) {
            if (tableCell != null) {
                count += getCount(tableCell);
            }
        }

        return count;
    }
}
