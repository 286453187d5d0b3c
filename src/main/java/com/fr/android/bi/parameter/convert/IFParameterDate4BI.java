/*
 * Specialises the BI parameter for date widgets whose value is a JSON object holding a year, a
 * zero-based month, a quarter and a day, or a start/end pair of such objects. At construction,
 * initValue normalises the stored value and turns entries marked with a "type" into plain date
 * objects. getValue4Label renders the value as text with year, month and day suffixes and records
 * whether it is a range, and later month formatting reads that flag. addServerResultToJSON and
 * getValue4BIServer turn the same value into filter objects for each of the widget's dimensions,
 * using a group code for each date level.
 */
package com.fr.android.bi.parameter.convert;

import android.content.Context;

import com.fr.android.bi.R;
import com.fr.android.bi.model.KeyCompat;
import com.fr.android.bi.utils.IFBIDateUtils;
import com.fr.android.ifbase.IFDateUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFParameterDate4BI extends IFParameter4BIBase {

    /**
     * Quarter label resources indexed by quarter minus one, so only quarters 1 to 4 can be looked
     * up.
     */
    static final int[] QUARTER_ID = new int[]{R.string.fr_date_quarter_1st, R.string.fr_date_quarter_2nd, R.string.fr_date_quarter_3rd, R.string.fr_date_quarter_4th};

    /**
     * Set by getValue4Label and read by makeValue4Month, so month text depends on the last label
     * that was computed.
     */
    private boolean isDataRange;
    
    public IFParameterDate4BI(Context context, String label, JSONObject widgetJson, String sessionID) {
        super(context, label, widgetJson, sessionID);
    }

    @Override
    protected void initValue() {
        // Unlike the base version, an empty-string value is also replaced with an empty object,
        // and preTreatValue runs before the value string is captured.
        if (!initOptions.has("value") || initOptions.optString("value").equals("")) {
            try {
                initOptions.put("value", new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        preTreatValue();
        value = initOptions.optString("value");
    }

    private void preTreatValue() {
        try {
            // Type 51 values that already hold a month are left unchanged.
            if (IFStringUtils.equals(type, "51") && initOptions.optJSONObject("value").has("month")) {

            } else if (IFStringUtils.equals(type, "48")) {
                JSONObject oldValue = initOptions.optJSONObject("value");
                if (oldValue != null) {
                    JSONObject start = oldValue.optJSONObject("start");
                    JSONObject end = oldValue.optJSONObject("end");
                    if (start != null) {
                        if (start.has("type") && start.optInt("type") != 19) {
                            JSONObject val = IFBIDateUtils.convertMillis2JsonObject(IFBIDateUtils.convertComplexDate(start, sessionID));
                            oldValue.put("start", val);
                        }
                        if (start.has("type") && start.optInt("type") == 19) {
                            oldValue.put("start", start.optJSONObject("value"));
                        }
                    }
                    if (end != null) {
                        if (end.has("type") && end.optInt("type") != 19) {
                            JSONObject val = IFBIDateUtils.convertMillis2JsonObject(IFBIDateUtils.convertComplexDate(end, sessionID));
                            oldValue.put("end", val);
                        }
                        if (end.has("type") && end.optInt("type") == 19) {
                            oldValue.put("end", end.optJSONObject("value"));
                        }
                    }
                }
            } else if (IFStringUtils.equals(type, "52")) {
                JSONObject oldValue = initOptions.optJSONObject("value");
                if (oldValue != null) {
                    if (oldValue.has("type") && oldValue.optInt("type") != 19) {
                        JSONObject val = IFBIDateUtils.convertMillis2JsonObject(IFBIDateUtils.convertComplexDate(oldValue, sessionID));
                        initOptions.put("value", val);
                    }
                    if (oldValue.has("type") && oldValue.optInt("type") == 19) {
                        initOptions.put("value", initOptions.optJSONObject("value").optJSONObject("value"));
                    }
                }

            } else if (IFStringUtils.equals(type, "49") && initOptions.optJSONObject("value") == null && initOptions.optInt("value") != 0) {
                int year = initOptions.optInt("value");
                JSONObject val = new JSONObject().put("year", year);
                initOptions.put("value", val);

            }

        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
    }

    @Override
    public int getImageID(Context context) {
        return R.drawable.fr_icon_datetime_normal;
    }

    /**
     * Builds the label from the year plus type-specific parts. For example, type 51 with
     * {"year":7,"month":2} gives "7年3月", and type 50 with quarter 2 appends a space and the second
     * quarter string.
     */
    @Override
    public String getValue4Label() {
        String label = "";
        if (IFStringUtils.isNotEmpty(value)) {
            try {
                JSONObject valueObject = new JSONObject(value);
                if (valueObject.length() > 0) {
                    if (valueObject.has("start") || valueObject.has("end")) {
                        isDataRange = true;
                        label = makeValue4DataRange(valueObject);
                    } else {
                        isDataRange = false;
                        label = makeValue4Year(valueObject);
                        if (IFStringUtils.equals(type, "50")) {
                            label = label + makeValue4Quarter(valueObject);
                        }
                        if (IFStringUtils.equals(type, "51")) {
                            label = label + makeValue4Month(valueObject);
                        }
                        if (IFStringUtils.equals(type, "52") || IFStringUtils.equals(type, "61")) {
                            label = label + makeValue4Month(valueObject) + makeValue4Day(valueObject);
                        }
                    }
                }
            } catch (JSONException e) {
                IFLogger.error(e.getLocalizedMessage());
                // A value that is not a JSON object is shown as the raw string.
                return value;
            }
        }
        // Any empty result, including one from an empty object, falls back to defaultEmptyValue.
        return IFStringUtils.isEmpty(label) ? defaultEmptyValue : label;
    }

    /**
     * Gives "start:X end:Y", with defaultEmptyValue standing in for a missing side. When both
     * sides are empty it returns an empty string, which getValue4Label then turns into
     * defaultEmptyValue.
     */
    private String makeValue4DataRange(JSONObject valueObject) {
        String label = "";
        JSONObject start = valueObject.optJSONObject("start");
        JSONObject end = valueObject.optJSONObject("end");
        String startV = "";
        String endV = "";
        if (start != null) {
            startV = makeValue4Year(start) + makeValue4Month(start) + makeValue4Day(start);
        }
        if (end != null) {
            endV = makeValue4Year(end) + makeValue4Month(end) + makeValue4Day(end);
        }

        label = label + IFResourceUtil.getStringById(R.string.fr_para_date_start) + ":" +
                (IFStringUtils.isEmpty(startV) ? defaultEmptyValue : startV);
        label = label + " " +
                IFResourceUtil.getStringById(R.string.fr_para_date_end) + ":" +
                (IFStringUtils.isEmpty(endV) ? defaultEmptyValue : endV);

        if (IFStringUtils.isEmpty(startV) && IFStringUtils.isEmpty(endV)) {
            label = "";
        }
        return label;
    }

    private String makeValue4Year(JSONObject oldObj) {
        int year = oldObj.optInt("year", 0);
        // A year below 1, or a missing year, produces no text.
        return year < 1 ? "" : year + "年";
    }

    /**
     * The month is stored zero-based, so 2 shows as "3月", and a missing month (-1) becomes 0 and
     * shows nothing. On a pad always, and on a phone only while isDataRange is set, a month with
     * neither a year nor a day is hidden.
     */
    private String makeValue4Month(JSONObject oldObj) {
        int month;
        if (IFDeviceUtils.isPad()) {
            month = oldObj.optInt("month", -1) + 1;
            int year = oldObj.optInt("year", 0);
            int day = oldObj.optInt("day", 0);
            if (year == 0 && day == 0) {
                return "";
            }
        } else {
            month = oldObj.optInt("month", -1) + 1;
            if (isDataRange) {
                int year = oldObj.optInt("year", 0);
                int day = oldObj.optInt("day", 0);
                if (year == 0 && day == 0) {
                    return "";
                }
            }
        }
        return month < 1 ? "" : month + "月";
    }

    private String makeValue4Day(JSONObject oldObj) {
        int day = oldObj.optInt("day", 0);
        return day < 1 ? "" : day + "日";
    }

    private String makeValue4Quarter(JSONObject oldObj) {
        int quarter = oldObj.optInt("quarter", 0);
        // A quarter of 0 or a missing quarter gives nothing; any other value indexes QUARTER_ID at
        // quarter minus one.
        return quarter > 0 ? " " + IFResourceUtil.getStringById(QUARTER_ID[quarter - 1]) : "";
    }

    /**
     * Does nothing when the label is the empty placeholder or there are no dimensions. Otherwise
     * it sets the top-level filter type to 80 and appends entries to any existing filterValue
     * array, each entry tagged with its dimension's "_src".
     */
    @Override
    public void addServerResultToJSON(JSONObject jsonObject) {
        if (!IFStringUtils.equals(getValue4Label(), defaultEmptyValue) && dimensions != null && dimensions.length() != 0) {
            KeyCompat keyCompat = KeyCompat.get();
            try {
                jsonObject.put(keyCompat.filterType, 80);
                JSONArray filterValueArray = jsonObject.optJSONArray(keyCompat.filterValue);
                if (filterValueArray == null) {
                    filterValueArray = new JSONArray();
                }
                Iterator<?> dimensionIds = dimensions.keys();
                while (dimensionIds.hasNext()) {
                    String dimensionIdd = dimensionIds.next().toString();
                    JSONObject dimensionObj = dimensions.optJSONObject(dimensionIdd);
                    if (dimensionObj != null && dimensionObj.length() > 0) {
                        JSONObject src = dimensionObj.optJSONObject("_src");
                        // For year, quarter and month widgets each level becomes its own entry.
                        // For example, type 51 with {"year":7,"month":2} adds, for every
                        // dimension, one entry with group 6 and values 7 and one with group 8 and
                        // values 3.
                        if (IFStringUtils.equals(type, "50") || IFStringUtils.equals(type, "51") || IFStringUtils.equals(type, "49")) {
                            JSONObject dateOption = getJsonValue();
                            int year = dateOption.optInt("year", 0);
                            if (year > 0) {
                                JSONObject yearFilterObj = new JSONObject();
                                yearFilterObj.put(keyCompat.filterType, getFilterType());
                                yearFilterObj.put(keyCompat.filterValue, getLevelDateValueObject(6));
                                yearFilterObj.put("_src", src);
                                filterValueArray.put(yearFilterObj);
                            }
                            if (IFStringUtils.equals(type, "51")) {
                                int month = dateOption.optInt("month", -1);
                                if (month != -1) {
                                    JSONObject monthFilterObj = new JSONObject();
                                    monthFilterObj.put(keyCompat.filterType, getFilterType());
                                    monthFilterObj.put(keyCompat.filterValue, getLevelDateValueObject(8));
                                    monthFilterObj.put("_src", src);
                                    filterValueArray.put(monthFilterObj);
                                }
                            } else if (!IFStringUtils.equals(type, "49")) {
                                int season = dateOption.optInt("quarter", 0);
                                if (season != 0) {
                                    JSONObject quarterFilterObj = new JSONObject();
                                    quarterFilterObj.put(keyCompat.filterType, getFilterType());
                                    quarterFilterObj.put(keyCompat.filterValue, getLevelDateValueObject(7));
                                    quarterFilterObj.put("_src", src);
                                    filterValueArray.put(quarterFilterObj);
                                }
                            }
                        } else {
                            // Every other type sends a single entry whose value comes from
                            // getValue4BIServer.
                            JSONObject filterObj = new JSONObject();
                            filterObj.put(keyCompat.filterType, getFilterType());
                            filterObj.put(keyCompat.filterValue, getValue4BIServer());
                            filterObj.put("_src", src);
                            filterValueArray.put(filterObj);
                        }
                    }
                }

                // Written back even when the array came from jsonObject, so new entries follow any
                // earlier ones.
                jsonObject.put(keyCompat.filterValue, filterValueArray);
            } catch (JSONException e) {
                IFLogger.error(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Returns null when the label is the empty placeholder. Otherwise it returns an object shaped
     * by the widget type, and types not listed give an empty object.
     */
    @Override
    public JSONObject getValue4BIServer() {
        JSONObject results = new JSONObject();
        if (getValue4Label().equals(defaultEmptyValue)) {
            results = null;
        } else {
            JSONObject valueObj = getJsonValue();
            try {
                if (IFStringUtils.equals(type, "48")) {
                    if (valueObj.length() > 0) {
                        JSONObject start = valueObj.optJSONObject("start");
                        JSONObject end = valueObj.optJSONObject("end");
                        if (start != null && start.length() > 0) {
                            int year = start.optInt("year");
                            int month = start.optInt("month");
                            int day = start.optInt("day");
                            // A range end is sent as millis of the day's start or end only when it
                            // differs from the empty markers year 0, month -1 and day 0.
                            if (year != 0 || month != -1 || day != 0) {
                                results.put("start", IFBIDateUtils.getMillisOfDayBegin(start.optInt("year"), start.optInt("month"), start.optInt("day")));
                            }
                        }
                        if (end != null && end.length() > 0) {
                            int year = end.optInt("year");
                            int month = end.optInt("month");
                            int day = end.optInt("day");
                            if (year != 0 || month != -1 || day != 0) {
                                results.put("end", IFBIDateUtils.getMillisOfDayEnd(end.optInt("year"), end.optInt("month"), end.optInt("day")));
                            }
                        }
                    }
                } else if (IFStringUtils.equals(type, "52") || IFStringUtils.equals(type, "61")) {
                    // Adds one to the stored zero-based month before createDate, as the label code
                    // does for display; the date is sent as epoch millis under group 10.
                    Date date = IFDateUtils.createDate(valueObj.optInt("year"), valueObj.optInt("month") + 1, valueObj.optInt("day"));
                    results.put("group", 10);//year_month_day_group
                    results.put("values", date.getTime());
                } else if (IFStringUtils.equals(type, "51")) {
                    // Group 8 carries the stored month plus one together with its year, and group 7
                    // below carries the quarter as stored with its year.
                    results.put("group", 8);
                    results.put("values", valueObj.optInt("month") + 1);
                    results.put("year", valueObj.optInt("year"));
                } else if (IFStringUtils.equals(type, "50")) {
                    results.put("group", 7);
                    results.put("values", valueObj.optInt("quarter"));
                    results.put("year", valueObj.optInt("year"));
                } else if (IFStringUtils.equals(type, "49")) {
                    results.put("group", 6);
                    results.put("values", valueObj.optInt("year"));
                }
            } catch (Exception e) {
                IFLogger.error(e.getLocalizedMessage());
            }
        }
        return results;
    }

    /**
     * An empty or unparsable value gives an empty object, so the optInt calls elsewhere fall back
     * to their defaults.
     */
    @Override
    public JSONObject getJsonValue() {
        JSONObject obj;
        if (IFStringUtils.isNotEmpty(value)) {
            try {
                obj = new JSONObject(value);
                if (!obj.has("value") || obj.has("type")) {
                    IFBIDateUtils.convertComplexDate4DatePicker(obj, sessionID);
                    return obj;
                }
                return obj.getJSONObject("value");
            } catch (Exception e) {
                IFLogger.error(e.getLocalizedMessage());
            }
        }
        obj = new JSONObject();
        return obj;
    }

    @Override
    protected int getFilterType() {
        // Type 48 ranges use filter type 64, and all other types use the base value.
        return IFStringUtils.equals(type, "48") ? 64 : super.getFilterType();
    }

    /**
     * The parameter shadows the type field: 6 sends the year, 7 the quarter, and any other level
     * the stored month plus one. Each call reparses value through getJsonValue.
     */
    private JSONObject getLevelDateValueObject(int type) {
        JSONObject object = new JSONObject();
        try {
            object.put("group", type);
            if (type == 6) {
                object.put("values", getJsonValue().optInt("year"));
            } else if (type == 7) {
                object.put("values", getJsonValue().optInt("quarter"));
            } else {
                object.put("values", getJsonValue().optInt("month") + 1);
            }


        } catch (JSONException e) {
            IFLogger.error(e.getLocalizedMessage());
        }

        return object;
    }
}
