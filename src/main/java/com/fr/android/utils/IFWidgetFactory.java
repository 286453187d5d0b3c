package com.fr.android.utils;

import android.content.Context;

import com.fr.android.form.widget.IFButtonWidget;
import com.fr.android.form.widget.IFChartWidget;
import com.fr.android.form.widget.IFLabelWidget;
import com.fr.android.form.widget.IFParaWidget;
import com.fr.android.form.widget.IFReportWidget;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.IFWidget;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * A form widget's view from its options, by "type": a report block ("report", "elementcase") is an
 * IFReportWidget; the parameter widgets (combo, tree, text, textfield, number, textarea,
 * radiogroup, checkboxgroup) an IFParaWidget; "button" and "label" their own; a chart ("chart",
 * "chartEditor") an IFChartWidget. Unknown types give null (the form leaves a gap).
 */
public class IFWidgetFactory {

    private IFWidgetFactory() {
    }

    public static IFWidget createWidget(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope,
                                        JSONObject options, String sessionID, int entryinfoid, boolean appRelayout) {
        if (options == null) {
            return null;
        }
        String type = options.optString("type");
        if ("report".equals(type) || "elementcase".equals(type)) {
            return new IFReportWidget(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
        } else if ("chart".equals(type) || "chartEditor".equals(type)) {
            return createChartWidget(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
        } else if ("combo".equals(type) || "tree".equals(type) || "text".equals(type) || "textfield".equals(type)
                || "number".equals(type) || "textarea".equals(type) || "radiogroup".equals(type)
                || "checkboxgroup".equals(type)) {
            return new IFParaWidget(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
        } else if ("button".equals(type)) {
            return new IFButtonWidget(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
        } else if ("label".equals(type)) {
            return new IFLabelWidget(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
        }
        IFLogger.error("form widget type not supported: " + type);
        return null;
    }

    /**
     * A chart block of a form: the chart layer's glyph (its "chartOptions") drawn in the widget.
     */
    static IFWidget createChartWidget(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope,
                                      JSONObject options, String sessionID, int entryinfoid, boolean appRelayout) {
        return new IFChartWidget(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
    }
}
