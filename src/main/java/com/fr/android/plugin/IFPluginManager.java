/*
 * Keeps one plugin object per tag in a process-wide map behind synchronized methods; registering
 * null, as IFLocationPlugin.exit does, makes getPlugin answer null.
 */
package com.fr.android.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugins loaded into the viewer, by tag.
 */
public class IFPluginManager {

    private static final Map<String, Object> plugins = new HashMap<String, Object>();

    private IFPluginManager() {
    }

    public static synchronized void register(String tag, Object plugin) {
        // Registering a tag again replaces its earlier plugin.
        plugins.put(tag, plugin);
    }

    public static synchronized Object getPlugin(String tag) {
        return plugins.get(tag);
    }
}
