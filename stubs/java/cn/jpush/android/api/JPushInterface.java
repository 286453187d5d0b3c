// Stand-in for the JPush SDK (not served by Maven Central): records init, debug mode and the alias, does no networking.
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

    /** Key of the message's extra JSON in a JPush notification's bundle. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** Key of a custom message's text. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** The user opened a notification (extras: EXTRA_EXTRA). */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** A custom message arrived (extras: EXTRA_MESSAGE, EXTRA_EXTRA). */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

    private static boolean sInited;
    private static boolean sDebugMode;
    private static String sAlias;
    private static int sLastSequence;

    private JPushInterface() {
    }

    public static synchronized void init(Context context) {
        sInited = true;
    }

    public static synchronized void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static synchronized void setAlias(Context context, int sequence, String alias) {
        sAlias = alias;
        sLastSequence = sequence;
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        sAlias = null;
        sLastSequence = sequence;
    }

    public static synchronized String getAlias() {
        return sAlias;
    }

    public static synchronized boolean isInited() {
        return sInited;
    }

    public static synchronized boolean isDebugMode() {
        return sDebugMode;
    }
}
