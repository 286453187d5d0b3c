/*
 * Builds the report page for pads: a vertical layout with a frozen-column area, a grid horizontal
 * scroll view and a top action bar. The constructor does nothing beyond the superclass when page
 * data is null; otherwise it stores the mode, favourite flag and session, reads page parameters
 * and sets up the action bar. Layout and widgets are built only when pageContent is non-null after
 * that. Buttons on the action bar publish codes on the action event bus under this report's
 * session id, so whichever resolver is registered for that session acts on them. Because the size
 * is unknown until layout, a timer polls for it before refreshLayoutParams runs.
 */
package com.fr.android.report;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.parameter.ui.action.IFActionCallback;
import com.fr.android.parameter.ui.action.IFActionEventBus;
import com.fr.android.parameter.ui.action.IFCollectAction;
import com.fr.android.parameter.ui.action.IFFilterAction;
import com.fr.android.parameter.ui.action.IFPageAction;
import com.fr.android.parameter.ui.action.IFSaveAction;
import com.fr.android.parameter.ui.action.IFShareAction;
import com.fr.android.parameter.ui.action.IFTopBar;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.IFUIHelper;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.ui.IFGridHorizontalScrollView;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 *
 * 报表界面
 *
 */
public class IFReportUI4Pad extends IFReportUI {

	/**
	 * Sets the initial state of the collect button in the action bar.
	 */
	protected boolean isFavourite;

	public IFReportUI4Pad(Context context, org.mozilla.javascript.Context jsCx,
						  Scriptable parentScope, String title, JSONObject pageData, String sessionID,
						  IFReportShowType showType, IFHyperLinkDynamicHandler hyperLinkDynamicHandler, int entryInfoId, int showWidth, int showHeight) {
		this(context, jsCx, parentScope, title, pageData, sessionID, showType, false, hyperLinkDynamicHandler, entryInfoId, showWidth, showHeight);
	}

	public IFReportUI4Pad(Context context, org.mozilla.javascript.Context jsCx,
						  Scriptable parentScope, String title, JSONObject pageData, String sessionID,
						  IFReportShowType showType, boolean isFavourite, IFHyperLinkDynamicHandler hyperLinkDynamicHandler, int entryInfoId, int showWidth, int showHeight) {
		super(context, jsCx, parentScope, sessionID, title, entryInfoId, showWidth, showHeight);
		// With null page data no fields, action bar or layout are set up here.
		if (pageData != null) {
			this.showType = showType;
			this.isFavourite = isFavourite;
			this.sessionID = sessionID;
			initCanNotCountTotal(pageData);
			initParas(pageData);
			initActionBar(context);
			// Layout and widgets depend on pageContent, so without it the view keeps only its
			// action bar.
			if (pageContent != null) {
				initLayout(context);
				initWidget(context, jsCx, parentScope, sessionID, hyperLinkDynamicHandler);
			}
		}
	}

	protected void initLayout(Context context) {

		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		sub = new LinearLayout(context);
		frozenColLayout = new LinearLayout(context);

		initRefreshMainPage();

		// The view's height is 0 until it has been laid out, so with the toolbar shown a timer
		// polls every 100 ms, starting after 10 ms, for a non-zero size.
		if (showToolbar) {
			final Timer timer = new Timer();
			// Created on the constructing thread, so getHeight and getWidth run there rather than
			// on the timer thread; the first non-zero height records both sizes, calls
			// refreshLayoutParams once and cancels the timer.
			final Handler myHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pageHeight = getHeight();
						pageWidth = getWidth();
						if (pageHeight != 0) {
							refreshLayoutParams();
							timer.cancel();
						}
					}
				}
			};
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					myHandler.sendMessage(message);
				}
			};
			timer.schedule(task, 10, 100);
		}

		sub.setOrientation(LinearLayout.VERTICAL);
		frozenColLayout.setOrientation(LinearLayout.VERTICAL);
		frozenColLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		horizontalScrollView = new IFGridHorizontalScrollView(context);
		horizontalScrollView.setFillViewport(true);
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void initWidget(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String sessionID, IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
		initAllWidgetWithBlock(context, jsCx, parentScope, sessionID, hyperLinkDynamicHandler);
	}

	/**
	 * Empty here; subclasses can override it to resize once the polled page size is known.
	 */
	protected void refreshLayoutParams() { }

	/**
	 * 筛选
	 */
	protected void initFilter() {
		getTopBar().addAction(IFFilterAction.class).setCallback(new IFActionCallback<IFFilterAction>() {
			@Override
			public void performAction(IFFilterAction action) {
				// Publishes code 9 with 7 for this session; the registered resolver decides what
				// filtering does.
				IFActionEventBus.getInstance().publish(sessionID, 9, 7);
			}
		});
	}

	/**
	 * 初始化ActionBar
	 */
	@Override
	protected void initActionBar(Context context) {
		IFTopBar titleBar = getTopBar();
		titleBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doBack();
			}
		});
		// In HTML5 mode every action is hidden and none of the buttons below are added.
		if (isUseHtml5()) {
			titleBar.hideAllActions();
		} else {
			titleBar.addAction(IFShareAction.class).setVisible(true);
			// 收藏菜单
			titleBar.addAction(IFCollectAction.class).show(isFavourite).setVisible(!IFContextManager.isNoShowCollectButton());
			titleBar.addAction(IFSaveAction.class).setCallback(new IFActionCallback<IFSaveAction>() {
				@Override
				public void performAction(IFSaveAction action) {
					doSaveTempData(getContext());
				}
			});
			// 翻页菜单
			titleBar.addAction(IFPageAction.class).setCallback(pageActionCallback()).show(curPageIndex, totalPages);
			
			initActions(context);
		}
	}

	/**
	 * Runs only in native mode, after the action bar has added its buttons; it attaches the
	 * filter, collect and share callbacks, with collect publishing code 8 and share capturing the
	 * content container as a picture.
	 */
	protected void initActions(Context context) {
		// 筛选菜单
		initFilter();
		// 收藏菜单
		(( IFCollectAction) getTopBar().addAction(IFCollectAction.class).setCallback(new IFActionCallback<IFCollectAction>() {
			@Override
			public void performAction(IFCollectAction action) {
				IFActionEventBus.getInstance().publish(sessionID, 8, 7);
			}
		})).setVisible(true);
		// 分享菜单
		(( IFShareAction) getTopBar().addAction(IFShareAction.class).setCallback(new IFActionCallback<IFShareAction>() {
			@Override
			public void performAction(IFShareAction action) {
				IFUIHelper.sharePicture(getContentContainer());
			}
		})).setVisible(true);
	}

	@Override
	protected boolean isOrientationPortrait() {
		// The pad report answers false here in every case, whatever the device orientation.
		return false;
	}
}
