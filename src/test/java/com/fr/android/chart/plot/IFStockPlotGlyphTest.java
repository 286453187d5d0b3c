package com.fr.android.chart.plot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;

import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Stock;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/** Job 1: a stock chart draws up and down bars, high-low lines and volume; an error image replaces it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IFStockPlotGlyphTest {
    private static final int UP = Color.rgb(255, 0, 0);
    private static final int DOWN = Color.rgb(0, 160, 0);

    private static JSONObject chart(String src) throws Exception {
        return new JSONObject("{background:{type:'color',color:'rgb(255,255,255)'},dataSheet:{},plot:{type:'stock',"
                + "src:'" + src + "',errorToopTip:'暂无数据',"
                + "upBarBackground:'rgb(255,0,0)',upBarBorderLineBackground:'rgb(255,0,0)',upBarBorderLineStyle:1,"
                + "downBarBackground:'rgb(0,160,0)',downBarBorderLineBackground:'rgb(0,160,0)',downBarBorderLineStyle:1,"
                + "highLowLineColor:'rgb(0,0,255)',highLowLineStyle:1,"
                + "xAxis:{categories:['一','二','三']},yAxis:{minValue:0,maxValue:100},secondAxis:{minValue:0,maxValue:1000},"
                + "series:[{name:'A',points:[{volume:150,open:40,high:80,low:30,close:60},"
                + "{volume:100,open:70,high:90,low:30,close:50},null]}]}}");
    }

    private static Bitmap draw(IFChartGlyph chart) {
        chart.layout(300, 200);
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap), new Paint());
        return bitmap;
    }

    @Test
    public void drawsBarsLinesAndVolume() throws Exception {
        IFChartGlyph chart = new IFChartGlyph(chart(""));
        IFStockPlotGlyph plot = (IFStockPlotGlyph) chart.getPlotGlyph();
        Bitmap bitmap = draw(chart);

        int x0 = (int) plot.getxAxisGlyph().getPoint2D(0.5).getX();
        int x1 = (int) plot.getxAxisGlyph().getPoint2D(1.5).getX();
        int x2 = (int) plot.getxAxisGlyph().getPoint2D(2.5).getX();
        // Open-close bars: rising 40 -> 60 in the up colour, falling 70 -> 50 in the down colour.
        assertEquals(UP, bitmap.getPixel(x0 + 2, y(plot, 50)));
        assertEquals(DOWN, bitmap.getPixel(x1 + 2, y(plot, 60)));
        // High-low lines above the bars take the bar colour.
        assertEquals(UP, bitmap.getPixel(lineX(bitmap, y(plot, 75), x0), y(plot, 75)));
        assertEquals(DOWN, bitmap.getPixel(lineX(bitmap, y(plot, 85), x1), y(plot, 85)));
        // Volume bars on the second axis (150 of 1000 = 15 of 100), beside the high-low line.
        assertEquals(UP, bitmap.getPixel(x0 + 3, y(plot, 10)));
        assertEquals(DOWN, bitmap.getPixel(x1 + 3, y(plot, 5)));
        assertEquals(Color.WHITE, bitmap.getPixel(x1 + 3, y(plot, 12)));
        // The empty third point gets no glyph and leaves the background.
        IFDataPoint4Stock empty = (IFDataPoint4Stock) plot.getSeries(0).getDataPoint(2);
        assertNull(empty.getDrawImpl());
        for (int y = y(plot, 95); y < y(plot, 0) - 1; y++) {
            assertEquals("y=" + y + " of " + y(plot, 0), Color.WHITE, bitmap.getPixel(x2, y));
        }
    }

    @Test
    public void errorImageReplacesThePlot() throws Exception {
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        IFChartGlyph chart = new IFChartGlyph(chart(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)));
        IFStockPlotGlyph plot = (IFStockPlotGlyph) chart.getPlotGlyph();
        Bitmap bitmap = draw(chart);

        int cx = (int) (plot.getBounds().getX() + plot.getBounds().getWidth() / 2);
        int cy = (int) (plot.getBounds().getY() + plot.getBounds().getHeight() / 2);
        assertEquals(Color.MAGENTA, bitmap.getPixel(cx, cy));
        assertEquals("暂无数据", plot.getErrorToopTip());
        assertNull(((IFDataPoint4Stock) plot.getSeries(0).getDataPoint(0)).getDrawImpl());
        // No bars anywhere; the tip is written under the image.
        boolean text = false;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                int p = bitmap.getPixel(x, y);
                assertTrue(p != UP && p != DOWN);
                text |= y > cy + 10 && p != Color.WHITE;
            }
        }
        assertTrue(text);
    }

    private static int y(IFStockPlotGlyph plot, double value) {
        return (int) Math.round(plot.getyAxisGlyph().getPoint2D(value).getY());
    }

    /** The column of the 1 px high-low line near x (it sits on a fractional x). */
    private static int lineX(Bitmap bitmap, int y, int x) {
        for (int dx = -1; dx <= 1; dx++) {
            if (bitmap.getPixel(x + dx, y) != Color.WHITE) {
                return x + dx;
            }
        }
        return x;
    }
}
