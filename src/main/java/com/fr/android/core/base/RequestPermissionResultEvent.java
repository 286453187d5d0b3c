/*
 * Carries the arguments of an activity's permission result, with the activity as the event source,
 * so that listeners of ActivityLifecycleManager can read them. The arrays are kept as passed,
 * without copying.
 */
package com.fr.android.core.base;

import android.app.Activity;

import java.util.EventObject;

/**
 * The result of a runtime permission request, as the activity received it.
 */
public class RequestPermissionResultEvent extends EventObject {

    private final int requestCode;
    private final String[] permissions;
    private final int[] grantResults;

    public RequestPermissionResultEvent(Activity source, int requestCode, String[] permissions, int[] grantResults) {
        super(source);
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public Activity getActivity() {
        // The cast holds because the constructor takes only an Activity as the source.
        return (Activity) getSource();
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getGrantResults() {
        return grantResults;
    }
}
