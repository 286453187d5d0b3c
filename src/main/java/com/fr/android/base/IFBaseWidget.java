package com.fr.android.base;

import android.view.MotionEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * A widget of a report or form screen (parameter widgets, form widgets) as the content UI and the
 * scripts see it: its name, value and text, its data, its state and its events.
 */
public interface IFBaseWidget {

    Object getValueForSubmit();

    Object getValue();

    Object getText();

    String getWidgetName();

    void setWidgetName(String widgetName);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void setValue(String value);

    void setText(String text);

    void setData(JSONArray array);

    JSONArray getData();

    void reset();

    void fireEvent(String eventName);

    void fireEventWithThisChange(String eventName);

    boolean isNeedRefresh();

    void setNeedRefresh(boolean refresh);

    void doHyperLinkDynamic(String value);

    String getDepParaMapStr();

    void setDepParaMap(Map<String, String> depMap);

    boolean isChart();

    boolean isReport();

    void dealRelateReport(String targetName);

    void loadWithDefaultParaInWidget();

    JSONObject getWidgetOptions();

    void setVisible(boolean visible);

    boolean isVisible();

    String getTextFromValue(String value);

    void fireEventSingleUp(MotionEvent e);

    void setDimension(int width, int height, boolean onChosenState, boolean isSingle);
}
