/*
 * Full-screen white container that content pages build on; it holds their session, entry node and
 * cached page state. That state lives in an IFBaseViewCacheValue that is either passed in,
 * bringing its parameter panel flag and UI, or created on first use by any cache getter or setter.
 * A broadcast receiver, registered in the constructor and removed when the view leaves its window,
 * routes results from edit screens to the parameter, write and attach-value hooks. Subclasses
 * supply refresh, page and parameter views and the parameter returns. Sessions are released
 * through IFLinkManager when a cached page is restored and on refresh.
 */
package com.fr.android.bi.form;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fr.android.base.IFBaseWidget;
import com.fr.android.bi.parameter.ui.IFParameterUI;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFBroadcastReceiver;
import com.fr.android.utils.IFLinkManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基础界面
 * 页面容器视图
 */
public abstract class IFBaseContentUI4BI extends FrameLayout {


    protected static final String FROM_REFRESH = "fromrefresh";
    protected JSONArray contentListeners;
    /**
     * Its ID becomes getEntryID and keys a cache made by initBaseViewCacheValue; null gives "-1"
     * and an unkeyed cache.
     */
    protected IFEntryNode node;
    protected String sessionID;
    protected String url;
//  界面上是否有参数面板
    protected boolean hasParameterPage = false;

    protected boolean isNowParameterOrPageUI = false;

    /**
     * 参数面板
     */
    protected IFParameterUI parameterUI;
    /**
     * 快照扩展
     * 用于保存当前一些UI状态
     */
    protected IFBaseViewCacheValue baseViewCacheValue;

    protected String uiTitle;

    /**
     * Held so onDetachedFromWindow can unregister the same receiver instance.
     */
    private IFBroadcastReceiver backReceiver;


