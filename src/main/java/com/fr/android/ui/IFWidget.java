/*
 * The constructor reads state from the options in a set order (name, value and text, visibility,
 * enabled state, listener table, gesture detector) and registers last, so the widget is fully set
 * up when IFLinkManager gets it. value and text are kept apart: value is what getValueForSubmit
 * returns and what getValue converts for scripts, while text is what getText returns. setValue and
 * reset recompute text through getTextFromValue, and setText changes text alone. Several
 * IFBaseWidget methods are empty or fixed defaults for subclasses to override.
 */
package com.fr.android.ui;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fr.android.base.IFBaseWidget;
import com.fr.android.form.IFZoomActivity;
import com.fr.android.ifbase.IFMozillaJSUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFLinkManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One widget of a form (.frm) page, built from its options: {"widgetName", "type", "bounds":
 * {left, top, width, height}, "value", "listeners": [{"eventName", "action"}], "invisible",
 * "disabled", "dependence": [names]}. It is registered by name in its session (IFLinkManager), runs
 * its listeners in the form's script scope with "this"/"widget" bound to itself, fires "click" on
 * a tap and opens itself enlarged (IFZoomActivity) on a double tap.
 */
public abstract class IFWidget extends FrameLayout implements IFBaseWidget {

    protected org.mozilla.javascript.Context jsCx;
    /**
     * Either of jsCx and parentScope may be null; fireEvent then returns at once and no listener
     * script runs.
     */
    protected Scriptable parentScope;
    protected JSONObject options;
    protected String widgetName;
    protected String sessionID;
    protected int entryinfoid;
    protected boolean appRelayout;

    protected String value = "";
    protected String text = "";
    protected boolean visible = true;
    protected boolean needRefresh;
    /**
     * Read as a JSON object by getDepParaMapStr, for example {"area":"east"}; setDepParaMap keeps
     * the caller's map itself, and null gives a new empty one.
     */
    protected Map<String, String> depParaMap = new LinkedHashMap<String, String>();
    /**
     * Maps an event name to its action scripts, in the order the options list them; filled once,
     * by initListeners.
     */
    private final Map<String, List<String>> listeners = new HashMap<String, List<String>>();
    private final GestureDetector gestureDetector;

