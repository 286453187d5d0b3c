/*
 * Hosts one report on a phone, opened either from a URL or from a menu entry node, inside a
 * full-screen ViewFlipper placed in the root pane. Each constructor stores its inputs, restores
 * flags from any cached view value, builds the root pane and flipper, and only then starts the
 * preload. The parameter page is laid over the flipper; confirming it, or a direct load, ends in
 * loadReportComplete, which caches the page data and updates page counts. It then rebuilds the
 * report view for the current show type and orientation and flips to it. The session id is shared
 * with the action event bus, so every session change re-registers the resolver.
 */
package com.fr.android.report;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.fr.android.base.IFWriteDataNode;
import com.fr.android.effects.Effectstype;
import com.fr.android.form.IFViewFlipper;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFMozillaJSUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.ui.IFParameterUI;
import com.fr.android.parameter.ui.IFParameterUI4Phone;
import com.fr.android.parameter.ui.action.IFActionEventBus;
import com.fr.android.platform.data.IFLoginInfo;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.report.event.SelectListener;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFResourceUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据电子表单menuNode打开报表页
 */
public class IFReportContentUI4Phone extends IFReportContentUI {
	/**
	 * Created by initFlipper; showReportUI and removeReportUI use it without a null check, so
	 * initFlipper must run before any load.
	 */
	protected ViewFlipper viewFlipper;
	
	public IFReportContentUI4Phone(Context context, String uRL, String uiTitle, Map<String, String> parameters) {
		this(context, uRL, uiTitle, parameters, null);
	}

	/**
	 * The cached value restores the submit-button flag; the flipper is added only after
	 * initRootPaneAndTitleActionBar has built root, and preLoad4Url runs last because a load may
	 * already place a report view into the flipper.
	 */
	public IFReportContentUI4Phone(Context context, String uRL, String uiTitle, Map<String, String> parameters, IFBaseViewCacheValue cacheData) {
		super(context, uiTitle, cacheData);
		url = uRL;
		this.parameters = parameters;
		if (cacheData != null) {
			hasSubmitButton = cacheData.isHasSubmitButton();
		}
		initRootPaneAndTitleActionBar(context);
		initFlipper();
		preLoad4Url();
	}

    public IFReportContentUI4Phone(Context context, IFEntryNode menuNode, String uiTitle, Map<String, String> parameters) {
        this(context, menuNode, uiTitle, parameters, null);
    }

    /**
     * The menu-node path also restores whether a parameter page exists, then preloads by FSID
     * instead of by URL.
     */
    public IFReportContentUI4Phone(Context context, IFEntryNode menuNode, String uiTitle, Map<String, String> parameters, IFBaseViewCacheValue cacheData) {
        super(context, uiTitle, cacheData);
        this.parameters = parameters;
        node = menuNode;
        if (cacheData != null) {
        	hasParameterPage = cacheData.isHasParameterUI();
        	hasSubmitButton = cacheData.isHasSubmitButton();
        }
        initRootPaneAndTitleActionBar(context);
        initFlipper();
        preLoad4FSID();
    }

    protected void initFlipper() {
    	viewFlipper = new IFViewFlipper(myContext);
    	root.addView(viewFlipper, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
     * 加载失败
     */
    @Override
    public void loadFail() {
    	// Shows the error only while the activity is running; the button dismisses the message and
    	// finishes the activity, so myContext must be an Activity for the cast to work.
    	if (IFContextHelper.isActivityRunning(myContext)) {
    		IFUIMessager.operation(myContext, getErrorInfo(), new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				IFUIMessager.dismiss();
    				Activity activity = (Activity)myContext;
    				activity.finish();
    			}
    		});
    	}
    }
    
