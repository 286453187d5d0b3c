package com.fr.android.ifbase;

/**
 * Told when a parameter widget's value, enabled state or visibility changes, so its view can follow.
 */
public interface IFParaStateChangeListener {

    void onValueChange();

    void onEnableChange();

    void onVisibleChange(boolean visible);
}
