/*
 * Downloads one URL into a file on the calling thread. resolve() turns an address into a URL,
 * using the platform address as the base for relative ones. download() streams the response into a
 * sibling .part file, checks its length, then moves it into place. Progress goes to an optional
 * listener. Failures return false with a log line, and once streaming has begun they also delete
 * the .part file.
 */
package com.quarotro.oa.service;

import android.util.Log;

import com.quarotro.oa.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking file download shared by the download services.
 */
final class Downloader {

    private static final String TAG = "Downloader";

    interface ProgressListener {
        /** @param percent 0..100, called each time it changes */
        void onProgress(int percent);
    }

    private Downloader() {
    }

    /** An address without a scheme is taken relative to the platform address. */
    static URL resolve(String address) throws IOException {
        if (address.startsWith("http://") || address.startsWith("https://")) {
            return new URL(address);
        }
        // Other addresses follow java.net.URL's relative rules, so one starting with / replaces
        // the whole path of the platform address.
        return new URL(new URL(Constants.SERVER_URL), address);
    }

    /**
     * Fetches url into target (through a temporary file, so a broken download leaves no target).
     *
     * @param cookie value of a Cookie header, or null
     * @return true when the whole file was saved
     */
    static boolean download(URL url, File target, String cookie, ProgressListener listener) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.e(TAG, "cannot create " + parent);
            return false;
        }
        // The response is written beside the target first; for example, report.pdf is streamed
        // into report.pdf.part.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(180 * 1000);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            // Any final status other than 200 is a failure, and no file has been written at that
            // point.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + ": HTTP " + code);
                return false;
            }
            // getContentLength gives -1 when the length is unknown, and then no progress is
            // reported and no length check is made.
            long total = connection.getContentLength();
            long done = 0;
            int lastPercent = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null && total > 0) {
                        // Long arithmetic avoids overflow on large files. The value is capped at
                        // 99 until the rename; for example, 505 of 1000 bytes gives 50.
                        int percent = (int) Math.min(99, done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            listener.onProgress(percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A body shorter or longer than the declared length is thrown away.
            if (total > 0 && done != total) {
                Log.e(TAG, url + ": got " + done + " of " + total + " bytes");
                part.delete();
                return false;
            }
            // An existing target is removed first, because renameTo may fail when the destination
            // already exists.
            if (target.exists() && !target.delete()) {
                part.delete();
                return false;
            }
            if (!part.renameTo(target)) {
                part.delete();
                return false;
            }
            if (listener != null) {
                listener.onProgress(100);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, url + ": " + e.toString());
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
