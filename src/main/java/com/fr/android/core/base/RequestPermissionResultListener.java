package com.fr.android.core.base;

import java.util.EventListener;

public interface RequestPermissionResultListener extends EventListener {

    /**
     * @return true when the result is consumed; older listeners are then skipped
     */
    boolean onRequestPermissionsResult(RequestPermissionResultEvent event);
}
