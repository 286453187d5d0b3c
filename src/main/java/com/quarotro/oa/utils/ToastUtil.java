/*
 * Shows a toast from any thread. The duration is collapsed to short or long, and the toast is
 * posted to the main looper when the call does not come from it.
 */
package com.quarotro.oa.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastUtil {

    /**
     * @param duration Toast.LENGTH_SHORT / Toast.LENGTH_LONG, or a time in milliseconds (more than
     *                 2000 ms shows the long toast)
     */
    public static void showMessage(final Context context, final String message, int duration) {
        if (context == null) {
            return;
        }
        // For example, 3000 or Toast.LENGTH_LONG gives the long toast, while 2000, 0 or
        // Toast.LENGTH_SHORT gives the short one.
        final int length = (duration == Toast.LENGTH_LONG || duration > 2000) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, length).show();
        } else {
            // A new Handler on the main looper is created for each call from another thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, length).show();
                }
            });
        }
    }
}
