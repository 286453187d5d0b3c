/*
 * Runs script callbacks later on the main thread: schedule gives each timer a fresh id, keeps its
 * Runnable in timers, lists the id under the current session in sessionTimers, then posts it to a
 * main-looper Handler. A run goes ahead only if its id is still in timers, so clear and
 * releaseSessionTimers stop a timer by removing it there and unposting it. Intervals repost
 * themselves after each run.
 */
package com.fr.android.script;

import android.os.Handler;
import android.os.Looper;

import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.stable.IFLogger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * setTimeout / setInterval of report scripts (see assets/before.js): the function runs on the main
 * thread in its scope; every timer belongs to the session current when it was set and goes with it.
 */
public class IFJSTimer {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<Integer, Runnable> timers = new HashMap<Integer, Runnable>();
    private static final Map<String, List<Integer>> sessionTimers = new HashMap<String, List<Integer>>();
    private static int nextId = 1;

    private IFJSTimer() {
    }

    public static int setTimeout(Function fn, Scriptable scope, long delay) {
        return schedule(fn, scope, delay, false);
    }

    public static int setInterval(Function fn, Scriptable scope, long delay) {
        return schedule(fn, scope, delay, true);
    }

    private static synchronized int schedule(final Function fn, final Scriptable scope, final long delay, final boolean repeat) {
        final int id = nextId++;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // This is the same lock as the static synchronized methods. A timeout drops its id
                // before running, so a later clear is a no-op; an interval keeps its id so it can
                // still be cleared.
                synchronized (IFJSTimer.class) {
                    if (!timers.containsKey(id)) {
                        return;
                    }
                    if (!repeat) {
                        timers.remove(id);
                    }
                }
                // Each run enters a Rhino Context on the main thread and exits it in finally; a
                // failing script is only logged, and an interval keeps going.
                Context cx = Context.enter();
                try {
                    fn.call(cx, scope, scope, new Object[0]);
                } catch (Exception e) {
                    IFLogger.error("timer script error: " + e.getMessage());
                } finally {
                    Context.exit();
                }
                if (repeat) {
                    // Reposted after the run ends, at least 1 ms later; if clear ran during the
                    // call, the repost still happens but the next run stops at the id check.
                    MAIN.postDelayed(this, Math.max(delay, 1));
                }
            }
        };
        timers.put(id, task);
        String session = IFContextManager.getCurrentSessionid();
        List<Integer> ids = sessionTimers.get(session);
        if (ids == null) {
            ids = new ArrayList<Integer>();
            sessionTimers.put(session, ids);
        }
        ids.add(id);
        MAIN.postDelayed(task, Math.max(delay, 0));
        return id;
    }

    public static synchronized void clear(int id) {
        Runnable task = timers.remove(id);
        if (task != null) {
            MAIN.removeCallbacks(task);
        }
    }

    public static synchronized void releaseSessionTimers(String sessionID) {
        List<Integer> ids = sessionTimers.remove(sessionID == null ? "" : sessionID);
        if (ids != null) {
            for (Integer id : ids) {
                clear(id);
            }
        }
    }
}
