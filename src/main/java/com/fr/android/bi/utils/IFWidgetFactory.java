package com.fr.android.bi.utils;

import android.content.Context;

import com.fr.android.bi.widget.BIBaseWidget;
import com.fr.android.bi.widget.BICommonSubmit;
import com.fr.android.bi.widget.BICrossTable;
import com.fr.android.bi.widget.BIDetailTable;
import com.fr.android.bi.widget.BIGroupTable;
import com.fr.android.bi.widget.BIImageWidget;
import com.fr.android.bi.widget.BIResetWidget;
import com.fr.android.bi.widget.BISubmitWidget;
import com.fr.android.bi.widget.BITextWidget;
import com.fr.android.bi.widget.BIWebWidget;
import com.fr.android.bi.widget.IFBISpace;
import com.fr.android.bi.widget.IFChart4BI;
import com.fr.android.bi.widget.attacher.BIBaseFilterWidget4Pad;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * BI widget types and the views that show them. Types: 1-4 tables (group, cross, complex,
 * detail), 5-31, 39, 40 and 67 charts (23 the map), 53 text, 54 image, 55 web link, 56 query
 * button, 57 reset button, 58 general query, 60 space. The filter widgets (32-36, 48-52, 61) live
 * in the parameter panel; a pad also shows them on the dashboard (BIBaseFilterWidget4Pad).
 */
public class IFWidgetFactory {

    private static final Map<String, Class<? extends BIBaseWidget>> WIDGETS = new HashMap<String, Class<? extends BIBaseWidget>>();
    private static final Map<String, Class<? extends BIBaseWidget>> EXTEND_WIDGETS = new HashMap<String, Class<? extends BIBaseWidget>>();

    static {
        int[] chartTypes = {5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28,
                29, 30, 31, 39, 40, 67};
        for (int type : chartTypes) {
            WIDGETS.put(String.valueOf(type), IFChart4BI.class);
        }
        WIDGETS.put("1", BIGroupTable.class);
        WIDGETS.put("2", BICrossTable.class);
        WIDGETS.put("3", BICrossTable.class);
        WIDGETS.put("4", BIDetailTable.class);
        EXTEND_WIDGETS.put("53", BITextWidget.class);
        EXTEND_WIDGETS.put("54", BIImageWidget.class);
        EXTEND_WIDGETS.put("55", BIWebWidget.class);
        EXTEND_WIDGETS.put("56", BISubmitWidget.class);
        EXTEND_WIDGETS.put("57", BIResetWidget.class);
        EXTEND_WIDGETS.put("58", BICommonSubmit.class);
        EXTEND_WIDGETS.put("60", IFBISpace.class);
        WIDGETS.putAll(EXTEND_WIDGETS);
    }

    private IFWidgetFactory() {
    }

    /**
     * Lets another part of the viewer add the view of a widget type (the tables add theirs).
     */
    public static void register(String type, Class<? extends BIBaseWidget> widgetClass) {
        WIDGETS.put(type, widgetClass);
    }

    /**
     * Whether the widget is shown on the dashboard itself (a table, chart or extended widget).
     */
    public static boolean isBiWidget(JSONObject widget) {
        return widget != null && WIDGETS.containsKey(widget.optString("type"));
    }

    /**
     * Whether the widget is one of the extended widgets (text, image, web, buttons, space), which
     * have a fixed height on a phone.
     */
    public static boolean isBIExtendWidget(JSONObject widget) {
        return widget != null && EXTEND_WIDGETS.containsKey(widget.optString("type"));
    }

    /**
     * The view of the widget; null for a type this viewer cannot show.
     */
    public static BIBaseWidget createWidget4BI(Context context, JSONObject widget, String sessionID, int entryInfoID,
                                               int width, int height, boolean appRelayout) {
        Class<? extends BIBaseWidget> widgetClass = widget == null ? null : WIDGETS.get(widget.optString("type"));
        if (widgetClass == null && widget != null && IFDeviceUtils.isPad()) {
            widgetClass = BIBaseFilterWidget4Pad.classOf(widget.optString("type"));
        }
        if (widgetClass == null) {
            return null;
        }
        try {
            Constructor<? extends BIBaseWidget> constructor = widgetClass.getConstructor(Context.class, JSONObject.class,
                    String.class, int.class, int.class, int.class, boolean.class);
            return constructor.newInstance(context, widget, sessionID, entryInfoID, width, height, appRelayout);
        } catch (Exception e) {
            IFLogger.error("can not create widget of type " + widget.optString("type") + ": " + e);
            if (e instanceof java.lang.reflect.InvocationTargetException && e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            return null;
        }
    }
}
