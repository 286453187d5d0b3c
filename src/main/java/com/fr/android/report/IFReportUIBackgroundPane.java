/*
 * Drawable that paints a report page background, described by a JSON object, over the whole
 * canvas. The background is resolved once in the constructor and reused on every draw. A null JSON
 * leaves it unset, and draw then paints nothing.
 */
package com.fr.android.report;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.fr.android.base.IFBackgroundFactory;
import com.fr.android.base.IFColorBackground;
import com.fr.android.base.IFImageBackground;
import com.fr.android.chart.IFBackground;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.stable.IFColorUtils;
import com.fr.android.stable.IFImagePosition;
import com.fr.android.tools.IFImageTools;

import org.json.JSONObject;

public class IFReportUIBackgroundPane extends Drawable {
    private IFBackground pageBackground;
    /**
     * Reused on each draw and reset to the canvas size each time.
     */
    private IFChartRect backgroundRect = new IFChartRect();
    private Paint paint = new Paint();


    public IFReportUIBackgroundPane(JSONObject pageJSON) {

        initBackground(pageJSON);

    }


    /**
     * Takes the first key present in a fixed order: background-color, then background, then image.
     * If none is present, the factory decides from the whole object, falling back to white if it
     * returns null.
     */
    private void initBackground(JSONObject pageJSON) {

        if (pageJSON != null) {

            if (!pageJSON.isNull("background-color")) {

                pageBackground = new IFColorBackground(IFColorUtils.rgb2Color(pageJSON.optString("background-color")));

            } else if (!pageJSON.isNull("background")) {

                // Both image keys hold a string that is turned into a bitmap and stretched over
                // the area (EXTEND).
                Bitmap bitmap = IFImageTools.createBitmapWithString(pageJSON.optString("background"));

                pageBackground = new IFImageBackground(bitmap, IFImagePosition.EXTEND);

            } else if (!pageJSON.isNull("image")) {

                Bitmap bitmap = IFImageTools.createBitmapWithString(pageJSON.optString("image"));

                pageBackground = new IFImageBackground(bitmap, IFImagePosition.EXTEND);
            } else {

                pageBackground = IFBackgroundFactory.createBackground(pageJSON);

                if (pageBackground == null) {

                    pageBackground = new IFColorBackground(Color.WHITE);
                }

            }
        }

    }

    @Override
    public void draw(Canvas canvas) {

        if (pageBackground != null) {

            // Covers the full canvas from the origin, so the background follows the canvas size of
            // each draw.
            backgroundRect.setRect(0, 0, canvas.getWidth(), canvas.getHeight());

            // A canvas with zero width or height is skipped.
            if (backgroundRect.getWidth() > 0 && backgroundRect.getHeight() > 0) {
                pageBackground.paint(canvas, paint, backgroundRect);
            }
        }

    }

    /**
     * Alpha and colour filters are ignored; the background always paints as resolved.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    /**
     * Returns 0, the value of PixelFormat.UNKNOWN.
     */
    @Override
    public int getOpacity() {
        return 0;
    }
}
