/*
 * Base activity for report viewers. On first creation it registers itself with the report and
 * context managers, resolves the entry node from the intent against local history, sets the
 * orientation and asks the subclass to build its content. It listens for "refresh_view" and
 * "close_tab" broadcasts keyed by this instance's toString. A configuration-change counter lets
 * layouts decide whether they can be reused. finish closes the server session, restores the
 * previous server URL and unregisters receivers. After the activity is recreated from saved state,
 * onRestoreInstanceState rebuilds the intent from the bundle and closes the old server session
 * before building the view again.
 */
package com.fr.android.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.chart.IFChartWebViewManager;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.platform.common.IFDialogActivity;
import com.fr.android.platform.data.IFLocalHistory;
import com.fr.android.platform.data.IFLoginInfo;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.platform.index.IFMainPageAbstract;
import com.fr.android.platform.utils.IFAppManager;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.IFTestHelper;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.HttpUtil;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.plugin.IFLocationPlugin;
import com.fr.android.plugin.IFPluginManager;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.IFConfigurationChangable;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFBroadcastReceiver;
import com.fr.android.utils.IFHyperLinkDynamicHandler;
import com.fr.android.utils.IFReportManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class IFBaseViewActivity extends IFDialogActivity implements IFHyperLinkDynamicHandler {

    /**
     * 超链的参数。
     */
    protected Map<String, String> parameters;

    /**
     * Server URL in effect for this activity. lastServerUrl holds the one before it, which finish
     * restores.
     */
    protected String currentServerUrl;

    protected String lastServerUrl;

    protected IFEntryNode node;

    /**
     * Receivers registered through this activity's registerReceiver. finish unregisters them.
     */
    private List<BroadcastReceiver> usesReceiver = new ArrayList<BroadcastReceiver>();
    /**
     * Incremented on every configuration change and compared by requestReportReuse.
     */
    private int configChangeID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With saved state, view creation waits for onRestoreInstanceState so the old session can
        // be closed first.
        if (savedInstanceState == null) {
            createView();
        }
    }

    private void createView() {
        IFReportManager.addReport(this);
        IFContextManager.registerDeviceContext(this);
        node = getIntent().getParcelableExtra("node");
        if (node != null) {
            // Prefers the stored node with the same id from local history, falling back to the
            // parceled node.
            IFEntryNode entryNode = IFLocalHistory.findNodeWithID(node.getId());
            if (entryNode != null) {
                node = entryNode;
            }
        }
        IFTestHelper.startTotal(getTestViewName());
        initActivityOrientation();

        // Drill registration and clearing the parameter-UI flag both happen before the subclass
        // builds its content.
        addDrilledToManager();
        IFContextManager.setInParaUI(false);
        initViewContentUI();

        boolean toCheckVersion = getIntent().getBooleanExtra("toCheckVersion", false);
        if (toCheckVersion) {
            // 需要检查是否有新版本
            if (IFStringUtils.isNotEmpty(IFLoginInfo.getInstance(this).getHomePageUrl())){
                IFMainPageAbstract.dealNewVersion(this);
            }

        }

        // Action names include toString so a broadcast reaches only this activity instance.
        IFBroadCastManager.register(this, "refresh_view" + toString(), new IFBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (context != null) {
                    doRefresh();
                }
            }
        });

        IFBroadCastManager.register(this, "close_tab" + toString(), new IFBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (context != null) {
                    finish();
                }
            }
        });
    }

    public String getEntryID() {
        return node == null ? "-1" : node.getId();
    }

    protected abstract Map<String, String> getParametersFromHyperlinkIntent();

    protected abstract String getSessionID();

    protected abstract String getTestViewName();

    public void doRefresh() {
    }

    protected abstract void initViewContentUI();

    /**
     * 初始化设置方向。
     */
    protected void initActivityOrientation() {
        if (IFDeviceUtils.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChangeID++;
        // While a parameter editor is showing, the back stack is left alone; otherwise the top
        // fragment is popped. The content is rebuilt in both cases.
        if (!isEditParameterUI()) {
            restoreViewWhenConfigChange();
        }
        initViewContentUI();
    }

    /**
     * Returns true only if the layout was last stamped with the previous change ID. The layout is
     * stamped with the current ID either way. Example: configChangeID is 2 and a layout carries 1,
     * so the call returns true and restamps it 2; a second call then compares 2 with 1 and returns
     * false.
     */
    public boolean requestReportReuse(IFConfigurationChangable layout) {
        boolean canUse = false;
        if (layout != null) {
            int id = layout.getOrientationID();
            layout.setOrientationID(configChangeID);
            if (id == configChangeID - 1) {
                canUse = true;
            }
        }
        return canUse;
    }

    protected boolean isEditParameterUI() {
        return false;
    }

    private void restoreViewWhenConfigChange() {
        try {
            getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
    }

    /**
     * 记录Activity存在期间的url。
     */
    protected void initActivityServerUrl() {
        // If no URL has been recorded yet, last and current both become the base server URL.
        lastServerUrl = IFStringUtils.isEmpty(currentServerUrl) ? IFBaseFSConfig.getBaseServerURL() : currentServerUrl;
        currentServerUrl = IFBaseFSConfig.getBaseServerURL();
    }

    /**
     * 记录Activity存在期间的url。
     */
    protected void initActivityServerUrlWithPath(String url) {
        lastServerUrl = IFStringUtils.isEmpty(currentServerUrl) ? IFBaseFSConfig.getBaseServerURL() : currentServerUrl;
        // The current URL is derived from the given path. Unlike in initActivityServerUrl, it is
        // also pushed to IFBaseFSConfig.
        currentServerUrl = IFContextManager.getServerFromString(url);
        IFBaseFSConfig.setCurrentUrl(currentServerUrl);
    }

    protected void addDrilledToManager() {
    }

    /**
     * Registers this activity as a drill level unless one of these holds: the url contains
     * "__replaceview__=true", the hyperlink parameter "__replaceview__" is true, or the activity
     * was opened from the main menu or an OEM url.
     */
    protected void addDrilledToManager4Path() {
        String url = getIntent().getStringExtra("url");
        boolean addDrill = true;

        if (IFStringUtils.contains(url, "__replaceview__=true")) {
            addDrill = false;
        }

        String replaceValue = getParametersFromHyperlinkIntent().get("__replaceview__");
        // Boolean.valueOf accepts "true" in any letter case; any other value keeps the drill.
        if (IFStringUtils.isNotEmpty(replaceValue) && Boolean.valueOf(replaceValue) == true) {
            addDrill = false;
        }

        boolean fromMainMenu = getIntent().getBooleanExtra("fromMainMenu", false);
        if (fromMainMenu) {
            addDrill = false;
        }
        boolean isFromOEMUrl = getIntent().getBooleanExtra("isFromOEMUrl", false);
        if (isFromOEMUrl) {
            addDrill = false;
        }

        if (addDrill) {
            IFContextManager.addDrilledActivity(this);
        }
    }

    /**
     * Asks the server to close the session with no callback, so the result is ignored. An empty or
     * null session is skipped.
     */
    private void closeSessionid() {
        String sessionid = getSessionID();
        if (!IFStringUtils.isEmpty(sessionid)) {
            Map<String, String> paraMaps = new HashMap<String, String>();
            paraMaps.put("sessionID", sessionid);
            IFNetworkHelper.getStringData(IFBaseFSConfig.getBaseServerURL(), "closesessionid", "", paraMaps, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard after the default back handling.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts "onResume" carrying this activity's session ID, which may be null.
        Intent intent = new Intent();
        intent.putExtra("sessionId", getSessionID());
        IFBroadCastManager.sendBroadCast(this, intent, "onResume");
    }

    public void doHyperLinkDynamic(String tempUrl) {

    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Records each receiver so finish can unregister it; the registration itself is passed
        // through unchanged.
        if (usesReceiver != null) {
            usesReceiver.add(receiver);
        }
        return super.registerReceiver(receiver, filter);
    }

    /**
     * A receiver released before finish is no longer recorded, so it does not keep its view.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        usesReceiver.remove(receiver);
        super.unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        IFContextManager.removeDrilledActivity(this);
        IFReportManager.removeReport(this);
        super.onDestroy();
    }

    @Override

    public void finish() {

        //cancel掉可能有的http请求
        HttpUtil.cancelRequests(this);
        // The session is closed on the server before its chart web views are released locally.
        closeSessionid();
        IFChartWebViewManager.releaseSession(getSessionID());

        if (node != null) {
        }
        // Restores the server URL that was current before this activity, so the previous screen
        // keeps talking to its own server.
        if (IFStringUtils.isNotEmpty(lastServerUrl)) {
            currentServerUrl = lastServerUrl;
            IFBaseFSConfig.setCurrentUrl(lastServerUrl);
        }
        if (usesReceiver != null) {
            for (BroadcastReceiver receiver : new ArrayList<BroadcastReceiver>(usesReceiver)) {
                IFBroadCastManager.unregister(this, receiver);
            }
            usesReceiver.clear();
        }
        super.finish();

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        IFAppManager.restoreInstanceState(this, savedInstanceState);
        Intent intent = new Intent();

        // The saved bundle holds the old intent extras plus "sessionID", so it becomes the new
        // intent.
        String sessionID = null;
        if (savedInstanceState != null) {
            intent.putExtras(savedInstanceState);
            sessionID = savedInstanceState.getString("sessionID");
        }
        setIntent(intent);

        // With no saved session, the view is created at once. Otherwise the old session is closed
        // first, and the view is created whether that request succeeds or fails.
        if (IFStringUtils.isEmpty(sessionID)) {
            createView();
        } else {
            final Map<String, String> paraMaps = new HashMap<String, String>();
            paraMaps.put("sessionID", sessionID);
            IFNetworkHelper.getStringData(IFBaseFSConfig.getBaseServerURL(), "closesessionid", "", paraMaps, new Callback<String>() {
                @Override
                public void load(String data) {
                    createView();
                }

                @Override
                public void loadFail() {
                    createView();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        IFAppManager.saveInstanceState(this, outState);
        outState.putString("sessionID", getSessionID());
        // The extras are copied after "sessionID", so an intent extra with that same key would
        // overwrite it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            outState.putAll(extras);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 is the one this class handles. A denied or empty result shuts down the
        // location plugin if one is loaded.
        if (requestCode == 0) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                IFLocationPlugin plugin = (IFLocationPlugin) IFPluginManager.getPlugin(IFLocationPlugin.TAG);
                if (plugin != null) {
                    plugin.exit();
                }
            }
        }
    }
}
