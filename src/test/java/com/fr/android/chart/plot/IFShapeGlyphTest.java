package com.fr.android.chart.plot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fr.android.base.IFColorBackground;
import com.fr.android.chart.core.IFChartStyle;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.stable.IFLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 2: a shape glyph draws its shape with its fill, border, alpha factor, or its series style. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IFShapeGlyphTest {

    @Test
    public void drawsShapeWithAlphaAndStyle() {
        IFChartRect rect = new IFChartRect(10, 10, 40, 40);
        IFShapeGlyph glyph = new IFShapeGlyph(rect);
        glyph.setBackground(IFColorBackground.getInstance(Color.BLUE));
        glyph.setBorderColor(Color.RED);
        glyph.setBorderStyle(IFLine.MEDIUM);
        glyph.setFactor(0.5F);
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        glyph.draw(new Canvas(bitmap), new Paint());

        int inside = bitmap.getPixel(30, 30);
        assertEquals(127, Color.alpha(inside));
        assertEquals(255, Color.blue(inside));
        int border = bitmap.getPixel(10, 30);
        assertTrue(Color.red(border) > Color.blue(border));
        assertEquals(0, bitmap.getPixel(5, 5));
        assertEquals(255, glyph.getGeneralInfo().getAlpha());

        // A series style paints instead: opaque, lighter at the top than at the bottom.
        glyph.setStyle(new IFChartStyle(rect, Color.BLUE));
        bitmap.eraseColor(Color.TRANSPARENT);
        glyph.draw(new Canvas(bitmap), new Paint());
        int top = bitmap.getPixel(30, 12);
        int bottom = bitmap.getPixel(30, 48);
        assertEquals(255, Color.alpha(top));
        assertTrue(Color.red(top) > Color.red(bottom) + 80);
        assertEquals(255, Color.blue(bottom));
    }
}