    /**
     * 直接初始化parameterUI
     */
    @Override
    public void justInitParameterUI(JSONObject pageData) {
    	// A parameter UI held in the cache is reused; otherwise a new phone parameter UI is built
    	// from the page data.
    	if (baseViewCacheValue != null && baseViewCacheValue.getParameterUI() != null) {
    		parameterUI = baseViewCacheValue.getParameterUI();
    	} else {
    		parameterUI = new IFParameterUI4Phone(myContext, jsCx, parentScope, pageData, getBaseUrl(), getShowType(), getEntryID());
    	}
    	parameterUI.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    	parameterUI.setSelectListener(new SelectListener() {
    		@Override
    		public void onOK(JSONObject promptPageData) {
    			// Null prompt data is ignored. During a refresh only the layout state changes;
    			// otherwise the cached page images for this report are cleared so earlier results
    			// are not shown.
    			if (promptPageData != null) {
    				if (IFContextManager.isDoingRefresh()) {
    					changeLayoutState(true);
    				} else {
    					IFReportCachePages.clearPageCaches(getReportOnlyOneID4CacheImage());
    				}
    				// Write mode counts sheet pages and other modes count report pages, both
    				// defaulting to 1 when the key is absent.
    				if(getShowType() == IFReportShowType.WRITE){
    					totalPages = promptPageData.optInt("sheetTotalPage", 1);
    				}else{
    					totalPages = promptPageData.optInt("reportTotalPage", 1);
    				}
    				// 缓存结果
    				cacheShowValueData(promptPageData);
    				loadReportComplete(promptPageData, sessionID);
    			}
    		}

    		@Override
    		public void onCancel() {
    			doWhenParameterUICancel();
    		}
    	});
    }
    
    /**
     * Removes the parameter UI and any earlier report views, adds either a new H5 view or the
     * native report view, and advances the flipper to it.
     */
    protected void showReportUI() {
    	initOperator();
    	removeView(parameterUI);
    	removeReportUI();
    	if (isUseHtml5()) {
    		h5UI = new IFH5UI(getContext(), node, uiTitle, url, parameters, isHasH5());
    		viewFlipper.addView(h5UI);
    	} else {
    		viewFlipper.addView(reportUI);
    	}
    	viewFlipper.showNext();
    	isNowPrameterOrPageUI = false;
    }

	@Override
	protected void doWhenParameterUICancel() {
		// With no report built yet, cancelling leaves the page; otherwise the cached page data is
		// shown again under the current session.
		isNowPrameterOrPageUI = false;
		if (reportUI == null) {
			leave();
		} else {
			loadReportComplete(getCachePageShowData(), sessionID);
		}
	}


	@Override
	protected void showContentPaneView() {
		showReportUI();
	}
	
    @Override
    protected void filter() {
		// Removing before adding keeps the view from being added twice, since addView throws for a
		// child that already has a parent; re-adding also puts it on top.
		if (parameterUI != null) {
	    	removeView(parameterUI);
	    	addView(parameterUI);
	    	isNowPrameterOrPageUI = true;
	    	start(Effectstype.SlideBottom);
		} else {
			IFUIMessager.toast(myContext, IFResourceUtil.getStringById(R.string.fr_no_parameter_interface), 300);
		}
    }
    
	@Override
	protected IFReportShowType getShowType() {
		// The entry node decides when present; otherwise an "op" parameter that parses as WRITE
		// gives WRITE, and anything else, including no parameters, gives VIEW.
		if (node == null) {
			if (parameters != null && IFReportShowType.parseSring(parameters.get("op")) == IFReportShowType.WRITE) {
				return IFReportShowType.WRITE;
			}
			return IFReportShowType.VIEW;
		}
		return node.getShowType();
	}
	
