package com.fr.android.plugin;

/**
 * The location plugin of report scripts. exit() stops it (e.g. when the location permission is
 * refused) and takes it out of the plugin manager.
 */
public class IFLocationPlugin {

    public static final String TAG = "location";

    private boolean running = true;

    public void exit() {
        running = false;
        IFPluginManager.register(TAG, null);
    }
}
