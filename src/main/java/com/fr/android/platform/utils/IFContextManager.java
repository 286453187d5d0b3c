package com.fr.android.platform.utils;

import android.app.Activity;
import android.content.Context;

import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFStringUtils;

import org.mozilla.javascript.Scriptable;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state of the viewer: the screen it works in, the current session, the script
 * context of the content shown, the refresh and parameter-panel flags, and the stack of screens
 * opened by drilling (hyperlinks).
 */
public class IFContextManager {

    private static final String SERVER_PATH = "/ReportServer";

    /**
     * Session of the BI dashboard shown now.
     */
    public static String bisessionID = "";

    private static String currentSessionid = "";
    private static boolean doingRefresh = false;
    private static boolean inParaUI = false;
    private static boolean noShowCollectButton = false;
    private static org.mozilla.javascript.Context jsCx;
    private static Scriptable scope;
    private static final List<Activity> drilledActivities = new ArrayList<Activity>();

    private IFContextManager() {
    }

    public static void registerDeviceContext(Context context) {
        IFContextHelper.setDeviceContext(context);
    }

    public static Context getDeviceContext() {
        return IFContextHelper.getDeviceContext();
    }

    public static String getCurrentSessionid() {
        return currentSessionid;
    }

    public static void setCurrentSessionid(String sessionid) {
        currentSessionid = sessionid;
    }

    /**
     * True from the start of a pull-to-refresh until the content reports its outcome.
     */
    public static boolean isDoingRefresh() {
        return doingRefresh;
    }

    public static void setDoingRefresh(boolean refresh) {
        doingRefresh = refresh;
    }

    public static void setInParaUI(boolean inPara) {
        inParaUI = inPara;
    }

    public static boolean isNoShowCollectButton() {
        return noShowCollectButton;
    }

    /**
     * The Rhino context and scope of the content view built last.
     */
    public static void setJsCx(org.mozilla.javascript.Context cx, Scriptable parentScope) {
        jsCx = cx;
        scope = parentScope;
    }

    public static org.mozilla.javascript.Context getJsCx() {
        return jsCx;
    }

    public static Scriptable getScope() {
        return scope;
    }

    /**
     * An activity is kept once, in the order it was opened.
     */
    public static void addDrilledActivity(Activity activity) {
        if (activity != null && !drilledActivities.contains(activity)) {
            drilledActivities.add(activity);
        }
    }

    public static void removeDrilledActivity(Activity activity) {
        drilledActivities.remove(activity);
    }

    /**
     * The server part of a report URL: everything up to and including "/ReportServer", or without
     * that the URL less its query and fragment. "http://h:8075/WebReport/ReportServer?reportlet=a.cpt"
     * gives "http://h:8075/WebReport/ReportServer". null and "" give "".
     */
    public static String getServerFromString(String url) {
        if (IFStringUtils.isEmpty(url)) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        String path = url.substring(0, end);
        int server = path.indexOf(SERVER_PATH);
        if (server >= 0) {
            return path.substring(0, server + SERVER_PATH.length());
        }
        return path;
    }
}
