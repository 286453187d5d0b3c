/*
 * Builds a BI filter parameter widget from its init JSON. The "type" string in the options picks a
 * class from a static table, and that class is then built reflectively. Several type codes share
 * the date class. The result is null when no class is found or construction fails, so callers must
 * check it.
 */
package com.fr.android.bi.parameter.convert;

import android.content.Context;

import com.fr.android.stable.IFLogger;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFParameterFactory {
    private static Map<String, Class<? extends IFParameter4BIBase>> map;

    static {
        map = new HashMap<String, Class<? extends IFParameter4BIBase>>();
        map.put("32", IFParameterTextBI.class);
        map.put("49", IFParameterDate4BI.class);
        map.put("50", IFParameterDate4BI.class);
        map.put("51", IFParameterDate4BI.class);
        map.put("48", IFParameterDate4BI.class);
        map.put("52", IFParameterDate4BI.class);
        map.put("61", IFParameterDate4BI.class);
        map.put("33", IFParameterNumberRange4BI.class);
        map.put("34", IFParameterTreeComboBox4BI.class);
        map.put("36", IFParameterRangeSeekBar.class);
    }

    public static IFParameter4BIBase createParameter(Context context, String label, JSONObject initOptions, String sessionID) {
        IFParameter4BIBase result = null;
        // Null options, or options with no "type" key, return null before any lookup.
        if (initOptions == null || !initOptions.has("type")) {
            return result;
        }

        String type = initOptions.optString("type");
        Class<? extends IFParameter4BIBase> clazz = map.get(type);
        if (clazz != null) {
            try {
                Constructor<? extends IFParameter4BIBase> c =
                        clazz.getConstructor(Context.class, String.class, JSONObject.class, String.class);
                // Every mapped class must declare a public constructor taking exactly (Context,
                // String, JSONObject, String). If it doesn't, or the constructor throws, the
                // exception is logged and null is returned.
                result = c.newInstance(context, label, initOptions, sessionID);
            } catch (Exception e) {
                IFLogger.error(e.getMessage(), e);
            }
        }

        return result;
    }
}
