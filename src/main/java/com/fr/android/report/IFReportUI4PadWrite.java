/*
 * Makes the pad report page a fill-in page: isWriteType answers true, the grid is built by
 * initAllTypeGrid, and the top bar gets submit and save actions after the parent's own actions are
 * set up. Submit turns itself off each time it runs and stays off until makeSubmitClick turns it
 * on again, so the page controls when another submit is possible.
 */
package com.fr.android.report;

import android.content.Context;
import android.view.View;

import com.fr.android.parameter.ui.action.IFActionCallback;
import com.fr.android.parameter.ui.action.IFSaveAction;
import com.fr.android.parameter.ui.action.IFSubmitAction;
import com.fr.android.parameter.ui.action.IFTopBar;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * The fill-in report page on a pad: the pad page with editable cells, and save and submit in the
 * title bar.
 */
public class IFReportUI4PadWrite extends IFReportUI4Pad {

    public IFReportUI4PadWrite(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String title,
                               JSONObject pageData, String sessionID, IFReportShowType showType, boolean isFavourite,
                               IFHyperLinkDynamicHandler hyperLinkDynamicHandler, int entryInfoId, int showWidth, int showHeight) {
        super(context, jsCx, parentScope, title, pageData, sessionID, showType, isFavourite, hyperLinkDynamicHandler, entryInfoId,
                showWidth, showHeight);
    }

    @Override
    protected boolean isWriteType() {
        return true;
    }

    @Override
    protected void initActions(final Context context) {
        // The pad page's own top bar setup runs first; submit and save are then added to that same
        // bar.
        super.initActions(context);
        IFTopBar titleBar = getTopBar();
        titleBar.addAction(IFSubmitAction.class).setCallback(new IFActionCallback<IFSubmitAction>() {
            @Override
            public void performAction(IFSubmitAction action) {
                doSubmit();
                // Submit is turned off after doSubmit returns, and within this class only
                // makeSubmitClick turns it back on.
                action.setEnabled(false);
            }
        });
        // Save is made visible here, while submit's visibility is left to the action's own
        // default.
        titleBar.addAction(IFSaveAction.class).setCallback(new IFActionCallback<IFSaveAction>() {
            @Override
            public void performAction(IFSaveAction action) {
                // Uses the context passed to initActions, which is why that parameter is final.
                doSaveTempData(context);
            }
        }).setVisible(true);
    }

    /**
     * The page's grid with an editor on each fill-in cell.
     */
    @Override
    protected void initWidget(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String sessionID,
                              IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
        // The same pageContent is passed for both page-content arguments.
        initAllTypeGrid(context, jsCx, parentScope, pageContent, pageContent, sessionID, hyperLinkDynamicHandler);
    }

    @Override
    public void makeSubmitClick() {
        // Turns submit back on after the submit callback turned it off.
        getTopBar().setActionEnabled(IFSubmitAction.class, true);
    }
}
