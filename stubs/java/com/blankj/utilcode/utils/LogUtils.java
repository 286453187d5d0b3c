// Stand-in for blankj utilcode's LogUtils (not served by Maven Central): debug lines to android.util.Log.
package com.blankj.utilcode.utils;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void d(Object msg) {
        Log.d("LogUtils", String.valueOf(msg));
    }
}
