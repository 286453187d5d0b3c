/*
 * Picture helpers. saveImageFromUrl downloads a picture into memory and stores it in the shared
 * Pictures collection: first through a MediaStore row on Android 10 and later, otherwise as a
 * plain file that is then scanned into the gallery. compressImage and toJpeg shrink a picture with
 * the same two-pass decode, in which sampleSize picks a power-of-two factor from the bounds alone
 * before any pixels are read. readAll and toJpeg are package-private so other classes here, such
 * as CameraUtils, can use them. Failures are logged and turned into false, the source path or the
 * original bytes rather than thrown.
 */
package com.quarotro.oa.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    /** Longest side of a picture after compression, in pixels. */
    static final int MAX_SIDE = 1280;

    /**
     * 下载图片并保存到相册 (Pictures). Blocks: call it off the main thread.
     *
     * @param title file name without extension
     * @return true when the picture was saved
     */
    public static boolean saveImageFromUrl(Context context, String url, String title) {
        HttpURLConnection connection = null;
        byte[] data;
        String mimeType;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(60 * 1000);
            // Any status other than 200 gives up, logging the code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "saveImageFromUrl: HTTP " + connection.getResponseCode());
                return false;
            }
            mimeType = connection.getContentType();
            data = readAll(connection.getInputStream());
        } catch (IOException e) {
            Log.e(TAG, "saveImageFromUrl: " + e.toString());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (data.length == 0) {
            return false;
        }
        if (mimeType == null || !mimeType.startsWith("image/")) {
            mimeType = url.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        }
        // Drops parameters after the type, e.g. "image/png; charset=binary" becomes "image/png".
        int semicolon = mimeType.indexOf(';');
        if (semicolon > 0) {
            mimeType = mimeType.substring(0, semicolon).trim();
        }
        // Only image/png takes ".png"; every other type takes ".jpg", and the bytes are written
        // exactly as downloaded.
        String fileName = title + ("image/png".equals(mimeType) ? ".png" : ".jpg");

        // Android 10+: a new row of the media store; where it takes none (or before 10), a file in
        // the public Pictures folder, then scanned into the gallery.
        try {
            // A null row, a null stream or an exception here falls through to the file path below;
            // true is returned only after the bytes are written and the stream closed.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.TITLE, title);
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    OutputStream out = context.getContentResolver().openOutputStream(uri);
                    if (out != null) {
                        try {
                            out.write(data);
                        } finally {
                            out.close();
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "saveImageFromUrl media store: " + e.toString());
        }
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // A folder that is missing and cannot be created ends with false.
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            File file = new File(dir, fileName);
            // FileOutputStream truncates a file of the same name, so a repeated title replaces the
            // earlier picture.
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // The scan runs asynchronously with no callback, so true is returned before the
            // gallery has picked the file up.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "saveImageFromUrl file: " + e.toString());
            return false;
        }
    }

    /**
     * 压缩图片: scales the picture at srcPath down to at most MAX_SIDE pixels on its longest side,
     * turns it upright, and writes it to dstPath as JPEG.
     *
     * @param quality JPEG quality 0..100
     * @return dstPath, or srcPath when the picture could not be compressed
     */
    public static String compressImage(String srcPath, String dstPath, int quality) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the width and height into options, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);
            // For example, a 4000x3000 photo gets sample 4 and is decoded at about 1000x750; a
            // 2600-pixel side also gets 4, ending near 650.
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
            // Undecodable input leaves the original path as the result.
            if (bitmap == null) {
                return srcPath;
            }
            // The rewritten JPEG carries no orientation tag from the source, so the pixels
            // themselves are turned upright.
            bitmap = rotate(bitmap, orientation(srcPath));

            File dst = new File(dstPath);
            File parent = dst.getParentFile();
            // A failed mkdirs is not checked here; the FileOutputStream then throws and the catch
            // returns srcPath.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(dst);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
            return dstPath;
        } catch (Exception e) {
            Log.e(TAG, "compressImage: " + e.toString());
            return srcPath;
        }
    }

    /**
     * The picture bytes as a JPEG no larger than MAX_SIDE; the bytes unchanged when they do not
     * decode as a picture.
     */
    static byte[] toJpeg(byte[] data, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // For bytes that are not a picture the bounds stay at -1, sampleSize returns 1, and the
        // second decode yields null.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return data;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] jpeg = out.toByteArray();
        // An empty compression result also falls back to the original bytes. Unlike compressImage,
        // no EXIF rotation is applied here.
        return jpeg.length > 0 ? jpeg : data;
    }

    /**
     * Reads the stream to its end in 8 KB chunks and always closes it, so the caller hands the
     * stream over and must not reuse it.
     */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Doubles the factor until both sides divided by it are at most MAX_SIDE. For example,
     * 3000x2000 gives 1, then 2 (1500 still over), then 4 (750x500). Zero or negative sizes return
     * 1 at once.
     */
    private static int sampleSize(int width, int height) {
        int sample = 1;
        while (width / sample > MAX_SIDE || height / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Maps the EXIF orientation to clockwise degrees. Only the three pure rotations count;
     * mirrored orientations, a missing tag or an unreadable file all give 0.
     */
    private static int orientation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * For 0 degrees the same bitmap is returned. Otherwise a new filtered, rotated copy is made
     * and the source is not recycled.
     */
    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
