package com.fr.android.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records, in this process only, which features the viewer used; nothing is sent anywhere.
 */
public class IFMonitor {

    private static final IFMonitor INSTANCE = new IFMonitor();

    private final List<IFFeature> features = new ArrayList<IFFeature>();

    private IFMonitor() {
    }

    public static IFMonitor getInstance() {
        return INSTANCE;
    }

    public void addMonitor(String type, String name) {
        addMonitorNode(IFFeature.createFeature(type, name));
    }

    public synchronized void addMonitorNode(IFFeature feature) {
        if (feature != null) {
            features.add(feature);
        }
    }
}
