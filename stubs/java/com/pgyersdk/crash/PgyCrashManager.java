// Stand-in for the Pgyer crash reporter (not served by Maven Central): records that the app registered, reports nothing.
package com.pgyersdk.crash;

import android.content.Context;

public final class PgyCrashManager {

    private static boolean sRegistered;

    private PgyCrashManager() {
    }

    public static synchronized void register(Context context) {
        sRegistered = true;
    }
}
