/*
 * Routes action events by session id. Each session has at most one resolver, which acts on the
 * event, and any number of bars, which update their buttons. publish copies the session's live
 * bars and its resolver under the lock, then calls each bar's onEvent and finally the resolver,
 * all on the calling thread. Registration and removal are synchronized on the single shared
 * instance.
 */
package com.fr.android.parameter.ui.action;

import com.fr.android.ifbase.IFStringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Connects the bars of a report or form screen with its content UI. Each session has one resolver
 * (the content UI, which acts on presses) and the bars showing its actions (which follow state and
 * visibility events). Events are delivered on the calling thread.
 */
public class IFActionEventBus {

    private static final IFActionEventBus INSTANCE = new IFActionEventBus();

    private final Map<String, IFActionEventResolver> resolvers = new HashMap<String, IFActionEventResolver>();
    /**
     * Bars are held weakly, so registering does not keep a bar alive. Cleared references are
     * pruned during publish.
     */
    private final Map<String, List<WeakReference<IFActionBar>>> bars = new HashMap<String, List<WeakReference<IFActionBar>>>();

    private IFActionEventBus() {
    }

    public static IFActionEventBus getInstance() {
        return INSTANCE;
    }

    /**
     * Moves the resolver from oldSessionID (if any) to newSessionID, or registers it there.
     */
    public synchronized void newOrReplaceRegistry(String oldSessionID, String newSessionID, IFActionEventResolver resolver) {
        // A null old id, or one equal to the new id, leaves the existing entries. A different old
        // id drops its resolver and its bars, and the bars are not moved. For example, with old
        // "a" and new "b", the bars of "a" are gone, and only bars registered later under "b"
        // receive its events.
        if (oldSessionID != null && !IFStringUtils.equals(oldSessionID, newSessionID)) {
            resolvers.remove(oldSessionID);
            bars.remove(oldSessionID);
        }
        // With a null resolver or new id, only the removal above happens. Otherwise put replaces
        // any earlier resolver of that session.
        if (newSessionID != null && resolver != null) {
            resolvers.put(newSessionID, resolver);
        }
    }

    public synchronized void removeRegistry(String sessionID) {
        if (sessionID != null) {
            resolvers.remove(sessionID);
            bars.remove(sessionID);
        }
    }

    synchronized void registerBar(String sessionID, IFActionBar bar) {
        if (sessionID == null || bar == null) {
            return;
        }
        List<WeakReference<IFActionBar>> list = bars.get(sessionID);
        if (list == null) {
            list = new ArrayList<WeakReference<IFActionBar>>();
            bars.put(sessionID, list);
        }
        list.add(new WeakReference<IFActionBar>(bar));
    }

    public void publish(String sessionID, int target, int type) {
        publish(sessionID, target, type, null);
    }

    public void publish(String sessionID, int target, int type, Object value) {
        IFActionEvent event = new IFActionEvent(sessionID, target, type, value);
        IFActionEventResolver resolver;
        List<IFActionBar> live = new ArrayList<IFActionBar>();
        // Delivery happens after the lock is released, so handlers run without holding the bus
        // lock. A bar registered during delivery only gets later events. A null session id
        // delivers nothing.
        synchronized (this) {
            resolver = sessionID == null ? null : resolvers.get(sessionID);
            List<WeakReference<IFActionBar>> list = sessionID == null ? null : bars.get(sessionID);
            if (list != null) {
                Iterator<WeakReference<IFActionBar>> it = list.iterator();
                while (it.hasNext()) {
                    IFActionBar bar = it.next().get();
                    if (bar == null) {
                        it.remove();
                    } else {
                        live.add(bar);
                    }
                }
            }
        }
        for (IFActionBar bar : live) {
            bar.onEvent(event);
        }
        if (resolver != null) {
            resolver.resolve(event);
        }
    }
}
