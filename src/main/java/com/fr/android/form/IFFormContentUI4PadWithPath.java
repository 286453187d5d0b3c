/*
 * Pad form view loaded from a URL. After every successful load it publishes an event for its
 * session on the action event bus. On refresh it reloads the same url and parameters.
 */
package com.fr.android.form;

import android.content.Context;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.parameter.ui.action.IFActionEventBus;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;

import java.util.Map;

import org.json.JSONObject;

public class IFFormContentUI4PadWithPath extends IFFormContentUI4Pad{


    public IFFormContentUI4PadWithPath(Context context, String url, String uiTitle, Map<String, String> parameters) {
        super(context, url, uiTitle, parameters);
    }

	@Override
	protected void preLoad4Url() {
		IFBaseFSConfig.setCurrentUrl(IFContextManager.getServerFromString(url));

		IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(url, null, null, parameters, this, getContext());
	}

	@Override
    protected void loadFormContentSuccess(JSONObject json) {
		super.loadFormContentSuccess(json);

		// Published only after the base success handling finishes, so listeners registered under
		// sessionID see the loaded form.
		IFActionEventBus.getInstance().publish(sessionID, 8,
				2, false);
	}



	@Override
	public void doRefreshPage() {
		// The old session is released before reloading. On success the result goes through
		// loadFromRefresh; on failure only the layout state is reset.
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
		} , getContext());
	}



}
