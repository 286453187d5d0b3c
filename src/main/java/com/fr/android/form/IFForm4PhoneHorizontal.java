package com.fr.android.form;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.app.model.IFAppConfig;
import com.fr.android.parameter.ui.action.IFActionBar;
import com.fr.android.parameter.ui.action.IFBottomBar;
import com.fr.android.parameter.ui.action.IFCollectAction;
import com.fr.android.parameter.ui.action.IFFilterAction;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

import java.util.List;

/**
 * The phone landscape form: the widgets at their design positions scaled to the screen width (as
 * on a pad), the title on top and the actions in a bottom bar. The filter shows when the form has
 * a parameter page; collecting is not offered on the home page or offline.
 */
public class IFForm4PhoneHorizontal extends IFForm {

    private final boolean showFilter;
    private final boolean isHomePage;
    private IFBottomBar bottomBar;

    public IFForm4PhoneHorizontal(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String uiTitle,
                                  JSONObject options, String sessionID, boolean isFavourite, boolean showFilter, boolean isHomePage,
                                  int entryinfoid, int showWidth, int showHeight) {
        super(context, jsCx, parentScope, uiTitle, options, sessionID, isFavourite, entryinfoid, showWidth, showHeight);
        this.showFilter = showFilter;
        this.isHomePage = isHomePage;
        initLayout();
    }

    @Override
    protected void initActions(IFActionBar bar) {
        // the actions go to the bottom bar (afterLayout)
    }

    @Override
    protected void afterLayout(LinearLayout main) {
        bottomBar = new IFBottomBar(getContext(), sessionID);
        super.initActions(bottomBar);
        bottomBar.getAction(IFFilterAction.class).setVisible(showFilter);
        if (isHomePage || IFAppConfig.isOffLine) {
            bottomBar.getAction(IFCollectAction.class).setVisible(false);
        }
        main.addView(bottomBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected View createBody(List<JSONObject> widgetOptions) {
        return IFForm4Pad.layoutAbsolute(this, widgetOptions, showWidth, getGap());
    }

    public IFBottomBar getBottomBar() {
        return bottomBar;
    }

    @Override
    public boolean isOrientationPortrait() {
        return false;
    }
}
