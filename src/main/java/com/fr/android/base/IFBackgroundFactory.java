package com.fr.android.base;

import android.graphics.Bitmap;

import com.fr.android.chart.IFBackground;
import com.fr.android.stable.IFColorUtils;
import com.fr.android.stable.IFImagePosition;
import com.fr.android.tools.IFImageTools;

import org.json.JSONObject;

/**
 * Backgrounds from their JSON options:
 * {"type":"color","color":"rgb(r,g,b)"} or {"type":"image","image":"Base64","layout":"EXTEND"}.
 */
public class IFBackgroundFactory {

    private IFBackgroundFactory() {
    }

    /**
     * null when the options are null or name no background this factory knows, or an image
     * background's data is no image.
     */
    public static IFBackground createBackground(JSONObject options) {
        if (options == null) {
            return null;
        }
        String type = options.optString("type");
        if ("color".equals(type) && options.has("color")) {
            return new IFColorBackground(IFColorUtils.rgb2Color(options.optString("color")));
        }
        if ("image".equals(type)) {
            Bitmap bitmap = IFImageTools.createBitmapWithString(options.optString("image"));
            if (bitmap != null) {
                return new IFImageBackground(bitmap, IFImagePosition.parse(options.optString("layout")));
            }
        }
        return null;
    }
}
