/*
 * Wraps one BI filter widget described by a JSON object. The constructor reads flags, names and
 * type from that JSON, and the widget's current value is then kept both in a field and in the JSON
 * under "value". Tapping the widget builds an IFEditorFragmentPara whose arguments hold a string
 * snapshot of that JSON, and shows it in the activity's content area with a back-stack entry.
 * Value changes come back through setValue or setText, and setText notifies a registered state
 * listener. Subclasses refine value handling by overriding initValue, getJsonValue,
 * getValue4BIServer and getFilterType.
 */
package com.fr.android.bi.parameter.convert;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import com.fr.android.base.IFBaseWidget;
import com.fr.android.bi.R;
import com.fr.android.bi.parameter.ui.IFEditorFragmentPara;
import com.fr.android.bi.utils.IFBIDateUtils;
import com.fr.android.core.base.BaseActivity;
import com.fr.android.ifbase.IFParaStateChangeListener;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.tools.IFMonitor;
import com.fr.android.utils.IFFeatureObserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFParameter4BIBase implements IFFeatureObserver, IFBaseWidget {

    private String label;
    protected String sessionID;
    private IFEditorFragmentPara fragment;
    private boolean isRealTime;// 是否是即时保存
    /**
     * Set to true by reset and read and cleared by callers through isNeedRefresh and
     * setNeedRefresh.
     */
    private boolean needRefresh = false;// 是否需要刷新
    private String parameterId;// 控件名称
    private boolean updated = false;

    private boolean enable;// 是否可以操作
    protected JSONObject initOptions;
    protected String type;
    protected String value;
    private String text;
    private boolean visible;
    private String widgetName;
    private String waterMark;//水印
    protected JSONObject dimensions;

    /**
     * Text shown when there is no value; the date subclass also compares labels against it to
     * detect an empty selection.
     */
    protected String defaultEmptyValue = IFResourceUtil.getStringById(R.string.fr_no_limitation);

    protected String mobileLabel;

    private IFParaStateChangeListener ifParaStateChangeListener;

    /**
     * With a null widgetJson nothing is read, no monitor is added and initOptions stays null.
     * sessionID is assigned before the init steps because subclass overrides of initValue use it.
     */
    public IFParameter4BIBase(Context context, String label, JSONObject widgetJson, String sessionID) {
        this.label = label;
        this.sessionID = sessionID;
        if (widgetJson != null) {
            this.initOptions = widgetJson;
            IFMonitor.getInstance().addMonitor("Widget", featureName());
            initBaseAttr();
            initTypeAttr();
        }
    }

    /**
     * A widget counts as enabled only if "enabled" is not false and "disabled" is not true;
     * missing keys give an enabled, visible widget.
     */
    private void initBaseAttr() {
        if (initOptions != null) {
            enable = initOptions.optBoolean("enabled", true) && !initOptions.optBoolean("disabled", false);
            visible = !initOptions.optBoolean("invisible", false);
            widgetName = initOptions.optString("name");
            parameterId = initOptions.optString("widgetName");
            type = initOptions.optString("type");
        }
    }

    /**
     * Runs after initBaseAttr and overrides it: enable and visible become true and label is
     * replaced by the JSON "name", so neither the caller's label nor the flags just read survive
     * construction.
     */
    private void initTypeAttr() {
        if (initOptions != null) {
            dimensions = initOptions.optJSONObject("dimensions");
            enable = true;
            visible = true;
            label = initOptions.optString("name");
            initValue();
        }
    }

    /**
     * When "value" is missing, an empty JSON object is stored first, so optString yields "{}"
     * rather than an empty string.
     */
    protected void initValue() {
        if (!initOptions.has("value")) {
            try {
                initOptions.put("value", new JSONObject());
            } catch (JSONException e) {
                IFLogger.error("parameter initValue时出错:" + e.toString());
            }
        }
        value = initOptions.optString("value");
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String val) {
        // Keeps the field and initOptions in step, so a fragment created later receives the new
        // value inside its widgetJson argument.
        value = val;
        writeValue(val);
    }

    /**
     * Returns the value, not the text field; setText copies its text into value anyway.
     */
    @Override
    public String getText() {
        return value;
    }

    public int getImageID(Context context) {
        return 0;
    }

    public String getMobileUITitleLabel() {
        return IFStringUtils.isEmpty(label) ? IFResourceUtil.getStringById(R.string.fr_select_parameter_condition) : label;
    }

    /**
     * Reuses the existing fragment unless it saw an orientation change, in which case the fragment
     * is dropped and a fresh one is built.
     */
    public void didClickItem(Context context, int index, JSONObject extralObj) {
        if (fragment != null && fragment.hasChangeOrientation()) {
            fragment = null;
        }

        // The filter is stored before converterClickWithArgs serialises initOptions, so a new
        // fragment's widgetJson carries it; a reused fragment keeps the arguments it was first
        // given.
        if (IFStringUtils.equals(type, "32") || IFStringUtils.equals(type, "34")) {
            try {
                initOptions.put("filter", extralObj);
            } catch (JSONException e) {
                IFLogger.error("Error in put value to JSONObject!");
            }
        }

        if (fragment == null) {
            converterClickWithArgs(context, index, null);
        } else {
            didClickItem(context, index);
        }
    }

    private void writeInitOption(JSONArray value) {
        if (value != null && value.length() > 0) {
            JSONObject object = value.optJSONObject(0);
            if (object != null && object.has("value")) {
                writeValue(object.optString("value"));
            }
        }
    }

    /**
     * Does nothing when initOptions is null; a failed put is only logged.
     */
    private void writeValue(String value) {
        if (initOptions != null) {
            try {
                initOptions.put("value", value);
            } catch (Exception e) {
                IFLogger.error("error in write value");
            }
        }
    }

    /**
     * Builds the editor fragment, passes it a string copy of initOptions plus session, names,
     * index, label and the realtime flag, links it back to this widget, and then shows it.
     */
    private void converterClickWithArgs(Context context, int index, JSONArray dependencieds) {
        fragment = new IFEditorFragmentPara();
        Bundle bundle = new Bundle();
        bundle.putString("widgetJson", initOptions.toString());
        bundle.putString("sessionID", sessionID);
        bundle.putString("widgetName", widgetName);
        bundle.putInt("index", index);
        bundle.putString("label", label);
        bundle.putBoolean("isBI", true);
        bundle.putBoolean("isRealtime", isRealTime);

        fragment.setWidget(this);
        fragment.setArguments(bundle);
        didClickItem(context, index);
    }

    private void didClickItem(Context context, int index) {
        // The context is cast to Activity and then to BaseActivity, so it must be both; a null
        // context or a finishing activity is skipped.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        FragmentManager supportFragmentManager = ((BaseActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        // The fragment replaces the content in fr_content_ui and is placed on the back stack under
        // widgetName, so Back returns to the previous content.
        fragmentTransaction.replace(R.id.fr_content_ui, fragment, widgetName);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(widgetName);
        // commitAllowingStateLoss avoids the exception that a plain commit throws once the
        // activity has saved its state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Parses value as JSON. An object without a "value" key, or one that carries "type", goes
     * through convertComplexDate4DatePicker and is returned itself; otherwise the nested object is
     * returned, so {"value":{"year":3}} gives {"year":3}. An empty or unparsable value gives a new
     * empty object, never null.
     */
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

    /**
     * Stores the raw value string under the widget name; a failure is logged and the object is
     * left as it was.
     */
    public void addServerResultToJSON(JSONObject jsonObject) {
        try {
            jsonObject.put(widgetName, value);
        } catch (Exception e) {
            IFLogger.error("Error in addServerResultToJSON");
        }
    }

    public String getValue4Label() {
        return getValue();
    }

    public boolean isRealTime() {
        return isRealTime;
    }

    public void setRealTime(boolean isRealTime) {
        this.isRealTime = isRealTime;
    }

    /**
     * Re-reads "enabled" and "disabled", as at construction, then clears the
     * value through setValue so initOptions is cleared as well, and flags a refresh.
     */
    @Override
    public void reset() {
        if (initOptions != null) {
            enable = initOptions.optBoolean("enabled", true) && !initOptions.optBoolean("disabled", false);
            waterMark = initOptions.optString("watermark");
        }
        setValue("");
        needRefresh = true;
    }

    protected JSONObject getValue4BIServer() {
        return new JSONObject();
    }

    /**
     * Default filter type for server filters; IFParameterDate4BI replaces it for one widget type.
     */
    protected int getFilterType() {
        return 70;
    }

    @Override
    public String getWidgetName() {
        return widgetName;
    }

    @Override
    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    public String getParameterId() {
        return parameterId;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean isUpdated() {
        return updated;
    }

    @Override
    public boolean isEnabled() {
        return enable;
    }

    @Override
    public void setEnabled(boolean enable) {
        this.enable = enable;
    }

    public String getType() {
        return type;
    }

    public String getWatermark() {
        return waterMark;
    }

    @Override
    public String featureName() {
        return getClass().getSimpleName();
    }

    @Override
    public Object getValueForSubmit() {
        return getValue();
    }

    /**
     * Copies the text into value and mobileLabel, and calls the listener's onValueChange only when
     * the text differs from the previous one by IFStringUtils.equals.
     */
    @Override
    public void setText(String text) {
        String org = this.text;
        this.text = text;
        checkDataValues();
        if (!IFStringUtils.equals(org, text)) {
            fireTextChangeListener();
        }
    }

    private void fireTextChangeListener() {
        if (this.ifParaStateChangeListener != null) {
            this.ifParaStateChangeListener.onValueChange();
        }
    }

    private void checkDataValues() {
        this.value = text;
        writeValue(text);
        this.mobileLabel = text;
    }

    @Override
    public void setData(JSONArray jsonArray) {

    }

    @Override
    public JSONArray getData() {
        return null;
    }

    public JSONObject getOptions() {
        return initOptions;
    }

    public boolean isEnable() {
        return enable;
    }

    @Override
    public boolean isNeedRefresh() {
        return needRefresh;
    }

    @Override
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * Notifies the listener on every call, even when visibility did not change.
     */
    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (this.ifParaStateChangeListener != null) {
            this.ifParaStateChangeListener.onVisibleChange(visible);
        }
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void doHyperLinkDynamic(String parameters) {

    }

    @Override
    public void setDepParaMap(Map<String, String> dependencies) {

    }

    @Override
    public JSONObject getWidgetOptions() {
        return null;
    }


    @Override
    public String getDepParaMapStr() {
        return null;
    }

    @Override
    public void fireEvent(String evt) {

    }

    @Override
    public void fireEventSingleUp(MotionEvent ev) {

    }

    @Override
    public void dealRelateReport(String reportName) {

    }

    @Override
    public boolean isChart() {
        return false;
    }

    @Override
    public boolean isReport() {
        return false;
    }

    public JSONObject getInitOptions() {
        return this.initOptions;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void setDimension(int widthLimit, int heightLimit, boolean isEditState, boolean isVertical) {

    }

    @Override
    public void loadWithDefaultParaInWidget() {

    }

    @Override
    public void fireEventWithThisChange(String eventName) {

    }


    @Override
    public String getTextFromValue(String val) {
        return null;
    }

    /**
     * The listener is optional; while it is null, text and visibility changes notify no one.
     */
    public void setStateChangeListener(IFParaStateChangeListener ifParaStateChangeListener) {
        this.ifParaStateChangeListener = ifParaStateChangeListener;
    }


}
