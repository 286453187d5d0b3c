package com.fr.android.stable;

import android.content.Context;

/**
 * dp and px conversions with the context's display density, rounded to the nearest pixel.
 */
public class IFHelper {

    private IFHelper() {
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dpValue * scale);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(pxValue / scale);
    }
}
