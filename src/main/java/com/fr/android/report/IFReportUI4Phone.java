/*
 * Builds an upright phone report page from page data. Each constructor calls the base constructor
 * and then init; they differ only in the favourite flag and the minimum magnification, except the
 * form-widget one, which also sets the source name and a fixed VIEW show type. The minimum
 * magnification is either one value or the smaller positive one of a width and height pair. init
 * reads totals and parameters, raises scale to the minimum, wires the top bar and, only when
 * pageContent exists, lays out the cells and then adds the bottom bar. addReportActions takes any
 * bar, so a subclass can put the same actions on the title bar instead.
 */
package com.fr.android.report;

import android.content.Context;
import android.view.View;

import com.fr.android.parameter.ui.action.IFActionBar;
import com.fr.android.parameter.ui.action.IFActionCallback;
import com.fr.android.parameter.ui.action.IFActionEventBus;
import com.fr.android.parameter.ui.action.IFBottomBar;
import com.fr.android.parameter.ui.action.IFCollectAction;
import com.fr.android.parameter.ui.action.IFFilterAction;
import com.fr.android.parameter.ui.action.IFPageAction;
import com.fr.android.parameter.ui.action.IFShareAction;
import com.fr.android.parameter.ui.action.IFTopBar;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.IFNodeType;
import com.fr.android.platform.utils.IFUIHelper;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * A report page on a phone held upright: the title bar with the back button, the cells, and the
 * bottom bar with filter, share, paging and collect (for reports: .cpt/.cpr or unknown). The
 * actions publish on the action bus under the page's session (5/6/7 paging, 8 collect, 9 filter).
 * The minimum magnification is the smallest scale the cells are drawn with.
 */
public class IFReportUI4Phone extends IFReportUI {

    /**
     * Set by init and passed to the collect action's show in addReportActions.
     */
    protected boolean isFavourite;

    public IFReportUI4Phone(Context context, org.mozilla.javascript.Context cx, Scriptable scope, String title, JSONObject pageData,
                            String sessionID, IFReportShowType showType, boolean isFavourite, IFHyperLinkDynamicHandler handler,
                            int entryInfoId, int showWidth, int showHeight) {
        super(context, cx, scope, sessionID, title, entryInfoId, showWidth, showHeight);
        // A minimum magnification of 0 leaves scale unchanged in init.
        init(context, cx, scope, pageData, showType, isFavourite, handler, 0f);
    }

    public IFReportUI4Phone(Context context, org.mozilla.javascript.Context cx, Scriptable scope, String title, JSONObject pageData,
                            String sessionID, IFReportShowType showType, IFHyperLinkDynamicHandler handler, int entryInfoId,
                            int showWidth, int showHeight, float minMagnification4Phone) {
        super(context, cx, scope, sessionID, title, entryInfoId, showWidth, showHeight);
        init(context, cx, scope, pageData, showType, false, handler, minMagnification4Phone);
    }

    public IFReportUI4Phone(Context context, org.mozilla.javascript.Context cx, Scriptable scope, String title, JSONObject pageData,
                            String sessionID, IFReportShowType showType, IFHyperLinkDynamicHandler handler, int entryInfoId,
                            int showWidth, int showHeight, float minMagnificationWidth, float minMagnificationHeight) {
        super(context, cx, scope, sessionID, title, entryInfoId, showWidth, showHeight);
        // Example: width 0.8 and height 0.5 give 0.5, and width 0 with height 0.5 also gives 0.5.
        init(context, cx, scope, pageData, showType, false, handler, minScale(minMagnificationWidth, minMagnificationHeight));
    }

    public IFReportUI4Phone(Context context, org.mozilla.javascript.Context cx, Scriptable scope, String title, JSONObject pageData,
                            String sessionID, IFReportShowType showType, boolean isFavourite, IFHyperLinkDynamicHandler handler,
                            int entryInfoId, int showWidth, int showHeight, float minMagnification4Phone) {
        super(context, cx, scope, sessionID, title, entryInfoId, showWidth, showHeight);
        init(context, cx, scope, pageData, showType, isFavourite, handler, minMagnification4Phone);
    }

    public IFReportUI4Phone(Context context, org.mozilla.javascript.Context cx, Scriptable scope, String title, JSONObject pageData,
                            String sessionID, IFReportShowType showType, boolean isFavourite, IFHyperLinkDynamicHandler handler,
                            int entryInfoId, int showWidth, int showHeight, float minMagnificationWidth, float minMagnificationHeight) {
        super(context, cx, scope, sessionID, title, entryInfoId, showWidth, showHeight);
        init(context, cx, scope, pageData, showType, isFavourite, handler, minScale(minMagnificationWidth, minMagnificationHeight));
    }

