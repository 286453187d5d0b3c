package com.fr.android.report;

import android.content.Context;
import android.view.View;

import com.fr.android.parameter.ui.action.IFActionCallback;
import com.fr.android.parameter.ui.action.IFActionEventBus;
import com.fr.android.parameter.ui.action.IFCollectAction;
import com.fr.android.parameter.ui.action.IFFilterAction;
import com.fr.android.parameter.ui.action.IFPageAction;
import com.fr.android.parameter.ui.action.IFShareAction;
import com.fr.android.parameter.ui.action.IFTopBar;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.IFUIHelper;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * A report page on a phone turned sideways: no bottom bar, the actions (filter, share, paging,
 * collect) sit in the title bar to leave the height to the cells.
 */
public class IFReportUI4PhoneHorizontal extends IFReportUI4Phone {

    public IFReportUI4PhoneHorizontal(Context context, org.mozilla.javascript.Context cx, Scriptable scope, String title,
                                      JSONObject pageData, String sessionID, IFReportShowType showType, boolean isFavourite,
                                      IFHyperLinkDynamicHandler handler, int entryInfoId, int showWidth, int showHeight) {
        super(context, cx, scope, title, pageData, sessionID, showType, isFavourite, handler, entryInfoId, showWidth, showHeight);
    }

    @Override
    protected void initActionBar(Context context) {
        IFTopBar titleBar = getTopBar();
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        if (isUseHtml5()) {
            titleBar.hideAllActions();
            return;
        }
        titleBar.addAction(IFFilterAction.class).setCallback(new IFActionCallback<IFFilterAction>() {
            @Override
            public void performAction(IFFilterAction action) {
                IFActionEventBus.getInstance().publish(sessionID, 9, 7);
            }
        });
        titleBar.addAction(IFShareAction.class).setCallback(new IFActionCallback<IFShareAction>() {
            @Override
            public void performAction(IFShareAction action) {
                IFUIHelper.sharePicture(getContentContainer());
            }
        });
        titleBar.addAction(IFPageAction.class).setCallback(new IFPageAction.ActionCallback() {
            @Override
            public void performPageUp(IFPageAction action) {
                IFActionEventBus.getInstance().publish(sessionID, 5, 7);
            }

            @Override
            public void performPageTurn(IFPageAction action) {
                IFActionEventBus.getInstance().publish(sessionID, 6, 7);
            }

            @Override
            public void performPageDown(IFPageAction action) {
                IFActionEventBus.getInstance().publish(sessionID, 7, 7);
            }
        }).show(curPageIndex, totalPages);
        titleBar.addAction(IFCollectAction.class).setCallback(new IFActionCallback<IFCollectAction>() {
            @Override
            public void performAction(IFCollectAction action) {
                IFActionEventBus.getInstance().publish(sessionID, 8, 7);
            }
        });
        titleBar.getAction(IFCollectAction.class).show(isFavourite).setVisible(!IFContextManager.isNoShowCollectButton());
    }

    @Override
    protected void initBottomPhoneBar(Context context) {
    }

    @Override
    protected boolean isOrientationPortrait() {
        return false;
    }
}
