/*
 * Fills the right-hand container of the second-level index for any entry node, choosing the view
 * from the node's URL. A URL containing ".cpt" gets a report content view, one containing ".frm"
 * gets a form content view, and any other URL opens in a full-size web view with JavaScript
 * enabled. accept always returns true, so this delegate takes every node offered to it.
 */
package com.fr.android.report;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fr.android.base.IFBaseWebView;
import com.fr.android.form.IFFormContentUI4PadRightView;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.platform.index.IFFormRouter;

public class IFReportSecondIndexRightViewDelegate implements IFFormRouter.SecondIndexRightViewDelegate {
	@Override
	public String getKey() {
		return "IFReportSecondIndexRightViewDelegate";
	}

	@Override
	public boolean accept(IFEntryNode node) {
		return true;
	}

	@Override
	public void onAddToRightView(@NonNull Context context, @NonNull ViewGroup rightContainer, @NonNull IFEntryNode node) {
		String url = node.getUrl();
		// ".cpt" is checked first, so a URL containing both ".cpt" and ".frm" opens as a report.
		if (url.contains(".cpt")) {
			IFReportContentUI4PadRightView contentUI = new IFReportContentUI4PadRightView(context, url, null);
			rightContainer.addView(contentUI);
		} else if (url.contains(".frm")) {
			IFFormContentUI4PadRightView contentUI = new IFFormContentUI4PadRightView(context, url, null);
			rightContainer.addView(contentUI);
		} else {
			IFBaseWebView contentWebView = new IFBaseWebView(context);
			contentWebView.loadUrl(url);
			contentWebView.setBackgroundColor(Color.WHITE);
			WebSettings webViewSettings = contentWebView.getSettings();
			webViewSettings.setJavaScriptEnabled(true);
			webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			contentWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Returning true after loading the link in this same view keeps navigation inside the
			// embedded web view rather than handing it to another app.
			contentWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			rightContainer.addView(contentWebView);
		}
	}
}
