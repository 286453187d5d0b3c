/*
 * Serves as the base activity for BI form screens. It builds the view through createView on first
 * start or after saved state is restored, records the broadcast receivers it registers, and on
 * finish cancels requests, closes the server session and unregisters those receivers. Subclasses
 * supply the content through initViewContentUI and the session through getSessionID. On recreation
 * the saved bundle becomes the new intent, and any stale session is closed before createView runs.
 * Two broadcasts whose actions include this instance's toString let other code refresh or close
 * this particular screen.
 */
package com.fr.android.bi.form;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.platform.common.IFDialogActivity;
import com.fr.android.platform.data.IFLoginInfo;
import com.fr.android.platform.data.api.SessionApi;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.platform.index.IFMainPageAbstract;
import com.fr.android.platform.utils.IFAppManager;
import com.fr.android.platform.utils.IFTestHelper;
import com.fr.android.platform.utils.http.HttpUtil;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFBroadcastReceiver;
import com.fr.android.utils.IMEUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class IFBaseFormActivity4BI extends IFDialogActivity {

    /**
     * Receivers that pass through registerReceiver, kept so that finish can unregister each of
     * them before the activity goes away.
     */
    private List<BroadcastReceiver> usesReceiver = new ArrayList<BroadcastReceiver>();
    private IFEntryNode node;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a bundle exists, Android later calls onRestoreInstanceState, which runs createView
        // itself after closing the old session, so calling it here too would build the view twice.
        if (savedInstanceState == null) {
            createView();
        }
    }

    private void createView() {
        // Read from the intent, which on recreation is the one rebuilt from the saved bundle; it
        // may be null, and then timing starts with an empty label.
        node = (IFEntryNode) getIntent().getParcelableExtra("node");
        IFTestHelper.startTotal(node == null ? "" : node.getText());
        initActivityOrientation();
        initViewContentUI();
        boolean toCheckVersion = getIntent().getBooleanExtra("toCheckVersion", false);
        // The version check runs only when the caller asked for it and a home page URL is stored.
        if (toCheckVersion && IFStringUtils.isNotEmpty(IFLoginInfo.getInstance(this).getHomePageUrl())) {
            IFMainPageAbstract.dealNewVersion(this);
        }
        // Appending toString makes the action unique to this instance, so a refresh sent to one
        // open form does not reach another.
        IFBroadCastManager.register(this, "refresh_view" + this.toString(), new IFBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (context != null) {
                    doRefresh();
                }
            }
        });
        IFBroadCastManager.register(this, "close_tab" + this.toString(), new IFBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (context != null) {
                    finish();
                }
            }
        });
    }

    /**
     * 横竖屏切换监听函数
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果不是改变提交按钮UI的回调，则弹出栈顶的Fragment
        if (!isEditParameterUI()) {
            restoreViewWhenConfigChange();
        }
        // The current session is released before initViewContentUI rebuilds the layout for the new
        // configuration.
        IFAppManager.releaseSessionID(getSessionID());
        initViewContentUI();
    }

    private void restoreViewWhenConfigChange() {
        try {
            //出栈
            getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            // Errors from the pop, such as an IllegalStateException after state was saved, are
            // only logged, so onConfigurationChanged still goes on to rebuild the view.
            IFLogger.error(e.getMessage());
        }
    }

    /**
     * 是否是改变提交按钮UI的回调
     */
    protected boolean isEditParameterUI() {
        // Defaults to false, so every configuration change pops the top fragment unless a subclass
        // overrides this.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the soft keyboard after the back action so that it does not stay open.
        IMEUtils.hide(this, getWindow().getDecorView());
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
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
    public void finish() {
        HttpUtil.cancelRequests(this);
        // Closes the server session without waiting for a result, because null means no callback.
        SessionApi.getInstance().closeSessionID(getSessionID(), null);
        if (usesReceiver != null) {
            // Iterates over a copy because unregistering can remove entries from usesReceiver
            // through the overridden unregisterReceiver, which would otherwise break the loop.
            for (BroadcastReceiver receiver : new ArrayList<BroadcastReceiver>(usesReceiver)) {
                IFBroadCastManager.unregister(this, receiver);
            }
            usesReceiver.clear();
        }
        super.finish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        IFAppManager.restoreInstanceState(this, savedInstanceState);
        Intent intent = new Intent();
        String sessionID = null;
        if (savedInstanceState != null) {
            // The saved bundle holds the original intent extras plus the sessionID key (see
            // onSaveInstanceState). Copying it into a fresh intent lets createView read "node" and
            // "toCheckVersion" again.
            intent.putExtras(savedInstanceState);
            sessionID = savedInstanceState.getString("sessionID");
        }
        setIntent(intent);
        // With no saved session there is nothing to close. Otherwise the old session is closed
        // first, and createView runs in both onSuccess and onFail, so the view is built even if
        // closing fails.
        if (IFStringUtils.isEmpty(sessionID)) {
            createView();
        } else {
            SessionApi.getInstance().closeSessionID(sessionID, new SessionApi.SessionCallback() {
                @Override
                public void onSuccess() {
                    createView();
                }

                @Override
                public void onFail() {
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
        // Intent extras are copied in as well, so that the restore path can rebuild the intent
        // from this bundle.
        if (getIntent().getExtras() != null) {
            outState.putAll(getIntent().getExtras());
        }
    }

    /**
     * 初始化设备的方向是否锁死等
     */
    protected void initActivityOrientation() {
        if (IFDeviceUtils.isPad()) {
            // Tablets are locked to landscape, while other devices keep whatever orientation they
            // would otherwise get.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Empty by default and called by the refresh_view broadcast; subclasses override it to reload.
     */
    public void doRefresh() {

    }

    protected abstract void initViewContentUI();

    protected abstract String getSessionID();


    public IFEntryNode getNode() {
        return node;
    }

    public void setNode(IFEntryNode node) {
        this.node = node;
    }
}