	@Override
	protected void initReportUI(JSONObject pageData) {
		IFMozillaJSUtils.putProperty(parentScope, "reportIndex", reportSheetIndex);
		putFitConfigFormReportToPage(pageData);
		// The orientation is read once here and picks the landscape or portrait class below.
		int orientation = getResources().getConfiguration().orientation;
		checkPageDataNodeType(pageData);
		int showWidth = getShowWidth();
		int showHeight = getShowHeight();
		int entryInfoId = IFLoginInfo.getEntryInfoIdInTable(getEntryID());
		List<IFWriteDataNode> sList = getsList();
		List<IFWriteDataNode> vList = getvList();
		// These cell lists are read before the new report UI replaces the old one and are
		// reapplied by applyCacheCells at the end, so entered values carry over to the rebuilt
		// view.
		List<IFWriteDataNode> cacheEvery = getCacheEveryCellValueList();
		
		IFReportShowType showType = getShowType();
		boolean favorite = false;
		if (node != null) {
			favorite = node.isFavorite();
		}
		// Four classes are possible: write or view, each in landscape or portrait; only the write
		// classes also receive the current scale width and height.
		if (showType == IFReportShowType.WRITE) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				reportUI = new IFReportUI4PhoneHorizontalWrite(myContext, jsCx, parentScope, uiTitle, pageData, sessionID, 
						getShowType(), favorite, this, entryInfoId, showWidth, showHeight,currentScaleWidth,currentScaleHeight);
			} else {
				reportUI = new IFReportUI4PhoneWrite(myContext, jsCx, parentScope, uiTitle, pageData, sessionID, 
						getShowType(), favorite, this, entryInfoId, showWidth, showHeight,currentScaleWidth,currentScaleHeight);
			}
		} else {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				reportUI = new IFReportUI4PhoneHorizontal(myContext, jsCx, parentScope, uiTitle, pageData, sessionID, getShowType(), favorite, this, entryInfoId, showWidth, showHeight);
			} else {
				reportUI = new IFReportUI4Phone(myContext, jsCx, parentScope, uiTitle, pageData, sessionID, getShowType(), favorite, this, entryInfoId, showWidth, showHeight);
			}
		}
		
		reportUI.setSwipeListener(this);
		// Stored write data is handed over only in write mode and only when it is non-empty.
		if (IFReportShowType.WRITE == getShowType() && IFStringUtils.isNotEmpty(writeData)) {
			reportUI.setWriteData(writeData);
		}
		initJSContentPane();
		if (reportUI != null) {
			reportUI.setSubmitParas(unloadCheck, hasSubmitButton);
			reportUI.setSheetIndex(reportSheetIndex);
		}
		applyCacheCells(sList, vList, cacheEvery);
	}
	
	@Override
	protected void loadReportComplete(JSONObject pageData, String sessionID) {
		putFitConfigFormReportToPage(pageData);
		// The old id is kept so the event bus can move the existing resolver registration from the
		// old session to the new one.
		String oldSessionID = this.sessionID;
		this.sessionID = sessionID;
		// 修改pageData里的sessionID
    	try {
    		if (pageData != null) {
				pageData.put("sessionID", this.sessionID);
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	// 更新iFActionEventResolver
		IFActionEventBus.getInstance().newOrReplaceRegistry(oldSessionID, this.sessionID, actionEventResolver);
		IFContextManager.setCurrentSessionid(sessionID);
        if (pageData == null) {
        	IFLogger.error("Load PageData Failed!");
        } else {
        	removeReportUI();
        	cachePageData(pageData);
        	// A zero or missing reportTotalPage means the server gave no count, so the locally
        	// held total and a combined index from reportSheetIndex and currentPageIndex are
        	// written into the page data; otherwise the page data supplies the current index and
        	// totals.
        	int total = pageData.optInt("reportTotalPage", 0);
        	if (total == 0) {
        		try {
					pageData.put("reportTotalPage", getTotalPages());
					pageData.put("currentPageIndex", getReportTotalIndex(reportSheetIndex, currentPageIndex));
				} catch (JSONException e) {
					IFLogger.error(e.getMessage());
				}
        	} else {
            	currentPageIndex = getPageIndexInSheet(pageData.optInt("currentPageIndex", 1));
        		// When sheet names are shown, totals are kept per sheet, e.g. sheetTotalPage 4
        		// with reportSheetIndex 1 sets entry 1 of sheetTotalPageList to 4.
        		if (isUseToShowSheetName()) {
        			int sheetTotalPage = pageData.optInt("sheetTotalPage", 1);
        			sheetTotalPageList.set(reportSheetIndex, sheetTotalPage);
        		} else {
        			totalPages = total;
        		}
        	}
       		try {
    			pageData.put("reportSheetIndex", reportSheetIndex);
    			// Without a sheets array the count is taken as 1.
    			pageData.put("sheetTotalCount", sheets != null ? sheets.length : 1);
    		} catch (Exception e) {
    			
    		}
        	contentPaneObject.setCurrentPageIndex(currentPageIndex);
        	contentPaneObject.setReportTotalPage(getTotalPages());
        	
        	setNodeInfo(pageData, node);
        	initOperator();
        	// The operator, report UI, toolbar buttons and listeners are prepared before
        	// showReportUI adds the view, and "afterload" fires only once it is shown.
        	initReportUI(pageData);
        	doToolBarHideOrShowSomeButton();
			initReportListeners();
            
			showReportUI();
			fireEvent("afterload");
        }
	}

	public IFParameterUI getParameterUI() {
		return parameterUI;
	}

	public void removeParameterUI() {
		if (parameterUI != null) {
			removeView(parameterUI);
		}
	}

	@Override
	public void removeReportUI() {
		// Both the native and the H5 view are removed, but only when a native report view exists.
		if (reportUI !=null) {
			viewFlipper.removeView(reportUI);
			viewFlipper.removeView(h5UI);
		}
	}

}