    /**
     * @param context 上下文
     */
    public IFBaseContentUI4BI(Context context, String uiTitle, IFBaseViewCacheValue baseViewCacheValue) {
        super(context);
        setBackgroundColor(Color.WHITE);
        // -1 is MATCH_PARENT for both width and height.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        // A supplied cache restores whether a parameter panel exists and the panel itself; without
        // one they stay false and null.
        this.baseViewCacheValue = baseViewCacheValue;
        if (this.baseViewCacheValue != null) {
            hasParameterPage = this.baseViewCacheValue.isHasParameterUI();
            parameterUI = this.baseViewCacheValue.getParameterUI();
        }
        this.uiTitle = uiTitle;
        if (baseViewCacheValue != null) {
            this.hasParameterPage = baseViewCacheValue.isHasParameterUI();
            this.parameterUI = baseViewCacheValue.getParameterUI();
        }

        // The action ends with the context's toString, so a sender must build the same name.
        // back_type then picks the hook, and unknown types are ignored.
        IFBroadCastManager.register(context, "back_to_content_ui" + getContext().toString(), backReceiver = new IFBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String backType = intent.getStringExtra("back_type");
                    if (IFComparatorUtils.equals(backType, "back_to_main")) {
                        backToMainContentWhenEndEdit(intent);
                    } else if (IFComparatorUtils.equals(backType, "back_to_para")) {
                        backToParaContentWhenEndEdit(intent);
                    } else if (IFComparatorUtils.equals(backType, "back_to_write")) {
                        backToWriteContentWhenEndEdit(intent);
                    }
                }
            }
        });

        IFContextManager.registerDeviceContext(context);
        // Checking baseViewCacheValue first keeps getCachePageShowData from creating an empty
        // cache here; for a restored page, the session saved in it is released.
        if (baseViewCacheValue != null && getCachePageShowData() != null) {
            releaseSessionIDWhenChangeView(getCachePageShowData().optString(
                    "sessionID"));
        }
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

    private void releaseSessionIDWhenChangeView(String cacheSessionID) {
        // Serializes releases started through this view.
        synchronized (this) {
            IFLinkManager.releaseSessionIDLayout(cacheSessionID);
        }
    }

    private void backToMainContentWhenEndEdit(Intent intent) {
        // The intent's extras are not read; subclasses react through notifyAttachValueChanged.
        notifyAttachValueChanged();
    }

    /**
     * Empty by default; subclasses override it to react when the main editor returns.
     */
    protected void notifyAttachValueChanged() {

    }

    private void backToParaContentWhenEndEdit(Intent intent) {
        if (intent != null) {
            // Missing extras give index 0 and null strings.
            int widgetIndex = intent.getIntExtra("widgetIndex", 0);
            String value = intent.getStringExtra("widgetName");
            String allValues = intent.getStringExtra("value");
            String realValue = intent.getStringExtra("realValue");
            // Pads call the name-based overload with widgetName and value; other devices call the
            // index-based one with widgetIndex, value and realValue.
            if (IFDeviceUtils.isPad()) {
                onFragParaReturn(value, allValues);
            } else {
                onFragParaReturn(widgetIndex, allValues, realValue);
            }
        }
    }

    private void backToWriteContentWhenEndEdit(Intent intent) {
        if (intent != null) {
            // Missing int extras default to 0; the "type" extra arrives as sourceDim.
            int index = intent.getIntExtra("reportIndex", 0);
            int col = intent.getIntExtra("col", 0);
            int row = intent.getIntExtra("row", 0);
            String sourceDim = intent.getStringExtra("type");
            String value = intent.getStringExtra("value");
            String realValue = intent.getStringExtra("realValue");
            onFragWriteReturn(index, col, row, sourceDim, value, realValue);
        }
    }

    /**
     * Empty by default, so write returns are ignored unless a subclass overrides it.
     */
    protected void onFragWriteReturn(int reportIndex, int col, int row, String sourceDim, String value, String realValue) {

    }

    /**
     * entryID
     *
     * @return ID
     */
    public String getEntryID() {
        // "-1" stands for no entry node.
        return node == null ? "-1" : node.getId();
    }

    /**
     * sessionID
     *
     * @return SessionID
     */
    public String getSessionID() {
        return sessionID;
    }

    public IFBaseViewCacheValue getBaseViewCacheValue() {
        return baseViewCacheValue;
    }

    /**
     * 获取显示缓存的页面数据
     *
     * @return JSONObject  页面数据
     */
    public JSONObject getCachePageShowData() {
        // The cache is created first if needed, so a null result comes only from the cache's own
        // page value.
        initBaseViewCacheValue();
        return baseViewCacheValue == null ? null : baseViewCacheValue.getPageJSON();
    }

    public JSONObject getCacheContentData() {
        initBaseViewCacheValue();
        return baseViewCacheValue == null ? null : baseViewCacheValue.getContentJSON();
    }

    /**
     * Creates the cache once, keyed by node's ID when node is set; a cache made before node was
     * assigned keeps its unkeyed form.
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

    /**
     * 获得离线下的展示值
     *
     * @return JSONObject  JSON
     */
    public JSONObject getShowValueJSON2OffLine() {
        initBaseViewCacheValue();
        return baseViewCacheValue == null ? null : baseViewCacheValue.getShowValueJSON2OffLine();
    }

    /**
     * Each cache setter creates the cache first, so it may be called before anything else was
     * cached.
     */
    public void cacheContentData(JSONObject baseJSON) {
        initBaseViewCacheValue();
        baseViewCacheValue.setContentJSON(baseJSON);
    }

    public void cachePageData(JSONObject baseJSON) {
        initBaseViewCacheValue();
        baseViewCacheValue.setPageJSON(baseJSON);
    }

    public void cacheShowValueData(JSONObject baseJSON) {
        initBaseViewCacheValue();
        baseViewCacheValue.setShowValueJSON2OffLine(baseJSON);
    }

    public void cacheBaseViewCaches(boolean unloadCheck, boolean hasParameterUI, boolean hasSubmitButton) {
        initBaseViewCacheValue();
        baseViewCacheValue.setHasParameterUI(hasParameterUI);
        baseViewCacheValue.setHasSubmitButton(hasSubmitButton);
        baseViewCacheValue.setUnloadCheck(unloadCheck);
    }

    public void setHasParameterUI(boolean flag) {
        initBaseViewCacheValue();
        baseViewCacheValue.setHasParameterUI(flag);
    }

    public void cacheParaJSON(JSONObject baseJSON) {
        initBaseViewCacheValue();
        baseViewCacheValue.setParaJSON(baseJSON);

    }

    public boolean isNowParameterOrPageUI() {
        return isNowParameterOrPageUI;
    }

    /**
     * 发送刷新请求
     */
    public void refreshChangeStateAndReleaseSessionID() {
        // Marks a refresh in progress globally, then releases this view's own session, whereas the
        // constructor releases the cached page's session.
        IFContextManager.setDoingRefresh(true);
        releaseSessionIDWhenChangeView(sessionID);
    }

    /**
     * 刷新页面
     * 重写
     */
    public abstract void doRefreshPage();

    /**
     * 显示页面界面
     */
    protected abstract void showContentPaneView();

    /**
     * 显示编辑参数界面
     * 重写
     */
    protected abstract void showParaEditView();

    /**
     * 参数界面回来
     * 重写
     * 多组件需要
     */
    protected abstract void onFragParaReturn(int componentIndex, String widgetValue, String allWidgetValue);

    /**
     * 参数界面回来
     * 重写
     * 单组件
     */
    protected abstract void onFragParaReturn(String value, String widgetValue);

    public abstract IFBaseWidget getWidgetByName(String widgetName);

    protected abstract void doWhenParameterUICancel();
}
