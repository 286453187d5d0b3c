package com.fr.android.bi.parameter.ui.widget;

import android.content.Context;

import com.fr.android.IFBaseFSConfig;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The BI filter widgets the parameter panel can edit: text list (32), number range (33), tree
 * (34), interval slider (36) and the dates (48 range, 49 year, 50 quarter, 51 month, 52 day,
 * 61 date pane).
 */
public class IFParaWidgetEditorFactory {

    private static final Set<String> SUPPORTED = new HashSet<String>(Arrays.asList(
            "32", "33", "34", "36", "48", "49", "50", "51", "52", "61"));

    private IFParaWidgetEditorFactory() {
    }

    public static boolean checkSupport(String type) {
        return SUPPORTED.contains(type);
    }

    /**
     * The editor of the widget (by its "type"), already loading its choices for the session;
     * null for a type the panel cannot edit.
     */
    public static IFParaBaseEditor createEditor(Context context, JSONObject widget, String sessionID) {
        String type = widget.optString("type");
        IFParaBaseEditor editor;
        if ("32".equals(type)) {
            editor = new IFParaTextListEditor(context, widget);
        } else if ("33".equals(type)) {
            editor = new IFParaNumberRangeEditor(context, widget);
        } else if ("34".equals(type)) {
            editor = new IFParaTreeComboBox4BIEditor(context, widget, null, null, false);
        } else if ("36".equals(type)) {
            editor = new IFParaSliderEditor(context, widget);
        } else if (checkSupport(type)) {
            editor = new IFParaDateEditor(context, widget);
        } else {
            return null;
        }
        editor.setNetworkPara(IFBaseFSConfig.getCurrentUrl(), sessionID);
        return editor;
    }
}
