/*
 * Base view for a BI form page that receives form JSON through CallbackWithCancel and switches its
 * root layout between the form view (formUI) and a parameter editing view. A successful load
 * caches the data, ends any pending refresh, passes the data to the subclass hook
 * loadFormViewSuccess and registers the session with the online manager. A failure or cancel leads
 * to finishing the hosting Activity. Subclasses supply justInitParameterUI, loadFormContentSuccess
 * and doLoadWithPara to build the views and apply parameters. The operator set in initOperator
 * routes the form's filter and collection actions back here, and release or doWhenDestroy drop the
 * session.
 */
package com.fr.android.bi.form;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.base.IFBaseWidget;
import com.fr.android.bi.R;
import com.fr.android.bi.parameter.ui.IFParameterUI;
import com.fr.android.effects.BaseEffects;
import com.fr.android.effects.Effectstype;
import com.fr.android.form.IFViewFlipper;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.message.IFUIMessager;
import com.fr.android.platform.data.IFLocalHistory;
import com.fr.android.platform.data.api.FavoriteApi;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.platform.index.collection.IFFragment4Collections;
import com.fr.android.platform.launcher.IFWelcome;
import com.fr.android.platform.utils.IFAppManager;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.IFOnlineManager;
import com.fr.android.platform.utils.http.CallbackWithCancel;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class IFFormContentUI4BI extends IFBaseContentUI4BI implements CallbackWithCancel<JSONObject> {
    /**
     * Duration applied to every animator created in start.
     */
    private static final int DURATION = 500;
    protected IFForm4BI formUI;
    protected JSONObject paraJSON;
    protected LinearLayout root;
    protected IFViewFlipper viewFlipper;
    private FavoriteApi favoriteAPI;
    /**
     * Parameter name/value pairs; release clears this map in place, so a map handed in by a
     * subclass is emptied too.
     */
    protected Map<String, String> parameters = new HashMap<String, String>();
    /**
     * When true, the next doShowParameter discards the current parameterUI, rebuilds it from
     * paraJSON, then resets this flag.
     */
    protected boolean isDoRefresh;


    public IFFormContentUI4BI(Context context, String uiTitle, IFBaseViewCacheValue baseViewCacheValue) {
        super(context, uiTitle, baseViewCacheValue);
        setId(R.id.fr_content_ui);
        // Used only by doShowCollection to toggle the entry's favorite state on the server.
        favoriteAPI = new FavoriteApi(context);
    }

    public IFFormContentUI4BI(Context context, String uiTitle) {
        this(context, uiTitle, null);
    }

    /**
     * Handles a refresh reply: a null reply or one with an "exception" key only ends the refresh
     * as failed. Otherwise it tags the data with "fromrefresh" = "true" and sends it down the
     * normal load path; a failed put is ignored so the load still goes ahead.
     */
    protected void loadFromRefresh(JSONObject data) {
        if (data == null || data.has("exception")) {
            changeLayoutState(false);
            return;
        }
        try {
            data.put("fromrefresh", "true");
        } catch (Exception ignore) {
        }
        load(data);
    }

    /**
     * Cancelling the request closes the whole screen; the context must be an Activity.
     */
    public void loadCancel() {
        ((Activity) getContext()).finish();
    }

    protected String getBaseUrl() {
        return IFBaseFSConfig.getCurrentUrl();
    }

    @Override
    public void load(JSONObject data) {
        cacheContentData(data);
        // Ends a pending refresh before the subclass builds its views from the data.
        changeLayoutState(true);
        loadFormViewSuccess(data);
        // Registers the session under the "sessionid" key; release and doWhenDestroy remove the
        // session held in sessionID.
        IFOnlineManager.getInstance().addSession(data.optString("sessionid"));
    }

    @Override
    public void loadFail() {
        changeLayoutState(false);
        loadFormViewFailToFinish();
    }

    /**
     * Only while the Activity is still running, shows a dialog whose text depends on
     * IFWelcome.isOutAppUsing: the connection-settings message when true, the offline-mode message
     * otherwise. Its button dismisses the dialog and finishes the Activity.
     */
    private void loadFormViewFailToFinish() {
        String useOfflineMode = getContext().getString(com.fr.android.bi.R.string.fr_unable_connect_internet_offline_mode);
        String checkConnectionSettings = getContext().getString(com.fr.android.bi.R.string.fr_check_connection_settings);
        if (IFContextHelper.isActivityRunning(getContext())) {
            String s = (IFWelcome.isOutAppUsing ? checkConnectionSettings : useOfflineMode);
            IFUIMessager.operation(getContext(), s, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IFUIMessager.dismiss();
                    ((Activity) getContext()).finish();
                }
            });
        }
    }

    /**
     * Acts only while a refresh is in progress: reports the outcome to formUI, if present, and
     * clears the global refresh flag; outside a refresh it does nothing.
     */
    protected void changeLayoutState(boolean loadSuccess) {
        if (IFContextManager.isDoingRefresh()) {
            if (formUI != null) {
                formUI.notifyRefreshEnd(loadSuccess);
            }
            IFContextManager.setDoingRefresh(false);
        }
    }

    protected void loadFormViewSuccess(JSONObject data) {
    }

    protected void justInitParameterUI(JSONObject data) {
    }

    /**
     * OK in offline mode shows the locally stored content instead of reloading. Online, it first
     * leaves parameter mode on pads, then reloads only if the parameter UI validates, otherwise
     * shows an error with the UI's own message. Cancel defers to doWhenParameterUICancel.
     */
    private void initParameterUIListeners() {
        parameterUI.setOnOKListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (IFAppConfig.isOffLine) {
                    doWhenOffline();
                } else {
                    if (IFDeviceUtils.isPad()) {
                        IFContextManager.setInParaUI(false);
                    }
                    if (parameterUI.checkValid()) {
                        doLoadWithPara();
                    } else {
                        String parameterIncorrect = getContext().getString(com.fr.android.bi.R.string.fr_bi_parameter_incorrect);
                        IFUIMessager.error(getContext(), parameterIncorrect, parameterUI.getErrorMsg());
                    }
                }
            }
        });

        parameterUI.setOnCancelListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doWhenParameterUICancel();
            }
        });
    }

    /**
     * Animates the parameter view with the given effect; parameterUI must already exist.
     */
    protected void start(Effectstype type) {
        BaseEffects animator = type.getAnimator();
        animator.setDuration(DURATION);
        animator.start(parameterUI);
    }

    protected void loadFormContentSuccess(JSONObject data) {
    }

    /**
     * Gathers the entries of every "listeners" array found at items[i].el.items[j] into
     * contentListeners, creating it on first use. Missing el, inner items or listeners arrays are
     * skipped. Nothing is cleared first, so calling it again with the same data appends the same
     * entries again.
     */
    protected void initContentListeners(JSONObject data) {
        if (contentListeners == null) {
            contentListeners = new JSONArray();
        }
        JSONArray reports = data.optJSONArray("items");
        int size = reports == null ? 0 : reports.length();
        for (int i = 0; i < size; i++) {
            JSONObject el = reports.optJSONObject(i).optJSONObject("el");
            if (el == null) {
                continue;
            }

            JSONArray items = el.optJSONArray("items");
            if (items == null) {
                continue;
            }

            for (int j = 0; j < items.length(); j++) {
                if (items.optJSONObject(j) == null) {
                    continue;
                }
                JSONArray listers = items.optJSONObject(j).optJSONArray("listeners");
                if (listers == null) {
                    continue;
                }

                for (int l = 0; l < listers.length(); l++) {
                    contentListeners.put(listers.optJSONObject(l));
                }
            }
        }
    }

    /**
     * Does nothing until formUI exists; afterwards the form's filter action opens the parameter
     * view and its collection action toggles the favorite.
     */
    protected void initOperator() {
        if (formUI != null) {
            formUI.setOperator(new IFFormOperator() {
                @Override
                public void doFilter() {
                    doShowParameter();
                }

                @Override
                public void doCollection() {
                    doShowCollection();
                }
            });
        }
    }


    /**
     * Without a parameter page only a toast is shown. The parameter UI is built lazily from
     * paraJSON the first time it is needed.
     */
    protected void doShowParameter() {
        if (hasParameterPage) {
            if (isDoRefresh) {
                parameterUI = null;
                isDoRefresh = false;
            }
            if (parameterUI == null) {
                justInitParameterUI(paraJSON);
            }
            showParaEditView();
        } else {
            IFUIMessager.toast(getContext(), IFResourceUtil.getStringById(com.fr.android.bi.R.string.fr_no_parameter_interface), 1000);
        }

    }

    @Override
    protected void showContentPaneView() {
        // Removes whatever root currently shows, including the parameter view, before adding the
        // form.
        root.removeAllViews();
        root.addView(formUI);
        isNowParameterOrPageUI = false;
    }

    public void removeParameterUI() {
        if (parameterUI != null && root != null) {
            root.removeView(parameterUI);
        }
    }

    public IFParameterUI getParameterUI() {
        return parameterUI;
    }

    @Override
    protected void showParaEditView() {
        // With no parameterUI the root keeps its current content, but the parameter flag is still
        // set.
        if (parameterUI != null) {
            root.removeAllViews();
            root.addView(parameterUI);
        }
        isNowParameterOrPageUI = true;
    }


    /**
     * Looks up the entry in local history by the node's id and toggles it. A favorite is
     * unfavorited and gets the normal icon; anything else is favorited and gets the pressed icon.
     * On success the returned id is stored and the collections screen is flagged to reload;
     * failures change nothing. It does nothing without node, formUI or a history entry.
     */
    public void doShowCollection() {
        if (node != null && formUI != null) {
            final IFEntryNode temp = IFLocalHistory.findNodeWithID(node.getId());
            if (temp != null) {
                if (temp.isFavorite()) {
                    favoriteAPI.doUnfavorite(temp, new FavoriteApi.Callback() {
                        @Override
                        public void onSuccess(int favoriteId) {
                            temp.setFavoriteid(favoriteId);
                            formUI.getBottomBar().setCollectIcon(com.fr.android.bi.R.drawable.fr_icon_collect_normal);
                            IFFragment4Collections.collectionsChange = true;
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                } else {
                    favoriteAPI.doFavorite(temp, new FavoriteApi.Callback() {
                                @Override
                                public void onSuccess(int favoriteId) {
                                    temp.setFavoriteid(favoriteId);
                                    formUI.getBottomBar().setCollectIcon(com.fr.android.bi.R.drawable.fr_icon_like_press);
                                    IFFragment4Collections.collectionsChange = true;
                                }

                                @Override
                                public void onFailed() {

                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * Restores parameter state from the cache. An existing parameterUI only gets its listeners
     * attached again, otherwise a new one is built from the cached JSON. The filter button is then
     * shown or hidden to match. Without a cache value nothing happens.
     */
    public void resetWithBaseCacheValue() {
        if (baseViewCacheValue != null) {
            hasParameterPage = baseViewCacheValue.isHasParameterUI();
            if (hasParameterPage) {
                paraJSON = baseViewCacheValue.getParaJSON();
                if (parameterUI != null) {//重置过了
                    initParameterUIListeners();
                } else {
                    justInitParameterUI(paraJSON);
                }
            }
            doShowOrHideFilterButton(hasParameterPage);
        }
    }

    protected void doShowOrHideFilterButton(boolean filter) {
        if (formUI != null && formUI.getBottomBar() != null) {
            formUI.getBottomBar().hideFilter(!filter);
        }
    }

    protected int getShowWidth() {
        // Two dp of padding on each side; for example, if 2dp converts to 6px, a 1080px screen
        // gives 1080 - 12 = 1068.
        int padding = IFHelper.dip2px(getContext(), 2.0F) * 2;
        return IFDeviceUtils.getScreenWidth(getContext()) - padding;
    }

    protected int getShowHeight() {
        return IFDeviceUtils.getFormShowHeight(getContext());
    }

    /**
     * Uses the locally stored show value; if there is none, ends any refresh as failed and shows
     * the no-offline notice.
     */
    protected void doWhenOffline() {
        JSONObject showValue = getShowValueJSON2OffLine();
        if (showValue != null) {
            changeLayoutState(true);
            loadFormContentWithParasSuccess(showValue);
        } else {
            changeLayoutState(false);
            IFOnlineManager.showNoOffLine(getContext());
        }
    }


    @Override
    protected void onFragParaReturn(int widgetIndex, String value, String realValue) {
        if (parameterUI != null) {
            parameterUI.getEditorResult(widgetIndex, value, realValue);
        }
    }

    @Override
    protected void onFragParaReturn(String widgetName, String value) {
        if (parameterUI != null) {
            parameterUI.getEditorResult(widgetName, value);
        }
    }


    protected void loadFormContentWithParasSuccess(JSONObject data) {
        loadFormContentSuccess(data);
    }

    /**
     * With no form yet, cancel closes the Activity. If the device orientation no longer matches
     * the one the form was built for, the form is rebuilt from the cached page JSON. Otherwise the
     * existing form is simply shown again.
     */
    @Override
    protected void doWhenParameterUICancel() {
        if (formUI == null) {
            ((Activity) getContext()).finish();
        } else {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT && !formUI.isOrientationPortrait()) {
                loadFormContentWithParasSuccess(baseViewCacheValue.getPageJSON());
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE && formUI.isOrientationPortrait()) {
                loadFormContentWithParasSuccess(baseViewCacheValue.getPageJSON());
            } else {
                showContentPaneView();
            }
        }
    }

    protected void doLoadWithPara() {
    }


    /**
     * After release, root is null, so showContentPaneView and showParaEditView must not be called.
     * The session is dropped from both the app manager and the online manager.
     */
    public void release() {
        if (formUI != null) {
            formUI.release();
        }
        removeAllViews();
        formUI = null;
        parameterUI = null;
        root = null;
        viewFlipper = null;

        if (parameters != null) {
            parameters.clear();
        }
        IFAppManager.releaseSessionID(sessionID);
        IFOnlineManager.getInstance().removeSession(sessionID);
    }

    public void doWhenDestroy() {
        // Drops only the online session; views and fields are kept.
        IFOnlineManager.getInstance().removeSession(sessionID);
    }

    public IFBaseWidget getWidgetByName(String widgetFullName) {
        return formUI != null ? formUI.getWidgetByName(widgetFullName) : null;
    }
}
