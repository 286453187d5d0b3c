/*
 * A bar button labelled with the save string. Bus events for target 11 show or hide it, and a
 * press runs the callback given to setCallback.
 */
package com.fr.android.parameter.ui.action;

import android.content.Context;

import com.fr.android.report.R;

/**
 * The save button of a report bar (bus target 11).
 */
public class IFSaveAction extends IFAction {

    public static final int TARGET = 11;

    public IFSaveAction(Context context) {
        super(context);
    }

    @Override
    protected int getLabelId() {
        return R.string.fr_action_save;
    }

    @Override
    public int getTarget() {
        return TARGET;
    }
}
