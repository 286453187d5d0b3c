package com.fr.android.utils;

import com.fr.android.base.IFBaseWidget;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What one report/form session links together: its widgets by name, its parameter widgets (with
 * their names), the widgets' dependence options and the last parameter result.
 */
public class IFFormLinkHelper {

    private final Map<String, IFBaseWidget> widgets = new LinkedHashMap<String, IFBaseWidget>();
    private final Map<String, JSONObject> widgetOptions = new LinkedHashMap<String, JSONObject>();
    private List<IFBaseWidget> parameterList = new ArrayList<IFBaseWidget>();
    private List<String> paraNameList = new ArrayList<String>();
    private JSONObject parameterResult = new JSONObject();

    private static String key(String name) {
        return name == null ? "" : name.toLowerCase();
    }

    public void addWidget(IFBaseWidget widget) {
        if (widget != null) {
            widgets.put(key(widget.getWidgetName()), widget);
            JSONObject options = widget.getWidgetOptions();
            if (options != null) {
                widgetOptions.put(key(widget.getWidgetName()), options);
            }
        }
    }

    public IFBaseWidget getWidget(String name) {
        return widgets.get(key(name));
    }

    public void addDependence(JSONObject options) {
        if (options == null) {
            return;
        }
        String name = options.has("widgetName") ? options.optString("widgetName") : options.optString("name");
        widgetOptions.put(key(name), options);
    }

    public JSONObject getWidgetOptions(String name) {
        return widgetOptions.get(key(name));
    }

    public List<IFBaseWidget> getParameterList() {
        return parameterList;
    }

    /**
     * Keeps the widgets and recomputes the parameter result: widget name → value for submit.
     */
    public void setParameterList(List<IFBaseWidget> list) {
        parameterList = list == null ? new ArrayList<IFBaseWidget>() : list;
        JSONObject result = new JSONObject();
        for (IFBaseWidget widget : parameterList) {
            if (widget != null && widget.getWidgetName() != null) {
                try {
                    result.put(widget.getWidgetName(), widget.getValueForSubmit());
                } catch (Exception e) {
                    // a widget without a value is left out
                }
            }
        }
        parameterResult = result;
    }

    public void setParaNameList(List<String> names) {
        paraNameList = names == null ? new ArrayList<String>() : names;
    }

    public JSONObject getParameterResult() {
        return parameterResult;
    }

    /**
     * Values committed from the session (a dbcommit) join the parameter result, name by name.
     */
    public void updateParameters(JSONObject values) {
        if (values == null) {
            return;
        }
        java.util.Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                parameterResult.put(key, values.opt(key));
            } catch (Exception e) {
                // a value JSON cannot hold is left out
            }
        }
    }

    public void setParameterResult(JSONObject result) {
        parameterResult = result == null ? new JSONObject() : result;
    }
}
