/*
 * Pad form content view loaded either from a URL or from an entry node. Each constructor stores
 * its source and parameters, builds the root pane and title bar, adds the flipper, then starts
 * loading, in that order.
 */
package com.fr.android.form;

import android.content.Context;
import android.widget.FrameLayout;

import com.fr.android.platform.data.bean.IFEntryNode;

import java.util.Map;

public class IFFormContentUI4Pad extends IFFormContentUI {
	public IFFormContentUI4Pad(Context context, String url, String uiTitle, Map<String, String> parameters) {
		super(context, uiTitle);
		this.url = url;
		this.parameters = parameters;

		initRootPaneAndTitleActionBar(context);
		initFlipper();
		preLoad4Url();
	}

	// 按入口节点加载
	public IFFormContentUI4Pad(Context context, IFEntryNode node, String uiTitle, Map<String, String> parameters) {
		super(context, uiTitle);
		this.node = node;
		this.parameters = parameters;
		initRootPaneAndTitleActionBar(context);
		initFlipper();
		preLoad4FSID();
	}

	/**
	 * Must run after initRootPaneAndTitleActionBar, because it adds the flipper to root, filling
	 * it in both directions.
	 */
	protected void initFlipper() {
		viewFlipper = new IFViewFlipper(myContext);
		root.addView(viewFlipper, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
}