    /**
     * A report shown inside a form widget named sourceName.
     */
    public IFReportUI4Phone(Context context, org.mozilla.javascript.Context cx, Scriptable scope, String title, JSONObject pageData,
                            String sessionID, IFHyperLinkDynamicHandler handler, int entryInfoId, int showWidth, int showHeight,
                            String sourceName) {
        super(context, cx, scope, sessionID, title, entryInfoId, showWidth, showHeight);
        // A null name is stored as empty, so this constructor never leaves the field null.
        this.sourceName = sourceName == null ? "" : sourceName;
        // Embedded reports are always shown as VIEW, are never favourite and get no minimum
        // magnification.
        init(context, cx, scope, pageData, IFReportShowType.VIEW, false, handler, 0f);
    }

    /**
     * Returns the smaller magnification and ignores any value that is not positive. (0.8, 0.5)
     * gives 0.5, (0.8, -1) gives 0.8, and if both are non-positive it returns b, which init then
     * ignores.
     */
    private static float minScale(float a, float b) {
        if (a <= 0) {
            return b;
        }
        return b <= 0 ? a : Math.min(a, b);
    }

    private void init(Context context, org.mozilla.javascript.Context cx, Scriptable scope, JSONObject pageData,
                      IFReportShowType showType, boolean isFavourite, IFHyperLinkDynamicHandler handler, float minMagnification) {
        // Without page data nothing is set up, not even showType or the action bar.
        if (pageData == null) {
            return;
        }
        // A null show type falls back to VIEW.
        this.showType = showType == null ? IFReportShowType.VIEW : showType;
        this.isFavourite = isFavourite;
        // These run before the scale check, so the minimum applies to whatever scale holds after
        // them.
        initCanNotCountTotal(pageData);
        initParas(pageData);
        // This can only raise scale: with a minimum of 0.6, a scale of 0.4 becomes 0.6 and 0.9
        // stays 0.9.
        if (minMagnification > 0 && scale < minMagnification) {
            scale = minMagnification;
        }
        // The top bar is wired even when pageContent is null, so back still works on an empty
        // page.
        initActionBar(context);
        // Layout and widgets need content; without it only the title bar is set up.
        if (pageContent != null) {
            initLayout(context);
            // Runs after initLayout, and through initWidget it also adds the bottom bar.
            initWidget(context, cx, scope, sessionID, handler);
        }
    }

    @Override
    protected void initActionBar(Context context) {
        IFTopBar titleBar = getTopBar();
        titleBar.setOnBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        // In HTML5 mode the title bar's actions are hidden, but the back listener above is still
        // set.
        if (isUseHtml5()) {
            titleBar.hideAllActions();
        }
    }

    @Override
    protected void initWidget(Context context, org.mozilla.javascript.Context cx, Scriptable scope, String id,
                              IFHyperLinkDynamicHandler dynamicLinkHandler) {
        // The cells are built before the bottom bar, and the bottom bar step can be overridden to
        // add nothing.
        initAllWidgetWithBlock(context, cx, scope, id, dynamicLinkHandler);
        initBottomPhoneBar(context);
    }

    /**
     * Filter, share, paging and collect at the bottom, for report pages.
     */
    protected void initBottomPhoneBar(Context context) {
        // Only report nodes (.cpt, .cpr or no known type) get the bar; for any other type the
        // bottom bar is left untouched.
        if (nodeType.isSameType(IFNodeType.CPT) || nodeType.isSameType(IFNodeType.CPR) || nodeType.isSameType(IFNodeType.NULL)) {
            IFBottomBar bottomPhoneBar = getBottomBar();
            addReportActions(bottomPhoneBar);
            bottomPhoneBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Filter, share, paging and collect on the given bar; they publish on the action bus under the
     * page's session (5/6/7 paging, 8 collect, 9 filter).
     */
    protected void addReportActions(IFActionBar bar) {
        bar.addAction(IFFilterAction.class).setCallback(new IFActionCallback<IFFilterAction>() {
            @Override
            public void performAction(IFFilterAction action) {
                IFActionEventBus.getInstance().publish(sessionID, 9, 7);
            }
        });
        bar.addAction(IFShareAction.class).setCallback(new IFActionCallback<IFShareAction>() {
            @Override
            public void performAction(IFShareAction action) {
                // Share uses no bus: it shares a picture of the content container directly.
                IFUIHelper.sharePicture(getContentContainer());
            }
        });
        // The page action starts from the current page index and the total page count, and its
        // callback comes from pageActionCallback.
        bar.addAction(IFPageAction.class).setCallback(pageActionCallback()).show(curPageIndex, totalPages);
        bar.addAction(IFCollectAction.class).setCallback(new IFActionCallback<IFCollectAction>() {
            @Override
            public void performAction(IFCollectAction action) {
                IFActionEventBus.getInstance().publish(sessionID, 8, 7);
            }
        });
        // The collect action is looked up again to show the favourite state, and it is hidden when
        // the context manager says no collect button should show.
        bar.getAction(IFCollectAction.class).show(isFavourite).setVisible(!IFContextManager.isNoShowCollectButton());
    }

    @Override
    protected boolean isOrientationPortrait() {
        // The sideways subclass returns false here.
        return true;
    }
}
