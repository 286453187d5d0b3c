package com.fr.android.report;

import com.fr.android.app.model.IFAppConfig;
import com.fr.android.parameter.ui.IFParameterUI;
import com.fr.android.platform.data.IFLoginInfo;

import org.json.JSONObject;

/**
 * Per-entry form data. The JSON setters also write to the IFLoginInfo cache under entryid, and in
 * offline use the getters read that cache instead of the fields.
 */
public class IFBaseViewCacheValue {
    private JSONObject paraJSON;
    private JSONObject contentJSON;
    private boolean hasParameterUI; // 是否具有参数界面
    private boolean hasSubmitButton;// 参数界面是否具有查询按钮
    private boolean unloadCheck;
    private IFParameterUI parameterUI;// 参数界面
    /**
     * Instances built without an id all share the cache key "-1".
     */
    private String entryid="-1";
    private JSONObject pageJSON;

    public IFBaseViewCacheValue() {
    }

    public IFBaseViewCacheValue(String entryid) {
        this.entryid = entryid;
    }
    public JSONObject getPageJSON() {
        return pageJSON;
    }

    public void setPageJSON(JSONObject pageDataJSON) {
        this.pageJSON = pageDataJSON;
    }

    public JSONObject getShowValueJSON2OffLine() {
        // The show value is always read from the offline cache, whatever the offline setting.
        return IFLoginInfo.getEntryInfoShowValue("" + entryid);
    }

    public void setShowValueJSON2OffLine(JSONObject showValueJSON) {
        //保存entryid所对应的离线showValueJSON
        IFLoginInfo.cacheEntryInfoShowValueJSON(entryid, showValueJSON);
    }

    public boolean isHasParameterUI() {
        return hasParameterUI;
    }

    public void setHasParameterUI(boolean hasParameterUI) {
        this.hasParameterUI = hasParameterUI;
    }

    public boolean isHasSubmitButton() {
        return hasSubmitButton;
    }

    public void setHasSubmitButton(boolean hasSubmitButton) {
        this.hasSubmitButton = hasSubmitButton;
    }

    public boolean isUnloadCheck() {
        return unloadCheck;
    }

    public void setUnloadCheck(boolean unloadCheck) {
        this.unloadCheck = unloadCheck;
    }

    public JSONObject getParaJSON() {
        // Offline use returns the cached value. Online use returns the field.
        return IFAppConfig.isOfflineUse() ? IFLoginInfo.getEntryInfoParaValue("" + entryid) : paraJSON;
    }

    public void setParaJSON(JSONObject paraJSON) {
        // The cache is written even when online, so a later offline session sees the last value
        // set.
        IFLoginInfo.cacheEntryInfoParaValueJSON("" + entryid, paraJSON);
        this.paraJSON = paraJSON;
    }

    public JSONObject getContentJSON() {
        return IFAppConfig.isOfflineUse() ? IFLoginInfo.getEntryInfoContentValue(entryid) : contentJSON;
    }

    public void setContentJSON(JSONObject contentJSON) {
        IFLoginInfo.cacheEntryInfoContentValueJSON("" + entryid, contentJSON);
        this.contentJSON = contentJSON;
    }

    public IFParameterUI getParameterUI() {
        return parameterUI;
    }

    public void setParameterUI(IFParameterUI parameterUI) {
        this.parameterUI = parameterUI;
    }
}
