// Stand-in for Umeng analytics' MobclickAgent (the served umsdk common 9.3.8 has no openActivityDurationTrack): records each call in memory, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {

    private static final List<String> RECORDED = new ArrayList<>();

    private MobclickAgent() {
    }

    public static void openActivityDurationTrack(boolean track) {
        record("openActivityDurationTrack " + track);
    }

    public static void onPageStart(String pageName) {
        record("onPageStart " + pageName);
    }

    public static void onPageEnd(String pageName) {
        record("onPageEnd " + pageName);
    }

    /**
     * Only the context's class name is used, giving a line such as "onResume MainActivity";
     * Umeng's real agent reports the session instead.
     */
    public static void onResume(Context context) {
        record("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        record("onEvent " + eventId + " " + attributes);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        record("onEventValue " + eventId + " " + attributes + " " + value);
    }

    private static void record(String line) {
        synchronized (RECORDED) {
            RECORDED.add(line);
        }
    }
}
