package com.fr.android.utils;

/**
 * A part of the viewer whose use is counted under a feature name (see IFMonitor).
 */
public interface IFFeatureObserver {

    String featureName();
}
