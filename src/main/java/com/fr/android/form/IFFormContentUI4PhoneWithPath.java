/*
 * Phone form view loaded from a URL. Its constructors only forward to the parent, and the parent's
 * constructor triggers the load. It overrides the preload to record the server and fetch JSON with
 * this view as callback. After each successful load it publishes an action-bus event, and its
 * refresh reloads the same url.
 */
package com.fr.android.form;

import android.content.Context;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.parameter.ui.action.IFActionEventBus;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.report.IFBaseViewCacheValue;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IFFormContentUI4PhoneWithPath extends IFFormContentUI4Phone {
	public IFFormContentUI4PhoneWithPath(Context context, String url, String uiTitle,
			Map<String, String> parameters) {
		// Without a cache value this chains with null, which reaches the parent's cache-aware
		// constructor.
		this(context, url, uiTitle, parameters, null);
	}

	public IFFormContentUI4PhoneWithPath(Context context, String url, String uiTitle,
			Map<String, String> parameters, IFBaseViewCacheValue baseViewCacheValue) {
		super(context, url, uiTitle, parameters, baseViewCacheValue);
	}

	public IFFormContentUI4PhoneWithPath(Context context, String url, String uiTitle,
			Map<String, String> parameters, IFBaseViewCacheValue baseViewCacheValue, List<String> widgets) {
		super(context, url, uiTitle, parameters, baseViewCacheValue, widgets);
	}

	@Override
	protected void preLoad4Url() {
		IFBaseFSConfig.setCurrentUrl(IFContextManager.getServerFromString(url));
		// Runs from the parent constructor, before anything in this class's constructors, so it
		// may use only inherited fields; url and parameters are already assigned by then.
		IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(url, null, null, parameters, this, getContext());
	}

	@Override
	protected void loadFormContentSuccess(JSONObject json) {
		super.loadFormContentSuccess(json);
		IFActionEventBus.getInstance().publish(sessionID, 8,
				2, false);
	}

	@Override
	public void doRefreshPage() {
		// Unlike the pad version, refresh first clears link widgets, then releases the session,
		// then reloads.
		clearLinkWidgets();
		refreshChangeStateAndReleaseSessionID();
		IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(url, null, null, parameters, new Callback<JSONObject>() {
			@Override
			public void load(JSONObject result) {
				loadFromRefresh(result);
			}

			@Override
			public void loadFail() {
				changeLayoutState(false);
			}
		}, getContext());
	}

}
