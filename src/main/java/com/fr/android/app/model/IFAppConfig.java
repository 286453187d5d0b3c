package com.fr.android.app.model;

/**
 * App-wide mode flags.
 */
public class IFAppConfig {

    /**
     * 离线模式: true while the viewer works from its offline cache instead of a server.
     */
    public static boolean isOffLine = false;

    private IFAppConfig() {
    }

    public static boolean isOfflineUse() {
        return isOffLine;
    }
}
