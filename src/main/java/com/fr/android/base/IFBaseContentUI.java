/*
 * Base FrameLayout for a report content screen that also hosts a Rhino JavaScript scope. The
 * constructor takes optional cached view state and registers a broadcast receiver that uses
 * "back_type" to route edit-return intents to subclass hooks. It then builds the script scope and
 * links the JS helper objects to each other. The cache accessors create the IFBaseViewCacheValue
 * lazily, so callers can store content, page and parameter JSON before any cache exists. Listeners
 * in contentListeners run through fireEvent, which evaluates each matching action in the shared
 * scope unless the subclass uses HTML5.
 */
package com.fr.android.base;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fr.android.core.utils.AppManager;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFMozillaJSUtils;
import com.fr.android.ifbase.IFStableUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.ui.IFParameterUI;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.platform.utils.IFChartManager;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.report.IFBaseViewCacheValue;
import com.fr.android.report.IFH5UI;
import com.fr.android.script.IFJSTimer;
import com.fr.android.script.object.IFJSContentPane;
import com.fr.android.script.object.IFJSCurLGP;
import com.fr.android.script.object.IFJSForm;
import com.fr.android.script.object.IFJSGlobalObject;
import com.fr.android.script.object.IFJSOptions;
import com.fr.android.script.object.IFJSParameterEl;
import com.fr.android.script.object.IFJSWrite;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFBroadcastReceiver;
import com.fr.android.utils.IFLinkManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;

public abstract class IFBaseContentUI extends FrameLayout {

    /**
     * Cached state passed in when the view is rebuilt. If it already holds page data at
     * construction, the view treats itself as recreated after an orientation change. Otherwise
     * initBaseViewCacheValue creates it on first use.
     */
    protected IFBaseViewCacheValue baseViewCacheValue;

    protected IFParameterUI parameterUI;

    protected IFEntryNode node;

    /**
     * Array of objects with "eventName" and "action" keys, read by fireEvent. Null means there are
     * no listeners.
     */
    protected JSONArray contentListeners;

    protected String url;

    protected boolean hasParameterPage = false;

    /**
     * 正在显示的是参数界面或是编辑后的进行显示
     */
    protected boolean isNowPrameterOrPageUI = false;
    /**
     * 标题
     */
    protected String uiTitle;
    private IFBroadcastReceiver backReceiver;
    /**
     * 主体
     */
    protected LinearLayout root;

    protected static final String FROM_REFRESH = "fromrefresh";

    protected IFH5UI h5UI;

    /**
     * The JS helper objects are created with the view and linked together and to parentScope in
     * initScriptScope. Subclasses share these same instances.
     */
    protected IFJSGlobalObject globalObject = new IFJSGlobalObject();

    protected IFJSOptions optionsObject = new IFJSOptions();

    protected IFJSForm formObject = new IFJSForm();

    protected IFJSContentPane contentPaneObject = new IFJSContentPane();

    protected IFJSCurLGP curLGPObject = new IFJSCurLGP();

    protected IFJSParameterEl parameterElObject = new IFJSParameterEl();

    protected IFJSWrite writeObject = new IFJSWrite();

    /**
     * Rhino context entered in initScriptScope on the constructing thread. fireAction later uses
     * it to evaluate listener scripts.
     */
    protected Context jsCx;

    /**
     * Top-level scope with Java import support. "self", "window" and "parent" all point back to
     * it, so browser-style scripts resolve those names.
     */
    protected Scriptable parentScope;

    protected android.content.Context myContext;

    protected String sessionID;

    /**
     * Set in the constructor when cached page data exists. In that case the old session's layouts
     * and timers have already been released.
     */
    protected boolean isChangingOrientation = false;


    public IFBaseContentUI(android.content.Context context, String uiTitle) {
        this(context, uiTitle, null);
    }

