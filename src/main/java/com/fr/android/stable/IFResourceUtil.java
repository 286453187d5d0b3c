package com.fr.android.stable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.fr.android.core.utils.AppManager;
import com.fr.android.ifbase.IFContextHelper;

/**
 * Looks resources up by id without a Context of the caller's: it uses the application context
 * that AppManager.init recorded, or else the registered device context.
 */
public class IFResourceUtil {

    private IFResourceUtil() {
    }

    private static Context getContext() {
        Context context = AppManager.getInstance().getApplicationContext();
        return context != null ? context : IFContextHelper.getDeviceContext();
    }

    /**
     * "" when there is no context yet or the id is unknown.
     */
    public static String getStringById(int id) {
        return getStringById(id, "");
    }

    public static String getStringById(int id, String defaultValue) {
        Context context = getContext();
        if (context == null) {
            return defaultValue;
        }
        try {
            return context.getString(id);
        } catch (Resources.NotFoundException e) {
            IFLogger.error("string not found: " + id);
            return defaultValue;
        }
    }

    /**
     * null when there is no context yet or the id is unknown.
     */
    public static Drawable getDrawableById(int id) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        try {
            return ContextCompat.getDrawable(context, id);
        } catch (Resources.NotFoundException e) {
            IFLogger.error("drawable not found: " + id);
            return null;
        }
    }

    /**
     * 0 (transparent) when there is no context yet or the id is unknown.
     */
    public static int getColor(int id) {
        Context context = getContext();
        if (context == null) {
            return 0;
        }
        try {
            return ContextCompat.getColor(context, id);
        } catch (Resources.NotFoundException e) {
            IFLogger.error("color not found: " + id);
            return 0;
        }
    }
}
