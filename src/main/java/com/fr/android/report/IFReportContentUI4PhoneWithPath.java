/*
 * Loads a phone report straight from a URL, taking the write or view mode from that URL or its
 * parameters. preLoad4Url runs from the superclass constructor and picks one of three paths: a
 * dynamic load when the parameters already carry a sessionID, the cached page data when present
 * and no parameter page is open, or an asynchronous JSON request that reports back to this object.
 * Refreshing releases the session and requests the same URL again.
 */
package com.fr.android.report;

import android.content.Context;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.stable.IFReportShowType;

import java.util.Map;

import org.json.JSONObject;

/**
 * 手机端报表UI视图
 */
public class IFReportContentUI4PhoneWithPath extends IFReportContentUI4Phone {
	
	public IFReportContentUI4PhoneWithPath(Context context, String uRL,String uiTitle, Map<String, String> parameters) {
		super(context, uRL, uiTitle, parameters);
	}
	public IFReportContentUI4PhoneWithPath(Context context, String uRL,String uiTitle, Map<String, String> parameters, IFBaseViewCacheValue cacheData) {
		super(context, uRL, uiTitle, parameters, cacheData);
	}
	@Override
	public void doRefreshPage() {
		refreshChangeStateAndReleaseSessionID();
		// A successful refresh is passed to loadFromRefresh; on failure the layout leaves its
		// refreshing state.
		IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(url, null,
				null, parameters, new Callback<JSONObject>() {
					@Override
					public void load(JSONObject obj) {
						loadFromRefresh(obj);
					}

					@Override
					public void loadFail() {
						changeLayoutState(false);
					}
				}, getContext());
	}
	
    /**
     * 执行URL刷新
     */
    @Override
    protected void preLoad4Url() {
		if(parameters != null && parameters.containsKey("sessionID")) {
			loadJSONWhenDynamic();
		} else if (getCachePageShowData() != null && !isNowPrameterOrPageUI) {
			// The cached page data also supplies the session id, so the report resumes under its
			// earlier session.
			loadReportComplete(getCachePageShowData(), getCachePageShowData().optString("sessionID"));
		} else {
			IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(url, "", "", parameters, this, getContext());
		}
	}
    
    @Override
	protected IFReportShowType getShowType() {
    	// "op=write" anywhere in the URL is enough for WRITE, before the parameters are checked.
    	if (IFStringUtils.isNotEmpty(url) && url.contains("op=write")) {
    		return IFReportShowType.WRITE;
    	} else if (parameters != null && IFReportShowType.parseSring(parameters.get("op")) == IFReportShowType.WRITE) {
    		return IFReportShowType.WRITE;
    	}
    	return IFReportShowType.VIEW;
    }
    
    @Override
    protected String getBaseUrl() {
    	return getBaseUrlFromURL();
    }
}