    public IFWidget(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options,
                    String sessionID, int entryinfoid, boolean appRelayout) {
        super(context);
        this.jsCx = jsCx;
        this.parentScope = parentScope;
        this.options = options == null ? new JSONObject() : options;
        this.sessionID = sessionID;
        this.entryinfoid = entryinfoid;
        this.appRelayout = appRelayout;
        // Falls back to the "name" option; with neither, the name is empty, and doZoom then
        // refuses to open.
        this.widgetName = this.options.optString("widgetName", this.options.optString("name"));
        this.value = this.options.optString("value");
        this.text = this.value;
        this.visible = !this.options.optBoolean("invisible", false);
        // Calls View's own setEnabled, so a subclass override of setEnabled does not run from this
        // constructor.
        super.setEnabled(!this.options.optBoolean("disabled", false));
        initListeners(this.options.optJSONArray("listeners"));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                fireEventSingleUp(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Returns false when zoom is refused; the value is otherwise unused, since
                // dispatchTouchEvent ignores the detector's answer.
                return doZoom();
            }
        });
        if (!isFromZoom()) {
            // the enlarged copy must not replace the form's own widget in the session
            IFLinkManager.addWidget(this, sessionID);
        }
    }

    /**
     * Entries that are not objects or have an empty action are skipped, and one without eventName
     * is filed under "". For example, two click entries with actions a() and b() give click →
     * [a(), b()].
     */
    private void initListeners(JSONArray array) {
        int len = array == null ? 0 : array.length();
        for (int i = 0; i < len; i++) {
            JSONObject listener = array.optJSONObject(i);
            if (listener != null && IFStringUtils.isNotEmpty(listener.optString("action"))) {
                String event = listener.optString("eventName");
                if (listeners.get(event) == null) {
                    listeners.put(event, new ArrayList<String>());
                }
                listeners.get(event).add(listener.optString("action"));
            }
        }
    }

    protected boolean isFromZoom() {
        return options.optBoolean("report_from_zoom", false);
    }

    /**
     * Opens this widget enlarged, unless it already is the enlarged copy.
     */
    protected boolean doZoom() {
        // The zoomed copy carries report_from_zoom, so it cannot open another copy of itself.
        if (isFromZoom() || IFStringUtils.isEmpty(widgetName)) {
            return false;
        }
        Intent intent = new Intent(getContext(), IFZoomActivity.class);
        intent.putExtra("sessionID", sessionID);
        intent.putExtra("widgetName", widgetName);
        intent.putExtra("entryinfoid", entryinfoid);
        getContext().startActivity(intent);
        return true;
    }

    /**
     * Every touch of the widget (its inner views included) goes to the tap detector once; a
     * gesture no inner view takes is kept, so its taps are seen.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        boolean handled = super.dispatchTouchEvent(ev);
        // Without true on ACTION_DOWN the parent would stop sending this gesture's later events,
        // and the detector would never see the UP that completes a tap.
        return handled || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    @Override
    public void fireEvent(String eventName) {
        List<String> list = listeners.get(eventName);
        if (list == null || list.isEmpty() || jsCx == null || parentScope == null) {
            return;
        }
        try {
            // A conversion failure is only logged; the scripts still run, with "widget" left at
            // whatever it held before, possibly another widget.
            Object thisJSObj = IFMozillaJSUtils.javaToJS(this, parentScope);
            IFMozillaJSUtils.putProperty(parentScope, "widget", thisJSObj);
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
        for (String js : list) {
            IFMozillaJSUtils.fireEventWithThisChange(jsCx, parentScope, js);
        }
    }

    @Override
    public void fireEventWithThisChange(String eventName) {
        fireEvent(eventName);
    }

    @Override
    public void fireEventSingleUp(MotionEvent e) {
        // A widget disabled by the "disabled" option or by setEnabled(false) ignores taps.
        if (isEnabled()) {
            fireEvent("click");
        }
    }

    @Override
    public Object getValueForSubmit() {
        return value;
    }

    @Override
    public Object getValue() {
        return IFMozillaJSUtils.string2JSObject(value, jsCx, parentScope);
    }

    @Override
    public Object getText() {
        return text;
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
    public void setValue(String value) {
        // null is stored as ""; text follows through getTextFromValue, which returns the value
        // unchanged unless a subclass overrides it.
        this.value = value == null ? "" : value;
        this.text = getTextFromValue(this.value);
    }

    @Override
    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public void setData(JSONArray array) {
    }

    @Override
    public JSONArray getData() {
        // Returns a new empty array on each call; setData ignores its input, so nothing
        // round-trips.
        return new JSONArray();
    }

    @Override
    public void reset() {
        // Goes back to the value from the options, through setValue so that text is recomputed
        // too.
        setValue(options.optString("value"));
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
    }

    @Override
    public String getDepParaMapStr() {
        return new JSONObject(depParaMap).toString();
    }

    @Override
    public void setDepParaMap(Map<String, String> depMap) {
        depParaMap = depMap == null ? new LinkedHashMap<String, String>() : depMap;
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
        return options;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        // GONE rather than INVISIBLE, so a hidden widget also gives up its layout space.
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public String getTextFromValue(String value) {
        return value;
    }

    @Override
    public void setDimension(int width, int height, boolean onChosenState, boolean isSingle) {
        // Only width and height are used. Existing params are reused so their type and margins
        // survive, and setLayoutParams is called either way so the new size triggers a layout
        // pass.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

    public String getSessionID() {
        return sessionID;
    }

    /**
     * Nothing to release by default.
     */
    public void release() {
    }
}
