package com.fr.android.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull-down refresh container of a report page.
 */
public class IFSwipeRefreshLayout extends SwipeRefreshLayout {

    public IFSwipeRefreshLayout(Context context) {
        super(context);
    }
}
