package com.fr.android.bi.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.fr.android.platform.form.IFToolBar;

/**
 * The bottom tool bar of a dashboard on a phone held sideways.
 */
public class IFReportToolbar extends IFToolBar {

    public IFReportToolbar(Context context) {
        super(context);
    }

    public IFReportToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
