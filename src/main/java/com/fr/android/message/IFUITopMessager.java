/*
 * Builds a padded, centred TextView on a white background and shows it as a custom-view Toast for
 * the short duration, pinned to the top edge and stretched across the width.
 */
package com.fr.android.message;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.fr.android.stable.IFHelper;

/**
 * A short message across the top of the screen, in the given text colour on white.
 */
public class IFUITopMessager {

    private static final int PADDING_DP = 10;

    private IFUITopMessager() {
    }

    public static void topInfo(Context context, String message, int textColor) {
        // A null context shows nothing.
        if (context == null) {
            return;
        }
        int padding = IFHelper.dip2px(context, PADDING_DP);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(textColor);
        view.setBackgroundColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // FILL_HORIZONTAL stretches the view to the full width, and the zero offsets keep it flush
        // with the top.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
    }
}
