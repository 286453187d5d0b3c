package com.fr.android.script;

import java.lang.ref.WeakReference;

/**
 * The form that scripts run from a web page of the viewer act on.
 */
public class IFJSWebUtils {

    private static WeakReference<Object> currentJSForm = new WeakReference<Object>(null);

    private IFJSWebUtils() {
    }

    public static void setCurrentJSForm(Object form) {
        currentJSForm = new WeakReference<Object>(form);
    }

    public static Object getCurrentJSForm() {
        return currentJSForm.get();
    }
}