    public IFBaseContentUI(final android.content.Context context, String uiTitle, IFBaseViewCacheValue baseViewCacheValue) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        myContext = context;
        this.baseViewCacheValue = baseViewCacheValue;
        // Copies parameter state from the cache so a rebuilt view knows whether it owns a
        // parameter page.
        if (this.baseViewCacheValue != null) {
            hasParameterPage = this.baseViewCacheValue.isHasParameterUI();
            parameterUI = this.baseViewCacheValue.getParameterUI();
        }
        this.uiTitle = uiTitle;
        if (baseViewCacheValue != null) {
            hasParameterPage = this.baseViewCacheValue.isHasParameterUI();
            parameterUI = this.baseViewCacheValue.getParameterUI();
        }
        // The action name is suffixed with the host context's toString, so only broadcasts aimed
        // at this context reach this view. "back_type" selects the hook that receives the returned
        // values, and unknown types are ignored.
        IFBroadCastManager.register(context, "back_to_content_ui" + getContext().toString(), backReceiver = new IFBroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                if (intent != null) {
                    String type = intent.getStringExtra("back_type");
                    if (IFComparatorUtils.equals(type, "back_to_main")) {
                        backToMainContentWhenEndEidt(intent);
                    } else if (IFComparatorUtils.equals(type, "back_to_para")) {
                        backToParaContentWhenEndEdit(intent);
                    } else if (IFComparatorUtils.equals(type, "back_to_write")) {
                        backToWriteContentWhenEndEdit(intent);
                    }
                }
            }
        });
        IFContextManager.registerDeviceContext(context);

        // The cache is non-null here, so getCachePageShowData creates nothing new. The cached
        // "sessionID" has its layouts and timers freed before this view starts its own.
        if (this.baseViewCacheValue != null && getCachePageShowData() != null) {
            IFLinkManager.releaseSessionIDLayout(getCachePageShowData().optString("sessionID"));
            IFJSTimer.releaseSessionTimers(getCachePageShowData().optString("sessionID"));
            isChangingOrientation = true;
        }

        // The script scope is built at the end of the base constructor, so subclass constructors
        // run afterwards and can rely on jsCx and parentScope.
        initScriptScope(context);
    }

    /**
     * A content view that leaves its window (replaced when the screen is rebuilt, or closed) no
     * longer takes the editors' returns.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        IFBroadCastManager.unregister(getContext(), backReceiver);
    }

    /**
     * 释放该session下的图表、布局和定时器。
     */
    private void releaseSessionIDWhenChangeView(String cacheSessionID) {
        // Locks on this view so that two calls release charts, layouts and timers one after the
        // other.
        synchronized (this) {
            IFChartManager.releaseAllChartsWithSessionID(cacheSessionID);
            IFLinkManager.releaseSessionIDLayout(cacheSessionID);
            IFJSTimer.releaseSessionTimers(cacheSessionID);
        }
    }

    /**
     * 二级返回报表内容界面。
     */
    private void backToMainContentWhenEndEidt(Intent data) {
        if (data != null) {
            String fragTag = data.getStringExtra("fragTag");
            onFragmentReturn(fragTag);
        }
    }

    protected void initRootPaneAndTitleActionBar(android.content.Context context) {
        root = new LinearLayout(context);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(root);
        ActionBar actionBar = AppManager.getInstance().getTopActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Does nothing by default. Subclasses override it to react to a "back_to_main" return; fragTag
     * is null if the intent lacks that extra.
     */
    public void onFragmentReturn(String fragTag) {

    }

    /**
     * 返回参数界面。
     */
    private void backToParaContentWhenEndEdit(Intent data) {
        if (data != null) {
            // A missing index defaults to 0, and missing value strings arrive as null.
            int widgetIndex = data.getIntExtra("widgetIndex", 0);
            String value = data.getStringExtra("value");
            String realValue = data.getStringExtra("realValue");
            onFragParaReturn(widgetIndex, value, realValue);
        }
    }

    protected abstract void onFragParaReturn(int widgetIndex, String value, String realValue);

    /**
     * 二级返回写入界面。
     */
    private void backToWriteContentWhenEndEdit(Intent data) {
        if (data != null) {
            // Missing coordinates default to 0, so an intent without them targets row 0, column 0
            // of report 0.
            int reportIndex = data.getIntExtra("reportIndex", 0);
            int col = data.getIntExtra("col", 0);
            int row = data.getIntExtra("row", 0);
            String type = data.getStringExtra("type");
            String value = data.getStringExtra("value");
            String realValue = data.getStringExtra("realValue");
            onFragWriteReturn(reportIndex, col, row, type, value, realValue);
        }
    }

    protected void onFragWriteReturn(int reportIndex, int col, int row, String type, String value, String realValue) {

    }

    public abstract IFBaseWidget getWidgetByName(String widgetName);

    protected abstract void doBackContentFromEdit(int requestCode, int resultCode, Intent data);

    private void initScriptScope(android.content.Context context) {
        // Context.enter binds a Rhino context to the current thread. The view keeps that context
        // for all later evaluations.
        jsCx = Context.enter();
        // With primitive wrapping off, Java strings and numbers handed to scripts appear as JS
        // primitives rather than wrapped Java objects.
        jsCx.getWrapFactory().setJavaPrimitiveWrap(false);
        // Level -1 makes Rhino interpret scripts instead of compiling them to JVM bytecode.
        jsCx.setOptimizationLevel(-1);
        parentScope = new ImporterTopLevel(jsCx);

        IFMozillaJSUtils.putProperty(parentScope, "javaContext", IFMozillaJSUtils.javaToJS(context, parentScope));
        IFMozillaJSUtils.putProperty(parentScope, "jsContext", IFMozillaJSUtils.javaToJS(jsCx, parentScope));
        // The class loader is exposed only when a context exists, because getClassLoader needs an
        // instance.
        if (context != null) {
            IFMozillaJSUtils.putProperty(parentScope, "javaLoader", IFMozillaJSUtils.javaToJS(context.getClassLoader(), parentScope));
        }
        // before.js from assets is evaluated once under the name "prepare". A read or script error
        // is logged, and setup continues without whatever that script defines.
        try {
            jsCx.evaluateString(parentScope, IFStableUtils.readFromAsserts(myContext, "before.js"), "prepare", 0, null);
        } catch (Exception e) {
            IFLogger.error(e.getMessage(), e);
        }

        // The links are globalObject to options to form. curLGP shares that form plus writeObject,
        // and contentPane reaches curLGP and parameterEl, so scripts see one connected object
        // graph.
        IFMozillaJSUtils.putProperty(parentScope, "globalObject", globalObject);
        globalObject.setOptions(optionsObject);
        optionsObject.setForm(formObject);

        curLGPObject.setForm(formObject);
        curLGPObject.setWrite(writeObject);
        curLGPObject.setParentScope(parentScope);
        curLGPObject.setJsContext(jsCx);

        contentPaneObject.setCurLGP(curLGPObject);
        contentPaneObject.setParameterEl(parameterElObject);

        IFMozillaJSUtils.putProperty(parentScope, "options", IFMozillaJSUtils.javaToJS(optionsObject, parentScope));
        IFMozillaJSUtils.putProperty(parentScope, "contentPane", IFMozillaJSUtils.javaToJS(contentPaneObject, parentScope));
        // Publishes this view's context and scope through IFContextManager for code outside the
        // view.
        IFContextManager.setJsCx(jsCx, parentScope);

        // "location" is bound to the view object itself, not to a JS object.
        IFMozillaJSUtils.putProperty(parentScope, "location", this);
        IFMozillaJSUtils.putProperty(parentScope, "self", parentScope);
        IFMozillaJSUtils.putProperty(parentScope, "window", parentScope);
        IFMozillaJSUtils.putProperty(parentScope, "parent", parentScope);

        formObject.init4DBCommit(this);
        // Starts with an empty jssessionid. Subclasses can call initJSSessionID again to replace
        // it.
        initJSSessionID("");
        globalObject.setReportContentUI(this);
    }

    protected void initJSSessionID(String jssessionid) {
        IFMozillaJSUtils.putProperty(parentScope, "jssessionid", jssessionid);
    }

    /**
     * Pushes the current parameterUI into the three JS objects that expose it. Call this after
     * parameterUI is set or replaced so scripts see the current one.
     */
    protected void initGlobalobjectParameterUI() {
        if (globalObject != null) {
            globalObject.setParameterUI(parameterUI);
        }
        if (formObject != null) {
            formObject.setParameterUI(parameterUI);
        }
        if (contentPaneObject != null) {
            contentPaneObject.setParameterUI(parameterUI);
        }
    }

    public String getEntryID() {
        // Returns "-1" when no entry node is set.
        return node == null ? "-1" : node.getId();
    }

    public String getSessionID() {
        return sessionID;
    }

    public IFBaseViewCacheValue getBaseViewCacheValue() {
        return baseViewCacheValue;
    }

    /**
     * The cache object always exists after initBaseViewCacheValue, so the null branch is not
     * taken. The returned page JSON can itself still be null.
     */
    public JSONObject getCachePageShowData() {
        initBaseViewCacheValue();
        return baseViewCacheValue == null ? null : baseViewCacheValue.getPageJSON();
    }

    public void appendReportRow(String widgetName, int row, int rowCount) {
        //默认不用管这个方法。如果是报表继承自己有一个实现。
    }

    public void deleteReportRow(String widgetName, int row) {
        //默认不用管这个方法。如果是报表继承自己有一个实现。
    }

    public JSONObject getCacheContentData() {
        initBaseViewCacheValue();
        return baseViewCacheValue == null ? null : baseViewCacheValue.getContentJSON();
    }

    /**
     * Creates the cache on first use, keyed by the node id when a node exists. Once set, it is not
     * replaced here, so a node assigned later does not change the id.
     */
    private void initBaseViewCacheValue() {
        if (baseViewCacheValue == null) {
            if (node != null) {
                baseViewCacheValue = new IFBaseViewCacheValue(node.getId());
            } else {
                baseViewCacheValue = new IFBaseViewCacheValue();
            }
        }
    }

    public JSONObject getShowValueJSON2OffLine() {
        initBaseViewCacheValue();
        return baseViewCacheValue == null ? null : baseViewCacheValue.getShowValueJSON2OffLine();
    }

    public void cacheContentData(JSONObject json) {
        initBaseViewCacheValue();
        baseViewCacheValue.setContentJSON(json);
    }

    public void cachePageData(JSONObject json) {
        initBaseViewCacheValue();
        baseViewCacheValue.setPageJSON(json);
    }

    public void cacheShowValueData(JSONObject json) {
        initBaseViewCacheValue();
        baseViewCacheValue.setShowValueJSON2OffLine(json);
    }

    public void cacheBaseViewCaches(boolean unloadCheck, boolean hasParameterUI, boolean hasSubmitButton) {
        initBaseViewCacheValue();
        baseViewCacheValue.setHasParameterUI(hasParameterUI);
        baseViewCacheValue.setHasSubmitButton(hasSubmitButton);
        baseViewCacheValue.setUnloadCheck(unloadCheck);
    }

    public void setHasParameterUI(boolean isHasParameterUI) {
        initBaseViewCacheValue();
        baseViewCacheValue.setHasParameterUI(isHasParameterUI);
    }

    public void cacheParaJSON(JSONObject paraJSONObject) {
        initBaseViewCacheValue();
        baseViewCacheValue.setParaJSON(paraJSONObject);
    }

    public boolean isNowPrameterOrPageUI() {
        return isNowPrameterOrPageUI;
    }

    public abstract void dbCommit(Object postData);

    public void doJSWrite() {
    }

    public abstract void doRefreshPage();

    public abstract void reload();

    protected abstract void showParaEditView();

    protected abstract void showContentPaneView();

    protected abstract void doWhenParameterUICancel();

    /**
     * The base version returns false, so fireAction runs scripts. A subclass returning true turns
     * fireAction into a no-op.
     */
    public boolean isUseHtml5() {
        return false;
    }

    /**
     * Flags a refresh globally, then releases the charts, layouts and timers of the current
     * sessionID.
     */
    public void refreshChangeStateAndReleaseSessionID() {
        IFContextManager.setDoingRefresh(true);
        releaseSessionIDWhenChangeView(this.sessionID);
    }

    protected void fireEvent(String eventName) {
        // A null listener array counts as zero entries.
        int len = contentListeners == null ? 0 : contentListeners.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = contentListeners.optJSONObject(i);
            // Every entry whose "eventName" matches fires, so duplicates run in array order.
            String event = obj.optString("eventName");
            if (IFComparatorUtils.equals(eventName, event)) {
                fireAction(obj.optString("action"));
            }
        }
    }

    public void fireAction(final String action) {
        if (!IFStringUtils.isEmpty(action) && !isUseHtml5()) {
            // Wraps the action source as an immediately invoked expression, e.g. "function(){a()}"
            // becomes "(function(){a()})()".
            String js = "(" + action + ")()";
            try {
                jsCx.evaluateString(parentScope, js, "new", 0, null);
            } catch (Exception e) {
                // Script errors are logged without the stack trace and swallowed. A failing
                // listener therefore does not stop later ones in fireEvent.
                IFLogger.error(e.getMessage());
            }
        }
    }

}
