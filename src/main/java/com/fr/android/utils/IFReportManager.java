/*
 * Tracks the open report and form activities in a static list, in the order they were added, and
 * ignores null and duplicates.
 */
package com.fr.android.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The report and form screens now open, oldest first.
 */
public class IFReportManager {

    private static final List<Activity> reports = new ArrayList<Activity>();

    private IFReportManager() {
    }

    public static synchronized void addReport(Activity activity) {
        // An activity already listed keeps its first place.
        if (activity != null && !reports.contains(activity)) {
            reports.add(activity);
        }
    }

    public static synchronized void removeReport(Activity activity) {
        reports.remove(activity);
    }
}
