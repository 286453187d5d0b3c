/*
 * Downloads an update APK in the background and hands it to the system installer. onHandleIntent
 * runs on the IntentService worker thread. It reads the "apkUrl" extra and downloads through
 * Downloader into update.apk under the app's external Download folder, broadcasting each percent
 * to this package only, then calls install. Missing storage, a failed download and an install
 * error all end in showFailure, which posts a toast to the main thread.
 */
package com.quarotro.oa.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/**
 * 下载新版本: fetches the APK of the extra "apkUrl" into the app's external files (Download),
 * broadcasts "updateProgress" with the int extra "progress" (0..100) as it goes, then opens the
 * installer for it.
 */
public class UpdateService extends IntentService {

    private static final String TAG = "UpdateService";
    public static final String ACTION_PROGRESS = "updateProgress";
    public static final String EXTRA_PROGRESS = "progress";

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an empty "apkUrl" ends the work silently, with no toast.
        String apkUrl = intent == null ? null : intent.getStringExtra("apkUrl");
        if (TextUtils.isEmpty(apkUrl)) {
            return;
        }
        // Null when the external storage is not available, which counts as a failure.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            showFailure();
            return;
        }
        // The same file name on every run.
        File apk = new File(dir, "update.apk");
        boolean ok;
        try {
            ok = Downloader.download(Downloader.resolve(apkUrl.trim()), apk, null, new Downloader.ProgressListener() {
                @Override
                public void onProgress(int percent) {
                    Intent progress = new Intent(ACTION_PROGRESS);
                    // Setting the package limits the progress broadcast to receivers in this app.
                    progress.setPackage(getPackageName());
                    progress.putExtra(EXTRA_PROGRESS, percent);
                    sendBroadcast(progress);
                }
            });
        } catch (Exception e) {
            // Any exception from the download is handled like a false result, so it also ends in
            // the failure toast.
            Log.e(TAG, "onHandleIntent: " + e.toString());
            ok = false;
        }
        if (!ok) {
            showFailure();
            return;
        }
        install(apk);
    }

    private void install(File apk) {
        try {
            Intent install = new Intent(Intent.ACTION_VIEW);
            // Needed because the activity is started from a service context rather than from an
            // activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", apk);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(install);
        } catch (Exception e) {
            Log.e(TAG, "install: " + e.toString());
            showFailure();
        }
    }

    private void showFailure() {
        // The worker thread has no looper of its own, so the toast is posted to the main looper.
        // The application context is used because the IntentService stops itself once the intent
        // is handled.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "更新包下载失败,请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
