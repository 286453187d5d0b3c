package com.fr.android.platform.utils;

import com.fr.android.stable.IFLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Timing of how long screens take to open (logged).
 */
public class IFTestHelper {

    private static final Map<String, Long> starts = new HashMap<String, Long>();

    private IFTestHelper() {
    }

    public static synchronized void startTotal(String name) {
        starts.put(name == null ? "" : name, System.currentTimeMillis());
    }
}
