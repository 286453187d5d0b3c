package com.fr.android.stable;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;

import com.fr.android.core.utils.AppManager;
import com.fr.android.ifbase.IFContextHelper;

/**
 * Device facts: pad or phone, orientation, screen size and the heights of the bars.
 */
public class IFDeviceUtils {

    /**
     * A device whose smallest width is at least 600dp counts as a pad.
     */
    private static final int PAD_SMALLEST_WIDTH_DP = 600;
    private static final int DEFAULT_ACTION_BAR_DP = 48;
    private static final int DEFAULT_STATUS_BAR_DP = 24;

    private IFDeviceUtils() {
    }

    private static Context getContext() {
        Context context = IFContextHelper.getDeviceContext();
        return context != null ? context : AppManager.getInstance().getApplicationContext();
    }

    /**
     * False while no context is known.
     */
    public static boolean isPad() {
        return isPad(getContext());
    }

    public static boolean isPad(Context context) {
        return context != null
                && context.getResources().getConfiguration().smallestScreenWidthDp >= PAD_SMALLEST_WIDTH_DP;
    }

    public static boolean isPhone() {
        return !isPad();
    }

    public static boolean isLandScape(Context context) {
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Configuration.ORIENTATION_* of the known context, ORIENTATION_UNDEFINED without one.
     */
    public static int getCurrentOrientation() {
        Context context = getContext();
        return context == null ? Configuration.ORIENTATION_UNDEFINED
                : context.getResources().getConfiguration().orientation;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDimensionPx(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * The theme's actionBarSize, or 48dp when the theme has none.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return IFHelper.dip2px(context, DEFAULT_ACTION_BAR_DP);
    }

    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : IFHelper.dip2px(context, DEFAULT_STATUS_BAR_DP);
    }

    /**
     * Height left to a form: the screen less the status bar and the top action bar.
     */
    public static int getFormShowHeight(Context context) {
        return getScreenHeight(context) - getStatusBarHeight(context) - getActionBarHeight(context);
    }

    /**
     * Height left between the top bar and a bottom tool bar of the same height.
     */
    public static int getActiveShowHeight(Context context) {
        return getFormShowHeight(context) - getActionBarHeight(context);
    }
}
