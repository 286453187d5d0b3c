package com.quarotro.oa.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.InputStream;

/**
 * 拍照结果处理
 */
public class CameraUtils {

    private static final String TAG = "CameraUtils";

    /**
     * Reads the picture behind uri (content:// or file://), scales it down to a JPEG and returns it
     * as Base64 text without line breaks; "" when the picture cannot be read.
     */
    public static String getCameraIpc(Uri uri, Context context) {
        if (uri == null || context == null) {
            return "";
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return "";
            }
            byte[] data = BitmapUtils.readAll(in);
            if (data.length == 0) {
                return "";
            }
            return Base64.encodeToString(BitmapUtils.toJpeg(data, 80), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "getCameraIpc: " + e.toString());
            return "";
        }
    }
}
