/*
 * Phone report view in fill-in (write) mode. It sets the top bar's back behaviour and, outside
 * HTML5 rendering, adds save and submit actions to the top bar. For CPT, CPR or untyped nodes it
 * fills the bottom bar with filter, share, page and favourite actions. Submitting disables the
 * submit button until makeSubmitClick enables it again. Leaving with unsubmitted data goes through
 * a confirmation dialog instead of the normal back path.
 */
package com.fr.android.report;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.ui.action.IFActionCallback;
import com.fr.android.parameter.ui.action.IFActionEventBus;
import com.fr.android.parameter.ui.action.IFBottomBar;
import com.fr.android.parameter.ui.action.IFCollectAction;
import com.fr.android.parameter.ui.action.IFFilterAction;
import com.fr.android.parameter.ui.action.IFPageAction;
import com.fr.android.parameter.ui.action.IFSaveAction;
import com.fr.android.parameter.ui.action.IFShareAction;
import com.fr.android.parameter.ui.action.IFSubmitAction;
import com.fr.android.parameter.ui.action.IFTopBar;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.IFNodeType;
import com.fr.android.platform.utils.IFUIHelper;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFReportUI4PhoneWrite extends IFReportUI4Phone {

    /**
     * The four constructors pass their arguments unchanged to the matching parent constructors.
     * They differ in whether a favourite flag is given, and in one phone magnification versus
     * separate pad width and height magnifications.
     */
    public IFReportUI4PhoneWrite(Context context, org.mozilla.javascript.Context cx, Scriptable scope, String title, JSONObject dataSource, String id, IFReportShowType type, IFHyperLinkDynamicHandler dynamicLinkHandler, int entryId, int width, int height, float minMagnification4Phone) {
        super(context, cx, scope, title, dataSource, id, type, dynamicLinkHandler, entryId, width, height, minMagnification4Phone);
    }

    public IFReportUI4PhoneWrite(Context context, org.mozilla.javascript.Context cx, Scriptable scope, String title, JSONObject dataSource, String id, IFReportShowType type, IFHyperLinkDynamicHandler dynamicLinkHandler, int entryId, int width, int height, float minMagnification4PadWidth, float minMagnification4PadHeight) {
        super(context, cx, scope, title, dataSource, id, type, dynamicLinkHandler, entryId, width, height, minMagnification4PadWidth, minMagnification4PadHeight);
    }

    public IFReportUI4PhoneWrite(Context context, org.mozilla.javascript.Context cx, Scriptable scope, String title, JSONObject dataSource, String id, IFReportShowType type, boolean isFavourite, IFHyperLinkDynamicHandler dynamicLinkHandler, int entryId, int width, int height, float minMagnification4Phone) {
        super(context, cx, scope, title, dataSource, id, type, isFavourite, dynamicLinkHandler, entryId, width, height, minMagnification4Phone);
    }

    public IFReportUI4PhoneWrite(Context context, org.mozilla.javascript.Context cx, Scriptable scope, String title, JSONObject dataSource, String id, IFReportShowType type, boolean isFavourite, IFHyperLinkDynamicHandler dynamicLinkHandler, int entryId, int width, int height, float minMagnification4PadWidth, float minMagnification4PadHeight) {
        super(context, cx, scope, title, dataSource, id, type, isFavourite, dynamicLinkHandler, entryId, width, height, minMagnification4PadWidth, minMagnification4PadHeight);
    }

    /**
     * Always answers true, so any check of isWriteType on this view takes the write branch.
     */
    @Override
    protected boolean isWriteType() {
        return true;
    }

    /**
     * Sets the back behaviour in every case. Unless the report renders through HTML5, it then
     * rebuilds the top-bar actions from scratch: an optional save action and a submit action that
     * is always added.
     */
    @Override
    protected void initActionBar(final Context context) {
        IFTopBar titleUI4Phone = getTopBar();
        titleUI4Phone.setOnBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // needSubmit decides whether fill-in data is still unsubmitted. If so the user
                // must confirm in a dialog; otherwise the activity handles back as usual.
                if (needSubmit()) {
                    IFUIMessager.exitDialog(getContext(), IFResourceUtil.getStringById(R.string.fr_data_not_committed_leave), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes the dialog, then finishes the activity passed to
                            // initActionBar directly, so onBackPressed is not run on this path.
                            IFUIMessager.dismiss();
                            ((Activity) context).finish();
                        }
                    });
                } else {
                    (((Activity) getContext())).onBackPressed();
                }
            }
        });

        // The HTML5 path returns after the back listener is set, so back still asks for
        // confirmation there, but no save or submit buttons are added.
        if (isUseHtml5()) {
            return;
        }
        // Clears earlier actions so that a repeated call does not stack duplicate buttons.
        titleUI4Phone.removeAllActions();
        // Temporary saving is offered only when entryId is non-empty; the callback stores the
        // current input through doSaveTempData.
        if (IFStringUtils.isNotEmpty(entryId)) {
            IFSaveAction saveAction = (IFSaveAction) titleUI4Phone.addAction(IFSaveAction.class).setCallback(new IFActionCallback<IFSaveAction>() {
                @Override
                public void performAction(IFSaveAction action) {
                    doSaveTempData(context);
                }
            });
            saveAction.setVisible(true);
        }
        IFSubmitAction submitAction = (IFSubmitAction) titleUI4Phone.addAction(IFSubmitAction.class).setCallback(new IFActionCallback<IFSubmitAction>() {
            @Override
            public void performAction(IFSubmitAction action) {
                doSubmit();
                // Disabled right after submitting so that a second tap cannot resend;
                // makeSubmitClick turns it back on.
                action.setEnabled(false);
            }
        });
        submitAction.setVisible(true);
    }

    /**
     * Counterpart to the submit callback: it re-enables the submit button that the callback
     * disabled.
     */
    @Override
    public void makeSubmitClick() {
        getTopBar().setActionEnabled(IFSubmitAction.class, true); // 启用提交按钮
    }

    @Override
    protected void initWidget(Context context, org.mozilla.javascript.Context cx, Scriptable scope, String id, IFHyperLinkDynamicHandler dynamicLinkHandler) {
        // Builds the grid with pageContent given as both container arguments, then adds the bottom
        // bar.
        initAllTypeGrid(context, cx, scope, pageContent, pageContent, id, dynamicLinkHandler);

        initBottomPhoneBar(context);
    }

    /**
     * Only CPT, CPR and untyped (NULL) nodes get a bottom bar. For any other type nothing is added
     * and the bar's visibility is left as it was.
     */
    @Override
    protected void initBottomPhoneBar(Context context) {
        // 单元格，填报，决策报表显示底部状态条，工作簿不显示.
        if (nodeType.isSameType(IFNodeType.CPT) || nodeType.isSameType(IFNodeType.CPR) || nodeType.isSameType(IFNodeType.NULL)) {
            IFBottomBar bottomPhoneBar = getBottomBar();
            // 过滤
            bottomPhoneBar.addAction(IFFilterAction.class)
                    .setCallback(new IFActionCallback<IFFilterAction>() {
                        @Override
                        public void performAction(IFFilterAction action) {
                            // The filter tap is not handled here; it publishes an event keyed by
                            // sessionID with fixed codes to listeners on the shared event bus.
                            IFActionEventBus.getInstance().publish(sessionID, 9, 7);
                        }
                    });

            // 分享
            IFShareAction shareAction = (IFShareAction) bottomPhoneBar.addAction(IFShareAction.class).setCallback(new IFActionCallback<IFShareAction>() {
                @Override
                public void performAction(IFShareAction action) {
                    // Shares a picture of the content container as it is currently displayed.
                    IFUIHelper.sharePicture(getContentContainer());
                }
            });
            shareAction.setVisible(true); // 启用分享按钮

            // 翻页状态
            IFPageAction pageAction = bottomPhoneBar.addAction(IFPageAction.class).setCallback(pageActionCallback());
            // Seeds the pager with the current page index and total page count; taps go to the
            // inherited pageActionCallback.
            pageAction.show(curPageIndex, totalPages);

            // 收藏
            IFCollectAction collectAction = (IFCollectAction) bottomPhoneBar.addAction(IFCollectAction.class)
                    .setCallback(new IFActionCallback<IFCollectAction>() {
                        @Override
                        public void performAction(IFCollectAction action) {
                            // Like filtering, favouriting is published on the event bus with
                            // sessionID and fixed codes rather than handled in place.
                            IFActionEventBus.getInstance().publish(sessionID, 8, 7);
                        }
                    });
            // Shows the current favourite state. The button is hidden when the global context says
            // the collect button must not appear.
            collectAction.show(isFavourite).setVisible(!IFContextManager.isNoShowCollectButton());

            // The bar is made visible only after all actions are added.
            bottomPhoneBar.setVisibility(VISIBLE);
        }
    }
}
