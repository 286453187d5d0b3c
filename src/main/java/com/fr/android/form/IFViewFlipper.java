package com.fr.android.form;

import android.content.Context;
import android.widget.ViewFlipper;

/**
 * The flipper that holds a phone screen's pages (parameter page, report or form page). A failing
 * stop of the flip animation when the view leaves the window is ignored.
 */
public class IFViewFlipper extends ViewFlipper {

    public IFViewFlipper(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            stopFlipping();
        }
    }
}
