// Stand-in for the JPush SDK's DownloadService (not served by Maven Central): records the intents it is started with, downloads nothing and stops.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {

    private static final List<Intent> STARTED = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (STARTED) {
            STARTED.add(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
