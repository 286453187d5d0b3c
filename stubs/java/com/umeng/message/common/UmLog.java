// Stand-in for Umeng push's UmLog (not served by Maven Central): writes to android.util.Log.
package com.umeng.message.common;

import android.util.Log;

public final class UmLog {

    private UmLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
