package com.fr.android.core.base;

import android.app.Activity;

import java.util.EventObject;

/**
 * A back press on an activity, handed to the BackPressEventListeners of ActivityLifecycleManager.
 */
public class BackPressEvent extends EventObject {

    public BackPressEvent(Activity source) {
        super(source);
    }

    public Activity getActivity() {
        return (Activity) getSource();
    }
}
