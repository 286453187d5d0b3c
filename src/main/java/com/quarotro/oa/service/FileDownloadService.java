/*
 * Handles each request on the IntentService worker thread. It checks both extras, keeps the file
 * name inside the download folder, then resolves and downloads the URL with Downloader. It always
 * ends with exactly one result broadcast, and any error, including an exception, produces the "0"
 * result.
 */
package com.quarotro.oa.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quarotro.oa.common.Utility;
import com.quarotro.oa.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * 附件下载: fetches the extra "apkUrl" into Constants.DOWNLOAD_DIR/&lt;extra "fileName"&gt;, then
 * broadcasts "GB001" with the extra "data": "1" when the file was saved, "0" otherwise. The login
 * session (sid) goes along when the file is on the platform's own server.
 */
public class FileDownloadService extends IntentService {

    private static final String TAG = "FileDownloadService";
    public static final String ACTION_RESULT = "GB001";

    public FileDownloadService() {
        super("FileDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileUrl = intent == null ? null : intent.getStringExtra("apkUrl");
        String fileName = intent == null ? null : intent.getStringExtra("fileName");
        boolean ok = false;
        // A missing or empty URL or file name skips the download and reports failure.
        if (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(fileName)) {
            try {
                File dir = new File(Constants.DOWNLOAD_DIR);
                File target = new File(dir, fileName);
                // A name such as ../a.pdf resolves outside the folder and is refused.
                if (!isInsideDir(dir, target)) {
                    Log.e(TAG, "rejected file name: " + fileName);
                } else {
                    URL url = Downloader.resolve(fileUrl.trim());
                    ok = Downloader.download(url, target, sessionCookie(url), null);
                }
            } catch (Exception e) {
                Log.e(TAG, "onHandleIntent: " + e.toString());
            }
        }
        Intent result = new Intent(ACTION_RESULT);
        // Only receivers in this app's package get the result.
        result.setPackage(getPackageName());
        result.putExtra("data", ok ? "1" : "0");
        sendBroadcast(result);
    }

    private String sessionCookie(URL url) {
        try {
            URL server = new URL(Constants.SERVER_URL);
            // The session cookie goes only to the platform's own host and port. getPort is -1 when
            // no port is written, so both addresses must state the port the same way.
            if (!server.getHost().equalsIgnoreCase(url.getHost()) || server.getPort() != url.getPort()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        String sid = Utility.getSharedPreferences(this, "sid");
        return TextUtils.isEmpty(sid) ? null : "sid=" + sid;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // Canonical paths resolve .. and links. Adding the separator stops a sibling folder
            // whose name merely starts with the folder's name from matching.
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
