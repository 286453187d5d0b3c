// Stand-in for KLog (not served by Maven Central): writes to android.util.Log, tagged with the calling class.
package com.socks.library;

import android.util.Log;

public final class KLog {

    private KLog() {
    }

    public static void e(Object msg) {
        Log.e(callerTag(), String.valueOf(msg));
    }

    private static String callerTag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 2) {
            String name = stack[2].getClassName();
            return name.substring(name.lastIndexOf('.') + 1);
        }
        return "KLog";
    }
}
