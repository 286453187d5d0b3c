/*
 * One process-wide registry that passes back-press and permission-result events to listeners
 * registered elsewhere. Listeners share one list kept in registration order. Each publish method
 * walks the list from newest to oldest, skips listeners of the other interface, and stops at the
 * first listener that reports the event handled.
 */
package com.fr.android.core.utils;

import com.fr.android.core.base.BackPressEvent;
import com.fr.android.core.base.BackPressEventListener;
import com.fr.android.core.base.RequestPermissionResultEvent;
import com.fr.android.core.base.RequestPermissionResultListener;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class ActivityLifecycleManager {
    
    private static class ActivityLifecycleManagerHolder {
        private static ActivityLifecycleManager instance = new ActivityLifecycleManager();
    }
    
    private List<EventListener> eventListeners = new ArrayList<>();

    private ActivityLifecycleManager(){}

    public static ActivityLifecycleManager getInstance() {
        return ActivityLifecycleManagerHolder.instance;
    }

    /**
     * Returns true as soon as a BackPressEventListener returns true. It returns false when none
     * does or the list is empty.
     */
    public boolean publishEvent(BackPressEvent event) {
        // Walking backwards gives the most recently added listener the first chance to consume the
        // event.
        for (int i = eventListeners.size() - 1; i >= 0; i--) {
            EventListener listener = eventListeners.get(i);
            if (listener instanceof BackPressEventListener) {
                BackPressEventListener backPressEventListener = (BackPressEventListener) listener;
                if (backPressEventListener.onBackPressed(event)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same newest-first order and stop rule, but the caller is not told whether any
     * listener handled the event.
     */
    public void publishEvent(RequestPermissionResultEvent event) {
        for (int i = eventListeners.size() - 1; i >= 0; i--) {
            EventListener listener = eventListeners.get(i);
            if (listener instanceof RequestPermissionResultListener) {
                RequestPermissionResultListener permissionResultListener = (RequestPermissionResultListener) listener;
                if (permissionResultListener.onRequestPermissionsResult(event)) {
                    return;
                }
            }
        }
    }

    /**
     * Nothing prevents adding the same listener twice, in which case it may be called twice per
     * event. removeListener then drops only the first occurrence.
     */
    public void addListener(EventListener listener) {
        eventListeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        eventListeners.remove(listener);
    }
    
}
