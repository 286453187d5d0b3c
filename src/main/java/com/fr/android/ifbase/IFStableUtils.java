package com.fr.android.ifbase;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading of bundled files.
 */
public class IFStableUtils {

    private IFStableUtils() {
    }

    /**
     * The text (UTF-8) of the asset file name; "" when it cannot be read.
     */
    public static String readFromAsserts(Context context, String name) throws IOException {
        if (context == null) {
            return "";
        }
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
