/*
 * Models one parameter widget from a JSON options object. The constructor binds a Rhino context
 * and scope, reads the common attributes (delimiter, symbols, enabled and visible state, name,
 * listener scripts), then the type attributes and the initial value. The fields value, text and
 * mobileLabel are kept equal through checkDataValues. Value changes are written back into
 * initOptions, because the editor fragment is built from that JSON. A click either reuses the
 * cached editor fragment or, when dependencies require it, first fetches widget data from the
 * server and then builds a new fragment. Server refreshes from executeWidgets pass through
 * refreshDataBind, which replaces data and value and marks the parameter updated.
 */
package com.fr.android.parameter.convert;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.base.IFBaseWidget;
import com.fr.android.core.base.BaseActivity;
import com.fr.android.ifbase.CallBackListener;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFMozillaJSUtils;
import com.fr.android.ifbase.IFParaStateChangeListener;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.ui.fragment.IFEditorFragment;
import com.fr.android.parameter.ui.fragment.IFEditorFragmentParaFeedback;
import com.fr.android.parameter.ui.uitools.IFParaLabel4Pad;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.report.R;
import com.fr.android.script.object.IFJSOptions;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.tools.IFMonitor;
import com.fr.android.utils.IFFeatureObserver;
import com.fr.android.utils.IFJSONHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class IFParameter implements IFFeatureObserver, IFBaseWidget {

    protected String type;
    protected String widgetName;
    protected boolean visible;
    protected boolean enable;

    protected String sessionID;
    protected String label;
    protected Scriptable parentScope;
    protected JSONObject initOptions;
    protected IFEditorFragment fragment;
    protected boolean needRefresh = false;
    protected boolean needSubmit;
    private boolean updated = false;

    private Map<String, String> depMap = new HashMap<String, String>();
    private JSONObject optionsDependenceValue;

    private String delimiter = ",";
    private String startSymbol = "";
    private String endSymbol = "";

    protected String waterMark;

    protected Context jsCx;
    public IFJSOptions options;
    // 控件值改变事件是否激活
    private boolean canFireStopEditEvent = true;
    protected Map<String, List<String>> listenersMap;
    // 窄屏 参数面板项 展示在Pad上的控件
    protected IFParaLabel4Pad label4Pad;
    private boolean returnArray = false;

    private IFParaStateChangeListener ifParaStateChangeListener;

    protected String value;
    protected String text;
    protected String mobileLabel; // 窄屏 参数展示项 控件label
    private android.content.Context context;



    /**
     * With null initOptions only the label, session ID and context are set: jsCx, parentScope,
     * options, widgetName and every attribute stay unset. Later calls that read them then get null
     * or defaults.
     */
    public IFParameter(android.content.Context context, Context jsCx, Scriptable parentScope, String label, JSONObject initOptions, String sessionID) {
        this.label = label;
        this.sessionID = sessionID;
        this.context = context;
        if (initOptions != null) {
            this.initOptions = initOptions;
            // Runs first so that options is assigned before subclass constructors use it, as
            // IFParameter4Submit does right after this constructor returns.
            initJsContext(jsCx, parentScope);
            IFMonitor.getInstance().addMonitor("Widget", featureName());
            // Must come before initTypeAttr, because initValues joins array values with the
            // delimiter read here.
            initBaseAttr();
            initTypeAttr();
        }
    }

    // 基本属性init
    private void initBaseAttr() {

        if (initOptions != null) {
            delimiter = initOptions.optString("delimiter", ",");
            startSymbol = initOptions.optString("startSymbol", "");
            endSymbol = initOptions.optString("endSymbol", "");
            returnArray = initOptions.optBoolean("returnArray", false);

            // Enabled unless "enabled" is false or "disabled" is true; with both keys absent the
            // widget is enabled.
            enable = initOptions.optBoolean("enabled", true) && !initOptions.optBoolean("disabled", false);

            visible = initOptions.optBoolean("invisible", false) ? false : true;

            // "widgetName" takes precedence over "name"; if neither key is present widgetName
            // stays null.
            if (initOptions.has("widgetName")) {
                widgetName = initOptions.optString("widgetName");
            } else if (initOptions.has("name")) {
                widgetName = initOptions.optString("name");
            }
            type = initOptions.optString("type");

            needSubmit = initOptions.optBoolean("needSubmit");

            // Each entry registers its action under its eventName; several entries for one event
            // accumulate in array order.
            JSONArray listeners = initOptions.optJSONArray("listeners");
            if (listeners != null) {
                for (int i = 0; i < listeners.length(); i++) {
                    JSONObject obj = listeners.optJSONObject(i);
                    addListeners(obj.optString("eventName"), obj.optString("action"));
                }
            }
        }
    }

    protected void initTypeAttr() {
        if (initOptions != null) {
            waterMark = initOptions.optString("watermark");
            initValues();
        }
    }


    /**
     * Value and text both start from the same "value" option, so an array string such as ["a","b"]
     * becomes "a,b" with the default delimiter. restoreValue also stores the joined string back
     * into initOptions.
     */
    protected void initValues() {
        restoreValue(handleArrayStr(initOptions.optString("value")));
        restoreText(handleArrayStr(initOptions.optString("value")));
    }


    // 返回后台所需要的值
    @Override
    @NonNull
    public Object getValueForSubmit() {
        // Example: startSymbol "'", endSymbol "'" and value "a,b" give "'a,b'". A null value is
        // concatenated as the text "null".
        return startSymbol + value + endSymbol;
    }

    // 内部 JSValue of JSObject
    @Override
    public Object getValue() {
        return IFMozillaJSUtils.string2JSObject(getValueForSubmit(), jsCx, parentScope);
    }

    /**
     * In this class it returns the same wrapped string as the value; subclasses can return a
     * different text.
     */
    public Object getTextForSubmit() {
        return getValueForSubmit();
    }

    // 内部 JSValue
    @Override
    @NonNull
    public Object getText() {
        return IFMozillaJSUtils.string2JSObject(getTextForSubmit(), jsCx, parentScope);
    }

    /**
     * Stores the value under widgetName exactly as written, without changing its case. If put
     * throws, the error is logged and jo gets no entry for this widget.
     */
    public void addServerResultToJSON(JSONObject jo) {
        if (jo != null) {
            try {
                jo.put(widgetName, getValueForSubmit());
            } catch (Exception e) {
                IFLogger.error("Error in addServerResultToJSON");
            }
        }
    }

    public void setOptionsDependenceValue(JSONObject o) {
        this.optionsDependenceValue = o;
    }

    public JSONObject getOptionsDependenceValue() {
        return optionsDependenceValue;
    }

    /**
     * If initOptions is null this returns an empty array; if the key is missing, optJSONArray
     * returns null.
     */
    public JSONArray getValueDependeceArray() {
        return initOptions == null ? new JSONArray() : initOptions.optJSONArray("valueDependence");
    }

    public JSONArray getOptionsDependenceArray() {
        return initOptions == null ? new JSONArray() : initOptions.optJSONArray("dependence");
    }

    @Override
    public String getWidgetName() {
        return widgetName;
    }

    @Override
    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    @Override
    public boolean isEnabled() {
        return enable;
    }

    @Override
    public void setEnabled(boolean b) {
        this.enable = b;
    }

    public String getType() {
        return type;
    }


    /**
     * An empty label falls back to the localized string for choosing a parameter condition.
     */
    public String getMobileUITitleLabel() {
        return IFStringUtils.isEmpty(label) ? IFResourceUtil.getStringById(R.string.fr_select_parameter_condition) : label;
    }


    // 控件面板显示值,选择框直接label
    public String getValue4Label() {
        return mobileLabel;
    }

    public int getImageID(android.content.Context context) {
        return 0;
    }

    public String getWatermark() {
        return waterMark;
    }


    @Override
    public void setValue(String v) {
        String oldl = value;
        String oldt = text;
        text = v;
        checkDataValues();
        writeValue(v);
        if (!IFStringUtils.equals(oldl, this.value) || !IFStringUtils.equals(oldt, this.text)) {
            fireTextChangeListener();
        }
    }

    protected void fireTextChangeListener() {
        if (ifParaStateChangeListener != null) {
            ifParaStateChangeListener.onValueChange();
        }
    }


    public void setStateChangeListener(IFParaStateChangeListener ifParaStateChangeListener) {
        this.ifParaStateChangeListener = ifParaStateChangeListener;
    }

    @Override
    public void setText(String v) {
        String oldl = value;
        String oldt = text;
        this.text = v;
        checkDataValues();
        if (!IFStringUtils.equals(oldl, value) || !IFStringUtils.equals(oldt, this.text)) {
            fireTextChangeListener();
        }
    }

    /**
     * Subclasses override this to derive value and label from text in their own way; the base
     * keeps all three identical.
     */
    protected void checkDataValues(){
        mobileLabel = value = text;
    }

    @Override
    public void setData(JSONArray array) {
        // do nothing
    }

    @Override
    public JSONArray getData() {
        return null;
    }

    public void setWaterMark(String s) {
        waterMark = s;
    }

    /**
     * The key is removed too, so the fragment's widgetJson has no watermark and reset() reads
     * optString("watermark") as "".
     */
    public void noShowWaterMark() {
        waterMark = "";
        if (initOptions != null) {
            initOptions.remove("watermark");
        }
    }

    public JSONObject getOptions() {
        return initOptions;
    }

    /**
     * A cached fragment is dropped after an orientation change, so the next click rebuilds it.
     * With no fragment, or with needRefresh set, a new fragment is built. When needRefresh is set
     * it is built only after an async request for up to 500 rows of widget data filtered by the
     * dependency values; on failure it is built without data. Otherwise the cached fragment is
     * shown again by the two-argument overload.
     */
    public void didClickItem(android.content.Context context, Context jsCx, Scriptable parentScope, int index, String sessionID, IFParaLabel4Pad label4Pad) {
        this.label4Pad = label4Pad;
        if (fragment != null) {
            if (fragment.hasChangeOrientation()) {
                fragment = null;
            }
        }
        if (fragment == null || needRefresh) {
            if (needRefresh) {
                // Cleared before the request starts, so a second click while the fetch is pending
                // builds a fragment without data instead of starting another fetch.
                needRefresh = false;

                Map<String, String> params = new HashMap<String, String>();
                params.put("sessionID", sessionID);
                params.put("widgetname", widgetName.toLowerCase());
                params.put("dependence", optionsDependenceValue == null ? "" : optionsDependenceValue.toString());
                params.put("reload", "true");
                params.put("limitIndex", "500");
                IFNetworkHelper.loadJSONArrayAsync(IFBaseFSConfig.getBaseServerURL(), "widget",
                        "", params, new Callback<JSONArray>() {
                            @Override
                            public void load(JSONArray jsonArray) {
                                setData(jsonArray);
                                // Copies the first row's value into initOptions before
                                // converterClickWithArgs serialises them, so the new fragment sees
                                // that value.
                                writeInitOption(jsonArray);
                                converterClickWithArgs(context, index, jsonArray);
                            }

                            @Override
                            public void loadFail() {
                                converterClickWithArgs(context, index, null);
                                IFLogger.error("error in parameter dependence");
                            }
                        });
            } else {
                converterClickWithArgs(context, index, null);
            }
            needRefresh = false;
        } else {
            didClickItem(context, index);
        }
    }

    /**
     * Only the first row is consulted, and only if it has a "value" key; a null or empty array
     * leaves initOptions unchanged.
     */
    protected void writeInitOption(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            JSONObject object = jsonArray.optJSONObject(0);
            if (object != null && object.has("value")) {
                writeValue(object.optString("value"));
            }
        }
    }


    protected void writeValue(String v){
        if(initOptions!=null){
            try {
                initOptions.put("value",v);
            }catch (Exception e){
                IFLogger.error("error in write value");
            }
        }

    }




    public void didClickItem(android.content.Context context, int index) {
        // Does nothing when the context is null or its activity is finishing; the context must be
        // a BaseActivity for the casts. The fragment replaces the contents of fr_content_ui under
        // the tag widgetName and goes on the back stack, so Back returns to the panel.
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved.
        if (context != null && !((Activity) context).isFinishing()) {
            FragmentManager fragMgr = ((BaseActivity) context).getSupportFragmentManager();
            FragmentTransaction fragTran = fragMgr.beginTransaction();

            int top = R.id.fr_content_ui;
            fragTran.replace(top, fragment, widgetName);
            fragTran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragTran.addToBackStack(widgetName);
            fragTran.commitAllowingStateLoss();
        }
    }

    protected void converterClickWithArgs(android.content.Context context, int index, JSONArray jsonArray) {

        // A fresh feedback fragment is built on every call. Its arguments carry the current JSON
        // options, including any value written by writeInitOption, plus the session, name, fetched
        // rows, dependency values, index and dependent-parameter map string. The fragment also
        // gets a back-reference to this widget.
        fragment = new IFEditorFragmentParaFeedback();
        Bundle args = new Bundle();
        args.putString("widgetJson", initOptions.toString());
        args.putString("sessionID", sessionID);
        args.putString("widgetName", widgetName);
        if (jsonArray != null) {
            args.putString("optionDependence", jsonArray.toString());
        }

        if (optionsDependenceValue != null) {
            args.putString("optionsDep", optionsDependenceValue.toString());
        }
        args.putInt("index", index);
        args.putString("depPara", getDepParaMapStr());
        fragment.setWidget(this);
        fragment.setArguments(args);
        this.didClickItem(context, index);
    }


    @Override
    public String featureName() {
        return getClass().getSimpleName();
    }

    @Override
    public void reset() {
        // Restores enabled from "enabled" and "disabled", as at construction, and restores the watermark.
        // setValue("") then clears the value, writes "" into initOptions, and notifies the
        // listener if the value was not already empty.
        if (initOptions != null) {
            enable = initOptions.optBoolean("enabled", true) && !initOptions.optBoolean("disabled", false);
            waterMark = initOptions.optString("watermark");
        }
        setValue("");
    }

    public boolean isReturnArray() {
        return returnArray;
    }

    @Override
    public void fireEvent(String eventName) {
        // "stopedit" is skipped while setFireStopEditOnChange has turned it off. Before the
        // scripts run, this widget is wrapped as a JS object, given the scope's "options" property
        // and published in the scope as "widget". If that setup throws, the error is logged and
        // the scripts still run.
        if (listenersMap == null) {
            return;
        }
        if (IFStringUtils.equals(eventName, "stopedit") && !canFireStopEditEvent) {
            return;
        }
        List<String> jsList = listenersMap.get(eventName);
        if (jsList == null || jsList.isEmpty()) {
            return;
        }
        try {
            Object thisJSObj = IFMozillaJSUtils.javaToJS(this, parentScope);
            IFMozillaJSUtils.putProperty((Scriptable) thisJSObj, "options", parentScope.get("options", parentScope));
            IFMozillaJSUtils.putProperty(parentScope, "widget", thisJSObj);
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
        // Runs the scripts from last registered to first; for example, actions A then B for
        // "click" run B, then A.
        for (int i = jsList.size(); i > 0; i--) {
            IFMozillaJSUtils.fireEventWithThisChange(jsCx, parentScope, jsList.get(i - 1));
        }
    }

    @Override
    public void fireEventWithThisChange(String eventName) {
//widget控件暂不支持
    }

    public void addListeners(String eventName, String actionString) {
        if (listenersMap == null) {
            listenersMap = new HashMap<String, List<String>>();
        }
        if (listenersMap.get(eventName) == null) {
            listenersMap.put(eventName, new ArrayList<String>());
        }
        // The action is converted with IFJSFormatHelper.convertJSOfSwitch before it is stored; the
        // same action added twice runs twice.
        String js = IFJSFormatHelper.convertJSOfSwitch(actionString);
        listenersMap.get(eventName).add(js);
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    /**
     * Expects JSON such as {"data":[...],"value":"x"}. When initOptions has a controlAttr, its
     * data and value and the top-level "value" are replaced. If str does not parse, the raw string
     * becomes the value. updated is set to true in both cases.
     */
    public void refreshDataBind(String str) {

        try {
            JSONObject jsono = new JSONObject(str);
            if (initOptions != null) {
                JSONObject controlAttr = initOptions.optJSONObject("controlAttr");
                if (controlAttr != null) {
                    controlAttr.put("data", jsono.optJSONArray("data"));
                    controlAttr.put("value", jsono.optString("value"));
                    initOptions.put("value", jsono.optString("value"));
                }
            }
            setData(jsono.optJSONArray("data"));
            setValue(jsono.optString("value"));
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
            setValue(str);
        }
        updated = true;
    }

    /**
     * Sends the values of every parameter not listed in targetList, the uppercased target names,
     * the session and the current time in milliseconds under "_" to form_getsource. On success,
     * the response entry keyed by this widget's uppercased name is passed to refreshDataBind, then
     * the callback runs. A failed load or a null response never calls the callback.
     */
    public void executeWidgets(final List<String> targetList, final List<IFParameter> paraList, final CallBackListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("_", new Date().getTime() + "");
        params.put("__parameters__", getCollectionValue(paraList, targetList));
        params.put("sessionID", sessionID);
        params.put("__widgetname__", getTargetNameList(targetList));

        IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(),
                "fr_form", "form_getsource", params, new Callback<JSONObject>() {
                    @Override
                    public void load(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            String str = jsonObject.optString(getWidgetName().toUpperCase());
                            refreshDataBind(str);
                            if (listener != null) {
                                listener.callBack();
                            }
                        }
                    }

                    @Override
                    public void loadFail() {

                    }
                });
    }

    /**
     * Empty and null names are skipped; for example, ["a","","b"] gives ["A","B"].
     */
    private String getTargetNameList(List<String> targetList) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < targetList.size(); i++) {
            String target = targetList.get(i);
            if (IFStringUtils.isNotEmpty(target)) {
                jsonArray.put(target.toUpperCase());
            }
        }
        return jsonArray.toString();
    }

    /**
     * Each widget name is lowercased before it is compared with targetList, so targets must be
     * lowercase to be excluded. Exceptions from a single parameter are swallowed. A null paraList
     * gives "{}".
     */
    private String getCollectionValue(List<IFParameter> paraList, List<String> targetList) {
        JSONObject para = new JSONObject();
        int paraSize = paraList == null ? 0 : paraList.size();
        for (int i = 0; i < paraSize; i++) {

            IFParameter parameter = paraList.get(i);
            if (!targetList.contains(parameter.getWidgetName().toLowerCase())) {
                try {
                    parameter.addServerResultToJSON(para);
                } catch (Exception e) {
                }
            }
        }
        return para.toString();
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Unlike setEnabled, this also notifies the state listener.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        if (ifParaStateChangeListener != null) {
            ifParaStateChangeListener.onEnableChange();
        }
    }


    @Override
    public boolean isNeedRefresh() {
        return needRefresh;
    }

    @Override
    public void setNeedRefresh(boolean refresh) {
        this.needRefresh = refresh;
    }

    @Override
    public void doHyperLinkDynamic(String value) {
        return;
    }

    @Override
    public String getDepParaMapStr() {
        return depMap.toString();
    }

    public Map<String, String> getDepParaMap() {
        return depMap;
    }

    @Override
    public void setDepParaMap(Map<String, String> depStr) {
        // Merges rather than replaces: keys in depStr overwrite existing entries, and other
        // entries are kept.
        for (Map.Entry<String, String> pair : depStr.entrySet()) {
            depMap.put(pair.getKey(), pair.getValue());
        }
    }

    @Override
    public boolean isChart() {
        return false;
    }

    @Override
    public boolean isReport() {
        return false;
    }

    @Override
    public void dealRelateReport(String targetName) {

    }

    @Override
    public void loadWithDefaultParaInWidget() {

    }

    @Override
    public JSONObject getWidgetOptions() {
        return null;
    }

    @Override
    public void setVisible(boolean visible) {
        // Notifies the state listener with the new visibility, whether or not it changed.
        this.visible = visible;
        if (ifParaStateChangeListener != null) {
            ifParaStateChangeListener.onVisibleChange(visible);
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public Scriptable getParentScope() {
        return parentScope;
    }

    public void setParentScope(Scriptable parentScope) {
        this.parentScope = parentScope;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Joins a JSON array string with the delimiter: ["x","y","z"] with delimiter ";" gives
     * "x;y;z", and "[]" gives "". A non-array string is returned unchanged. A parse error is
     * logged and the input is returned as is.
     */
    protected String handleArrayStr(String value) {
        try {
            String result = "";
            if (IFJSONHelper.isArrayString(value)) {
                JSONArray valueArray = new JSONArray(value);
                int length = valueArray == null ? 0 : valueArray.length();
                for (int i = 0; i < length; i++) {
                    result += valueArray.optString(i);
                    if (i < length - 1) {
                        result += delimiter;
                    }
                }
            } else {
                result = value;
            }
            return result;
        } catch (Exception e) {
            IFLogger.error(e.getLocalizedMessage());
        }
        return value;
    }

    // 是否可以触发值改变事件
    public void setFireStopEditOnChange(String eventName, boolean bEnabled) {
        if (IFStringUtils.equals(eventName, "stopedit")) {
            this.canFireStopEditEvent = bEnabled;
        }
    }

    public String getStartSymbol() {
        return this.startSymbol;
    }

    public String getEndSymbol() {
        return this.endSymbol;
    }

    public String getDelimiter() {
        return delimiter;
    }

    /**
     * Strips the symbols only when the string is long enough and both starts with startSymbol and
     * ends with endSymbol. With "[" and "]", "[a,b]" becomes "a,b" and "a,b" stays unchanged. With
     * empty symbols the string comes back unchanged.
     */
    protected String removeSymbol(String result) {
        String startSymbol = getStartSymbol();
        String endSymbol = getEndSymbol();
        int startSymbolLen = IFStringUtils.getLength(startSymbol);
        int endSymbolLen = IFStringUtils.getLength(endSymbol);
        if (IFStringUtils.getLength(result) >= startSymbolLen + IFStringUtils.getLength(endSymbol) &&
                IFComparatorUtils.equals(result.substring(0, startSymbolLen), startSymbol) &&
                IFComparatorUtils.equals(result.substring(result.length() - endSymbolLen), endSymbol)) {
            result = result.substring(startSymbolLen, result.length() - endSymbolLen);
        }
        return result;
    }

    @Override
    public String getTextFromValue(String value) {
        return null;
    }

    public JSONObject getInitOptions() {
        return initOptions;
    }

    @Override
    public void fireEventSingleUp(MotionEvent e) {
        // do nothing
    }

    @Override
    public void setDimension(int width, int height, boolean onChosenState, boolean isSingle) {
    }

    public  android.content.Context getContext() {
        return context;
    }

    /**
     * Like setValue, it persists the value into initOptions, but it never notifies the listener;
     * restoreText neither persists nor notifies.
     */
    public void restoreValue(String v){
        text = v;
        checkDataValues();
        writeValue(v);
    }

    public void restoreText(String t){
        this.text = t;
        checkDataValues();
    }

    /**
     * Takes the shared options from the scope's "options" property. If the lookup or either cast
     * throws, the error is logged and a new IFJSOptions is used instead.
     */
    public void initJsContext(Context jsCx, Scriptable parentScope){
        this.jsCx = jsCx;
        this.parentScope = parentScope;
        try {
            options = (IFJSOptions) ((ScriptableObject) parentScope).get("options");
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
            options = new IFJSOptions();
        }
    }



}
