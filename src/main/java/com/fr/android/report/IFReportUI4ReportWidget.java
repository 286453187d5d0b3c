/*
 * Phone report view for a report shown as a widget, identified by a source name. It adds no
 * top-bar actions and lays itself out as a transparent vertical container that fills its parent.
 * It builds its content through initAllWidgetWithBlock and, for CPT, CPR or untyped nodes, shows a
 * bottom bar with share, page and favourite actions. Its orientation is fixed to portrait, and
 * setDimension resizes the view and recomputes the visible height from the given size.
 */
package com.fr.android.report;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fr.android.parameter.ui.action.IFActionCallback;
import com.fr.android.parameter.ui.action.IFActionEventBus;
import com.fr.android.parameter.ui.action.IFBottomBar;
import com.fr.android.parameter.ui.action.IFCollectAction;
import com.fr.android.parameter.ui.action.IFPageAction;
import com.fr.android.parameter.ui.action.IFShareAction;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.IFNodeType;
import com.fr.android.platform.utils.IFUIHelper;
import com.fr.android.stable.IFHelper;
import com.fr.android.ui.IFGridHorizontalScrollView;
import com.fr.android.ui.IFSwipeRefreshLayout;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFReportUI4ReportWidget extends IFReportUI4Phone {
    /**
     * This class's own favourite flag, false unless changed; the bottom bar's favourite button
     * reads this field.
     */
    protected boolean isFavourite = false; //是否是收藏

    public IFReportUI4ReportWidget(Context context, org.mozilla.javascript.Context cx, Scriptable scope, String title, JSONObject dataSource, String id, IFHyperLinkDynamicHandler dynamicLinkHandler, int entryId, int width, int height, String sourceName) {
        super(context, cx, scope, title, dataSource, id, dynamicLinkHandler, entryId, width, height, sourceName);
    }

    /**
     * Left empty, so this view never adds back, save or submit actions to a top bar.
     */
    @Override
    protected void initActionBar(final Context context) {
    }

    /**
     * Creates the containers the content is built into. These are a main page with 2dp padding on
     * every side and top-left gravity, a frozen-column layout that wraps its content, a
     * swipe-refresh layout with refreshing turned off, and a horizontal scroller with no
     * overscroll that stretches its child to the viewport.
     */
    @Override
    protected void initLayout(Context context) {

        this.setOrientation(VERTICAL);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setGravity(Gravity.CENTER);
        this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sub = new LinearLayout(context);
        sub.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frozenColLayout = new LinearLayout(context);
        refreshLayout = new IFSwipeRefreshLayout(getContext());
        // Pull-to-refresh is turned off for the widget.
        refreshLayout.setEnabled(false);
        reportMainBasePage = new LinearLayout(context);
        // setDimension subtracts this same 2dp twice from the height.
        int padding = IFHelper.dip2px(context, 2);
        reportMainBasePage.setPadding(padding, padding, padding, padding);
        reportMainBasePage.setOrientation(HORIZONTAL);
        reportMainBasePage.setGravity(Gravity.TOP | Gravity.LEFT);//不要居中
        reportMainBasePage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sub.setOrientation(LinearLayout.VERTICAL);
        frozenColLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frozenColLayout.setOrientation(LinearLayout.VERTICAL);
        horizontalScrollView = new IFGridHorizontalScrollView(context);
        horizontalScrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        // setFillViewport makes narrow content stretch to the scroller's width instead of leaving
        // blank space.
        horizontalScrollView.setFillViewport(true);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void initWidget(Context context, org.mozilla.javascript.Context cx, Scriptable scope, String id, IFHyperLinkDynamicHandler dynamicLinkHandler) {
        // Uses the block-based builder instead of the grid builder, then adds the bottom bar.
        initAllWidgetWithBlock(context, cx, scope, id, dynamicLinkHandler);

        initBottomPhoneBar(context);
    }

    /**
     * Only CPT, CPR and untyped nodes get the bar, and only share, page and favourite actions are
     * added to it.
     */
    @Override
    protected void initBottomPhoneBar(Context context) {
        // 单元格，填报，决策报表显示底部状态条，工作簿不显示.
        if (nodeType.isSameType(IFNodeType.CPT) || nodeType.isSameType(IFNodeType.CPR) || nodeType.isSameType(IFNodeType.NULL)) {
            IFBottomBar bottomPhoneBar = getBottomBar();

            // 分享
            IFShareAction shareAction = (IFShareAction) bottomPhoneBar.addAction(IFShareAction.class).setCallback(new IFActionCallback<IFShareAction>() {
                @Override
                public void performAction(IFShareAction action) {
                    IFUIHelper.sharePicture(getContentContainer());
                }
            });
            shareAction.setVisible(true); // 启用分享按钮

            // 翻页状态
            IFPageAction pageAction = bottomPhoneBar.addAction(IFPageAction.class).setCallback(pageActionCallback());
            pageAction.show(curPageIndex, totalPages);

            // 收藏
            IFCollectAction collectAction = (IFCollectAction) bottomPhoneBar.addAction(IFCollectAction.class)
                    .setCallback(new IFActionCallback<IFCollectAction>() {
                        @Override
                        public void performAction(IFCollectAction action) {
                            // Favourite taps are published on the shared event bus with sessionID
                            // and fixed codes.
                            IFActionEventBus.getInstance().publish(sessionID, 8, 7);
                        }
                    });
            // The initial state comes from this class's isFavourite field. The button is hidden
            // when the global context disables it.
            collectAction.show(isFavourite).setVisible(!IFContextManager.isNoShowCollectButton());

            bottomPhoneBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Always portrait, whatever the device's real orientation.
     */
    @Override
    protected boolean isOrientationPortrait() {
        return true;
    }

    /**
     * Sizes the view to exactly width by height and pins its content to the top. The refresh
     * layout and showHeight are updated only once initLayout has created refreshLayout.
     */
    @Override
    public void setDimension(int width, int height) {
        this.setLayoutParams(new LayoutParams(width, height));
        this.setGravity(Gravity.TOP);
        if (refreshLayout != null) {
            refreshLayout.setLayoutParams(new LayoutParams(width, height));
            // Removes the main page's top and bottom 2dp padding from the height. For example,
            // height 400 with 2dp converting to 4px gives showHeight 400 - 8 = 392.
            showHeight = height - IFHelper.dip2px(context, 2) * 2;
        }
    }
}
