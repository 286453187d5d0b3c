/*
 * A bar button labelled with the filter string. Bus events for target 9 show or hide it, and a
 * press runs the callback given to setCallback.
 */
package com.fr.android.parameter.ui.action;

import android.content.Context;

import com.fr.android.report.R;

/**
 * The filter button of a report bar (bus target 9).
 */
public class IFFilterAction extends IFAction {

    public static final int TARGET = 9;

    public IFFilterAction(Context context) {
        super(context);
    }

    @Override
    protected int getLabelId() {
        return R.string.fr_action_filter;
    }

    @Override
    public int getTarget() {
        return TARGET;
    }
}
