package com.fr.android.core.base;

import java.util.EventListener;

public interface BackPressEventListener extends EventListener {

    /**
     * @return true when the press is consumed; older listeners and the activity then skip it
     */
    boolean onBackPressed(BackPressEvent event);
}
