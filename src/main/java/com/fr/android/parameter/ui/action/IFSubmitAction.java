/*
 * A bar button labelled with the submit string. Bus events for target 12 show or hide it, and a
 * press runs the callback given to setCallback.
 */
package com.fr.android.parameter.ui.action;

import android.content.Context;

import com.fr.android.report.R;

/**
 * The submit button of a report bar (bus target 12).
 */
public class IFSubmitAction extends IFAction {

    public static final int TARGET = 12;

    public IFSubmitAction(Context context) {
        super(context);
    }

    @Override
    protected int getLabelId() {
        return R.string.fr_action_submit;
    }

    @Override
    public int getTarget() {
        return TARGET;
    }
}
