/*
 * Runs on the IntentService worker thread and reads a count from the intent. It either clears the
 * badge or posts one low-importance notification that carries the count and hands it to
 * ShortcutBadger. The fixed notification id means each new count replaces the previous
 * notification.
 */
package com.quarotro.oa.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.quarotro.oa.R;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 桌面角标 (Xiaomi): MIUI shows the count of a posted notification, so the count of the extra
 * "badgeCount" goes onto a notification; 0 removes it.
 */
public class BadgeIntentService extends IntentService {

    private static final String CHANNEL_ID = "badge";
    private static final int NOTIFICATION_ID = 101010;

    public BadgeIntentService() {
        super("BadgeIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int badgeCount = intent.getIntExtra("badgeCount", 0);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // A zero, negative or missing count cancels the notification and removes the launcher
        // count.
        if (badgeCount <= 0) {
            manager.cancel(NOTIFICATION_ID);
            ShortcutBadger.removeCount(getApplicationContext());
            return;
        }
        // From API 26 a notification needs its channel to exist, so the channel is created before
        // the notification is built.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "未读消息", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("您有" + badgeCount + "条未读消息")
                .setTicker("您有" + badgeCount + "条未读消息")
                .setSmallIcon(R.drawable.icon)
                .setAutoCancel(true)
                .setNumber(badgeCount)
                .build();
        // The badge is applied to the notification before it is posted, so the notification
        // already carries the count when shown.
        ShortcutBadger.applyNotification(getApplicationContext(), notification, badgeCount);
        manager.notify(NOTIFICATION_ID, notification);
    }
}
