package com.fr.android.chart;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.fr.android.stable.IFColorUtils;

import org.json.JSONObject;

/**
 * Font of chart text: size in px, colour, bold.
 */
public class IFChartTextAttr {
    private float size = 12;
    private int color = Color.DKGRAY;
    private boolean bold;

    public IFChartTextAttr() {
    }

    /**
     * Reads "size", "color" and "bold"; absent keys keep the defaults.
     */
    public IFChartTextAttr(JSONObject jo) {
        if (jo != null) {
            size = (float) jo.optDouble("size", size);
            if (jo.has("color")) {
                color = IFColorUtils.rgb2Color(jo.optString("color"));
            }
            bold = jo.optBoolean("bold", bold);
        }
    }

    /**
     * Sets the paint up to draw text with this font.
     */
    public void applyTo(Paint paint) {
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        paint.setStyle(Paint.Style.FILL);
    }
}
