// Stand-in for the JPush SDK's receiving side (not served by Maven Central): hands a push that reaches the app on as the app expects; nothing arrives by itself.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

/**
 * Registered in the manifest for the JPushInterface actions. An opened notification starts the
 * app's launcher activity with the push's extras as the Bundle extra "bundle"; a custom message
 * becomes the local broadcast {@link #MESSAGE_RECEIVED_ACTION} with the extras "message" and
 * "extras" (the extra JSON).
 */
public class PushReceiver extends BroadcastReceiver {

    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch == null) {
                return;
            }
            launch.putExtra("bundle", extras);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(launch);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Intent message = new Intent(MESSAGE_RECEIVED_ACTION);
            message.putExtra("message", extras.getString(JPushInterface.EXTRA_MESSAGE));
            message.putExtra("extras", extras.getString(JPushInterface.EXTRA_EXTRA));
            LocalBroadcastManager.getInstance(context).sendBroadcast(message);
        }
    }
}
