/*
 * Pad form view for a right-hand panel, always loaded from a URL with an empty title. Its content
 * is sized from the screen: 5/6 of the width minus border padding, and the height below a 50dp
 * bar. Pull-to-refresh is switched off, and a failed load or cancel shows a top message instead of
 * ending the screen.
 */
package com.fr.android.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.report.R;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;

import java.util.Map;

import org.json.JSONObject;

public class IFFormContentUI4PadRightView extends IFFormContentUI4Pad {
	// 右侧版面的宽度为屏幕宽度的5/6
	public static final float WIDTH_RATIO = 5f / 6f;

	public IFFormContentUI4PadRightView(Context context, String url, Map<String, String> parameters) {
		super(context, url, "", parameters);
	}

	@Override
	protected void preLoad4Url() {
		// The server part of url is recorded before the asynchronous load, and this view receives
		// the result as the callback.
		IFBaseFSConfig.setCurrentUrl(IFContextManager.getServerFromString(url));
		IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(url, null, null, parameters, this, getContext());
	}

	@Override
	protected void loadFormViewFailToFinish() {
		// Failure goes to the no-finish path, so the hosting activity stays open.
		loadFormViewFailNofinish();
	}

	@Override
	public void loadCancel() {
		IFUITopMessager.topInfo(myContext,
				IFResourceUtil.getStringById(R.string.fr_cancel_loading),
				300);
	}

	@Override
	protected String getBaseUrl() {
		return getBaseUrlFromURL();
	}

	@Override
	public void checkPull2Refresh() {
		if (formUI != null) {
			formUI.setPullRefreshEnable(false);
		}
	}

	@Override
	protected void loadFormContentSuccess(JSONObject json) {
		super.loadFormContentSuccess(json);
	}

	@Override
	protected int getShowWidth() {
		// Border padding is doubled, once for each side. Example: a 1200px screen with 12px
		// padding gives 1200*5/6 - 24 = 976.
		int paddingDp = IFDeviceUtils.getDimensionPx(getContext(), R.dimen.layout_border_padding) * 2;
		float width = IFDeviceUtils.getScreenWidth(getContext()) * WIDTH_RATIO - paddingDp;
		return (int) width;
	}

	@Override
	protected int getShowHeight() {
		final Rect rect = new Rect();
		((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int screenHeight = IFDeviceUtils.getScreenHeight(getContext());
		// Example: at density 2, 50dp is 100px; with rect.top 50 and a 1600px screen the result is
		// 1600 - 150 = 1450.
		int tbHeight = IFHelper.dip2px(getContext(), 50) + rect.top;
		return screenHeight - tbHeight;
	}

	@Override
	protected void doWhenParameterUICancel() {
		// If no form has loaded yet there is nothing to go back to, so only the cancel message is
		// shown.
		if (formUI == null) {
			IFUITopMessager.topInfo(myContext,
					IFResourceUtil.getStringById(R.string.fr_cancel_loading),
					300);
		} else {
			showContentPaneView();
		}
	}

}
