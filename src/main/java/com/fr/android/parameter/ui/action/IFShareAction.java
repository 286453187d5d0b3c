/*
 * A bar button labelled with the share string. Bus events for target 10 show or hide it, and a
 * press runs the callback given to setCallback.
 */
package com.fr.android.parameter.ui.action;

import android.content.Context;

import com.fr.android.report.R;

/**
 * The share button of a report bar (bus target 10).
 */
public class IFShareAction extends IFAction {

    public static final int TARGET = 10;

    public IFShareAction(Context context) {
        super(context);
    }

    @Override
    protected int getLabelId() {
        return R.string.fr_action_share;
    }

    @Override
    public int getTarget() {
        return TARGET;
    }
}
