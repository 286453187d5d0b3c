package com.fr.android.bi.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.fr.android.base.IFBaseWebLoadDataView;
import com.fr.android.bi.utils.IFBIVersionHelper;
import com.fr.android.core.server.VersionCodes;

/**
 * The web view a BI chart is drawn in by the chart page (assets/fr_bi_chart.html). Servers older
 * than BI 4.0.2 send chart data in the old layout; the page then also needs the widget JSON to
 * read it (isNeedCompat). loadBack hands scripts to loadUrl, which IFBaseWebLoadDataView runs
 * with evaluateJavascript. While the page says it is being dragged, the views around it get no
 * touches.
 */
public class IFChartWebView4BI extends IFBaseWebLoadDataView {

    private boolean preventParentTouch;

    public IFChartWebView4BI(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    public boolean isNeedCompat() {
        return IFBIVersionHelper.isLowerThan(VersionCodes.BI.V4_0_2);
    }

    /**
     * Runs a script ("javascript:...") in the page on the main thread.
     */
    public void loadBack(final String script) {
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(script);
            }
        });
    }

    public void setPreventParentTouch(boolean prevent) {
        this.preventParentTouch = prevent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            getParent().requestDisallowInterceptTouchEvent(preventParentTouch);
        } else {
            preventParentTouch = false;
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.onTouchEvent(event);
    }
}
