package com.fr.android.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.fr.android.stable.IFLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files the viewer keeps for itself, in folders of the app's cache directory.
 */
public class IFFileDealer {

    /**
     * Folder of the images a viewer screen shows full size (BI image widgets).
     */
    public static final String VIEW_IMAGE_DIR = "view_image";

    private IFFileDealer() {
    }

    /**
     * The file name in folder (of the app's cache directory); the folder is made when missing,
     * the file is not.
     */
    public static File getFile(Context context, String folder, String name) {
        File dir = new File(context.getCacheDir(), folder);
        if (!dir.exists() && !dir.mkdirs()) {
            IFLogger.error("cannot create " + dir);
        }
        return new File(dir, name);
    }

    /**
     * The file an image shown full size is kept in under name; it may not exist yet.
     */
    public static File getViewImage(Context context, String name) {
        return getFile(context, VIEW_IMAGE_DIR, name);
    }

    /**
     * Writes the bitmap as PNG to the file of name; a null bitmap writes nothing.
     */
    public static File createViewImage(Context context, Bitmap bitmap, String name) {
        File file = getViewImage(context, name);
        if (bitmap == null) {
            return file;
        }
        writePng(bitmap, file);
        return file;
    }

    /**
     * Writes the bitmap as PNG to file; false when it cannot be written.
     */
    public static boolean writePng(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            IFLogger.error("cannot write " + file + ": " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    IFLogger.error(e.getMessage());
                }
            }
        }
    }
}
