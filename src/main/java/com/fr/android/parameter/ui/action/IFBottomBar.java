package com.fr.android.parameter.ui.action;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.fr.android.stable.IFHelper;

/**
 * The tool bar at the bottom of a phone report screen; its actions share the width. Hidden until
 * the report shows it.
 */
public class IFBottomBar extends IFActionBar {

    public IFBottomBar(Context context, String sessionID) {
        super(context, sessionID);
        setBackgroundColor(Color.WHITE);
        actionContainer = new LinearLayout(context);
        actionContainer.setOrientation(HORIZONTAL);
        actionContainer.setGravity(Gravity.CENTER);
        addView(actionContainer, new LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 44)));
        setVisibility(GONE);
    }

    @Override
    public <T extends IFAction> T addAction(Class<T> cls) {
        T action = super.addAction(cls);
        action.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return action;
    }
}
