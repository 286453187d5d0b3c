package com.fr.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.fr.android.stable.IFLogger;

/**
 * The viewer's in-app broadcasts: one action per receiver, and broadcasts kept inside this app.
 */
public class IFBroadCastManager {

    private static final int TARGET_NEEDS_EXPORT_FLAG = 34;

    private IFBroadCastManager() {
    }

    /**
     * Registers through the context's own registerReceiver(receiver, filter), so an activity that
     * overrides it (IFBaseViewActivity) sees and later frees the receiver. Apps targeting API 34
     * or later must state that the receiver is not exported, which only the three-argument call
     * can do.
     */
    public static void register(Context context, String action, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context.getApplicationInfo().targetSdkVersion >= TARGET_NEEDS_EXPORT_FLAG) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Sends the intent under the action, addressed to this app only.
     */
    public static void sendBroadCast(Context context, Intent intent, String action) {
        if (context == null || intent == null) {
            return;
        }
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * A receiver that is not registered (any more) is ignored.
     */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            IFLogger.error("receiver not registered: " + e.getMessage());
        }
    }
}
