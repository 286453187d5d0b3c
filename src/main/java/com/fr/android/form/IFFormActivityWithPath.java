/*
 * Shows a form loaded from the "url" Intent extra and picks a pad or phone content view for it.
 * initViewContentUI reads the url and title, records the url's server, and hands both to the
 * content view along with the hyperlink parameters. On a pad it always builds a new view. On a
 * phone it either rebuilds the existing view, carrying over its cache and last widgets, or simply
 * lays it out again. getParametersFromHyperlinkIntent combines the "parameters" and "formlet"
 * extras into the map every content view receives.
 */
package com.fr.android.form;

import android.content.Intent;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.ui.action.IFActionEventBus;
import com.fr.android.report.IFBaseViewCacheValue;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFWebHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IFFormActivityWithPath extends IFFormActivity {

	public IFFormActivityWithPath() {
		super();
	}

	@Override
	protected void addDrilledToManager() {
		// Uses the path variant of drilled-view registration instead of the inherited one.
		addDrilledToManager4Path();
	}

	@Override
	protected void initViewContentUI() {
		String url = getIntent().getStringExtra("url");

		initActivityServerUrlWithPath(url);
		String uiTitle = getIntent().getStringExtra("title");
		Map<String, String> hyperlinkParameters = this.getParametersFromHyperlinkIntent();

		if(IFDeviceUtils.isPad()){
			// On a pad a new content view is built each time, even if one already exists.
			formContentUI = new IFFormContentUI4PadWithPath(this, url, uiTitle, this.getParametersFromHyperlinkIntent());
			setContentView(formContentUI);
		}else {
			if(formContentUI != null) {

				List<String> lastWidget = formContentUI.getLastWidgets();
				// The phone view is rebuilt only when it is showing neither the parameter/page UI
				// nor HTML5. In either of those cases the existing view is kept and only re-laid
				// out.
				if (!formContentUI.isNowPrameterOrPageUI() && !formContentUI.isUseHtml5()) {
					// 需要处理光页面参数状态切换的时候缓存一起带入；
					IFBaseViewCacheValue baseViewCacheValue = formContentUI.getBaseViewCacheValue();
					// 切换时将以前sessionID对应的注册remove掉
					IFActionEventBus.getInstance().removeRegistry(formContentUI.getSessionID());

					// The old cache value and last widgets go into the new view so its state
					// survives the switch, and resetWithBaseCacheValue then applies them.
					formContentUI = new IFFormContentUI4PhoneWithPath(this, url, uiTitle, hyperlinkParameters,
							baseViewCacheValue, lastWidget);
					formContentUI.resetWithBaseCacheValue();
					setContentView(formContentUI);
				} else  {
					formContentUI.requestLayout();

				}
			} else {
				formContentUI = new IFFormContentUI4PhoneWithPath(this, url, uiTitle, hyperlinkParameters);
				setContentView(formContentUI);
			}
		}
	}

	@Override
	protected String getTestViewName() {
		return this.getIntent().getStringExtra("url");
	}

	/**
	 * 获取Intent 中的超链参数和Formlet
	 */
	@Override
	protected Map<String, String> getParametersFromHyperlinkIntent() {
		Intent intent = getIntent();
		// Never returns null: the map is empty when there is no intent or both extras are empty.
		Map<String,String> maps = new HashMap<String, String>();
		if(intent != null) {
			String parameters = intent.getStringExtra("parameters");
			if(IFStringUtils.isNotEmpty(parameters)) {
				IFWebHelper.putParaStringIntMaps(parameters,maps);
			}
			String formlet = intent.getStringExtra("formlet");
			if(IFStringUtils.isNotEmpty(formlet)){
				// Formlet entries go into the same map after the parameter string has been parsed.
				IFWebHelper.checkFormletInHypers(formlet,maps);
			}
		}
		return maps;
	}

}
