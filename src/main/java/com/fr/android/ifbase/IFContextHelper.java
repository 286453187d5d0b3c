package com.fr.android.ifbase;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Holds the device context: the screen (activity) the viewer works in now. It is held weakly, so
 * a finished activity can be collected.
 */
public class IFContextHelper {

    private static WeakReference<Context> deviceContext = new WeakReference<Context>(null);

    private IFContextHelper() {
    }

    public static void setDeviceContext(Context context) {
        deviceContext = new WeakReference<Context>(context);
    }

    /**
     * null until a context is registered, or once it has been collected.
     */
    public static Context getDeviceContext() {
        return deviceContext.get();
    }

    /**
     * True for an activity that is neither finishing nor destroyed; false for any other context.
     */
    public static boolean isActivityRunning(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
