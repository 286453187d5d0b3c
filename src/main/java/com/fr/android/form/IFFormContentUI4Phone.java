/*
 * Phone form content view loaded from a URL or an entry node, optionally restoring a cached view
 * value and a list of last widgets. The shorter constructors chain to fuller ones, passing a null
 * cache. Each full constructor assigns url or node, parameters and widgets before building the
 * root pane, the flipper and starting the preload. The preload runs inside the constructor, so
 * these fields must already be set when it starts.
 */
package com.fr.android.form;

import android.content.Context;
import android.widget.FrameLayout;

import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.report.IFBaseViewCacheValue;

import java.util.List;
import java.util.Map;

public class IFFormContentUI4Phone extends IFFormContentUI {

	public IFFormContentUI4Phone(Context context, String url, String uiTitle,Map<String, String> parameters) {
		// Passes a null cache value; lastWidgets stays unset, because only the list-taking
		// constructors assign it.
		this(context, url, uiTitle, parameters, null);
	}

	public IFFormContentUI4Phone(Context context, String url, String uiTitle, Map<String, String> parameters, IFBaseViewCacheValue baseViewCacheValue) {
		// The cache value goes to the superclass before url is set. Loading itself waits until the
		// last step.
		super(context, uiTitle, baseViewCacheValue);
		this.url = url;
		this.parameters = parameters;
		initRootPaneAndTitleActionBar(context);
		initFlipper();
		preLoad4Url();
	}

	public IFFormContentUI4Phone(Context context, String url, String uiTitle,Map<String, String> parameters,
								 IFBaseViewCacheValue baseViewCacheValue, List<String> widgets) {
		super(context, uiTitle, baseViewCacheValue);
		this.url = url;
		// lastWidgets is assigned before preLoad4Url, so it is already in place when loading
		// begins.
		this.lastWidgets = widgets;
		this.parameters = parameters;
		initRootPaneAndTitleActionBar(context);
		initFlipper();
		preLoad4Url();
	}

	// 按入口节点加载
	public IFFormContentUI4Phone(Context context, IFEntryNode node, String uiTitle, Map<String, String> parameters) {
		// Node variant without a cache: it chains with null and loads through preLoad4FSID instead
		// of the URL.
		this(context, node, uiTitle, parameters, null);
	}

	public IFFormContentUI4Phone(Context context, IFEntryNode node, String uiTitle, Map<String, String> parameters, IFBaseViewCacheValue baseViewCacheValue) {
		super(context, uiTitle, baseViewCacheValue);
		this.parameters = parameters;
		this.node = node;
		initRootPaneAndTitleActionBar(context);
		initFlipper();
		preLoad4FSID();
	}

	public IFFormContentUI4Phone(Context context, IFEntryNode node, String uiTitle, Map<String, String> parameters,
								 IFBaseViewCacheValue baseViewCacheValue, List<String> widgets) {
		super(context, uiTitle, baseViewCacheValue);
		this.lastWidgets = widgets;
		this.parameters = parameters;
		this.node = node;
		initRootPaneAndTitleActionBar(context);
		initFlipper();
		preLoad4FSID();
	}

	/**
	 * Same flipper setup as on pad: it fills root, so root must already exist.
	 */
	protected void initFlipper() {
		viewFlipper = new IFViewFlipper(myContext);
		root.addView(viewFlipper, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
}
