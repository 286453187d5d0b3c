package com.fr.android.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.fr.android.stable.IFLogger;

/**
 * Images that the report options carry as Base64 text.
 */
public class IFImageTools {

    private IFImageTools() {
    }

    /**
     * Decodes a Base64 image, with or without a "data:image/...;base64," prefix. null for an
     * empty string or data that is no image.
     */
    public static Bitmap createBitmapWithString(String data) {
        if (data == null || data.length() == 0) {
            return null;
        }
        int comma = data.indexOf(',');
        if (data.startsWith("data:") && comma > 0) {
            data = data.substring(comma + 1);
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            IFLogger.error("bad image data");
            return null;
        }
    }
}
