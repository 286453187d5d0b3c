package com.fr.android.report;

import android.content.Context;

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
        super.initActionBar(context);
        if (!isUseHtml5()) {
            addReportActions(getTopBar());
        }
    }

    @Override
    protected void initBottomPhoneBar(Context context) {
    }

    @Override
    protected boolean isOrientationPortrait() {
        return false;
    }
}
