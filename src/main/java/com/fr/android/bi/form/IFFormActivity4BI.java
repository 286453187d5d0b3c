/*
 * Hosts the BI form. It picks a pad or phone content UI, sets it as the content view, and on the
 * first build registers a receiver that sends dimension-setting broadcasts to that UI. On a phone
 * rebuild, the old UI's cached view state and parameter UI carry into the new one. Refresh and
 * finish calls are passed on to the content UI.
 */
package com.fr.android.bi.form;

import android.content.Context;
import android.content.Intent;

import com.fr.android.bi.parameter.ui.IFParameterUI;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFBroadcastReceiver;

public class IFFormActivity4BI extends IFBaseFormActivity4BI {
    private IFFormContentUI4BI formContentUI;

    public IFFormActivity4BI() {
    }

    protected void initViewContentUI() {
        IFEntryNode node = this.getNode();
        // With no node the title is empty, and the "isFromICreate" extra defaults to false.
        String uiTitle = node == null ? "" : node.getText();
        boolean isFromICreate = this.getIntent().getBooleanExtra("isFromICreate", false);
        // A rebuild keeps the first build's receiver, which always reads the current formContentUI.
        boolean firstBuild = this.formContentUI == null;
        //如果是平板，则使用iPad版本的formContentUI
        if(IFDeviceUtils.isPad()) {
            this.formContentUI = new IFFormContentUI4Pad4BI(this, node, uiTitle, null);
            ((IFFormContentUI4Pad4BI)formContentUI).setIsFromICreate(isFromICreate);
        } else {
            // The old parameter UI is detached and stored in the cache before the new UI is built
            // from that cache.
            if (this.formContentUI != null) {
                IFBaseViewCacheValue baseViewCacheValue = this.formContentUI.getBaseViewCacheValue();
                this.cacheSaveParameterUI(baseViewCacheValue);
                this.formContentUI = new IFFormContentUI4Phone4BI(this, node, uiTitle, null, baseViewCacheValue);
                this.formContentUI.resetWithBaseCacheValue();
            } else {
                this.formContentUI = new IFFormContentUI4Phone4BI(this, node, uiTitle, null);
            }
            ((IFFormContentUI4Phone4BI)formContentUI).setIsFromICreate(isFromICreate);
        }
        this.setContentView(this.formContentUI);
        if (firstBuild) {
            this.registerBroadcast();
        }
    }


    protected String getSessionID() {
        // Empty when no content UI exists, as after finish.
        return this.formContentUI == null?"":this.formContentUI.getSessionID();
    }

    private void cacheSaveParameterUI(IFBaseViewCacheValue baseViewCacheValue) {
        if(this.formContentUI instanceof IFFormContentUI4Phone4BI) {
            IFParameterUI parameterUI = this.formContentUI.getParameterUI();
            // The parameter UI is detached from the old UI even when there is no cache to keep it.
            this.formContentUI.removeParameterUI();
            if(baseViewCacheValue != null) {
                baseViewCacheValue.setParameterUI(parameterUI);
            }
        }

    }


    protected boolean isEditParameterUI() {
        return this.formContentUI != null && this.formContentUI.isNowParameterOrPageUI();
    }

    private void registerBroadcast() {
        // The action name includes this.toString(), giving each activity instance its own action.
        IFBroadCastManager.register(this, "bi_dimension_setting" + this.toString(), new IFBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null) {
                    String widget = intent.getStringExtra("widget");
                    if(IFFormActivity4BI.this.formContentUI != null) {
                        // The cast relies on initViewContentUI having built the matching UI type
                        // for this device.
                        if(IFDeviceUtils.isPad()) {
                            ((IFFormContentUI4Pad4BI)IFFormActivity4BI.this.formContentUI).onReceiveDimensionSetting(widget);
                        } else {
                            ((IFFormContentUI4Phone4BI)IFFormActivity4BI.this.formContentUI).onReceiveDimensionSetting(widget);
                        }
                    }

                }
            }
        });
    }


    public void doRefresh() {
        if(this.formContentUI != null) {
            this.formContentUI.doRefreshPage();
        }
    }

    public void finish() {
        // Destroy work runs before super.finish and release after it; nulling the field then makes
        // getSessionID return "" and the receiver skip.
        if(this.formContentUI != null) {
            this.formContentUI.doWhenDestroy();
        }

        super.finish();
        if(this.formContentUI != null) {
            this.formContentUI.release();
        }

        this.formContentUI = null;
    }
}
