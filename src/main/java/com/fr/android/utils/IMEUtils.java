/*
 * Hides the soft keyboard for a view's window. A null context, a null view or a missing input
 * method service does nothing.
 */
package com.fr.android.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard.
 */
public class IMEUtils {

    private IMEUtils() {
    }

    /**
     * Closes the keyboard opened for the view's window.
     */
    public static void hide(Context context, View view) {
        // Both are needed: the context supplies the input method service and the view supplies its
        // window token.
        if (context == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
