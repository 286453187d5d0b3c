/*
 * Draws the stock chart widgets of a form into bitmaps and checks pixels at the positions the
 * plot's own axes give for the data values. The first chart checks the colours of the rise and
 * fall bars, their high-low lines and the volume bars. It also checks that a day with no data
 * leaves the background blank. The second chart has no data and must show the error image with its
 * tip below. Each test opens the form afresh against a server started before it and stopped after
 * it.
 */
package com.fr.android.chart.plot;

import static com.quarotro.oa.OaTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.fr.android.form.FormTestSupport;
import com.fr.android.form.IFForm;
import com.fr.android.form.widget.IFChartWidget;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** Job 1: the stock chart widgets of a form: up and down bars, high-low lines and volume from the data; no data shows the error image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw720dp-land")
public class IFStockPlotGlyphTest {
    private static final int UP = Color.rgb(255, 0, 0);
    private static final int DOWN = Color.rgb(0, 160, 0);

    private StubServer server;
    private IFForm form;

    @Before
    public void setUp() {
        server = startServer();
        form = FormTestSupport.waitForForm(FormTestSupport.open(server, "charts.frm", "行情"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void drawsBarsLinesAndVolume() {
        IFChartWidget widget = (IFChartWidget) form.getWidgetByName("stock0");
        IFStockPlotGlyph plot = (IFStockPlotGlyph) widget.getChartGlyph().getPlotGlyph();
        Bitmap bitmap = draw(widget);

        // Category i is centred at i + 0.5 on the x axis, so these are the centres of 周一, 周二 and
        // 周三.
        int x0 = (int) plot.getxAxisGlyph().getPoint2D(0.5).getX();
        int x1 = (int) plot.getxAxisGlyph().getPoint2D(1.5).getX();
        int x2 = (int) plot.getxAxisGlyph().getPoint2D(2.5).getX();
        // 周一 rises 40 -> 60 (up colour), 周二 falls 70 -> 50 (down colour); high-low lines above take the bar colour.
        assertEquals(UP, bitmap.getPixel(x0 + 2, y(plot, 50)));
        // The value 60 lies inside 周二's 70 to 50 bar, 2 px right of its centre.
        assertEquals(DOWN, bitmap.getPixel(x1 + 2, y(plot, 60)));
        int upLine = line(bitmap, y(plot, 75), x0);
        int downLine = line(bitmap, y(plot, 85), x1);
        // An anti-aliased red line blends with white: red stays 255 while green and blue rise but
        // stay under 160.
        assertTrue(Color.red(upLine) == 255 && Color.green(upLine) < 160 && Color.blue(upLine) < 160);
        // Blending green with white raises red and blue equally, so they stay equal and green
        // leads.
        assertTrue(Color.green(downLine) > Color.red(downLine) + 40 && Color.blue(downLine) == Color.red(downLine));
        // Volume on the second axis (150 of 1000 = 15 of 100).
        assertEquals(UP, bitmap.getPixel(x0 + 3, y(plot, 10)));
        assertEquals(DOWN, bitmap.getPixel(x1 + 3, y(plot, 5)));
        // Value 12 lies above 周二's volume bar and shows the white background.
        assertEquals(Color.WHITE, bitmap.getPixel(x1 + 3, y(plot, 12)));
        // 周三 has no data: no glyph, the background shows.
        assertNull(((IFDataPoint4Stock) plot.getSeries(0).getDataPoint(2)).getDrawImpl());
        // The scan runs from value 95 down to one pixel short of the zero row, so the axis line is
        // not checked.
        for (int y = y(plot, 95); y < y(plot, 0) - 1; y++) {
            assertEquals(Color.WHITE, bitmap.getPixel(x2, y));
        }
    }

    @Test
    public void noDataShowsTheErrorImageAndTip() {
        IFChartWidget widget = (IFChartWidget) form.getWidgetByName("stock1");
        IFStockPlotGlyph plot = (IFStockPlotGlyph) widget.getChartGlyph().getPlotGlyph();
        Bitmap bitmap = draw(widget);

        int cx = (int) (plot.getBounds().getX() + plot.getBounds().getWidth() / 2);
        int cy = (int) (plot.getBounds().getY() + plot.getBounds().getHeight() / 2);
        // The plot's centre is expected in the error image's colour.
        assertEquals(Color.MAGENTA, bitmap.getPixel(cx, cy));
        assertEquals("暂无数据", plot.getErrorToopTip());
        boolean text = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Any non-white pixel more than 11 px below the centre counts as the drawn tip.
            for (int y = cy + 11; y < bitmap.getHeight(); y++) {
                text |= bitmap.getPixel(x, y) != Color.WHITE;
            }
        }
        assertTrue(text);
    }

    private static Bitmap draw(IFChartWidget widget) {
        Bitmap bitmap = Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888);
        widget.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int y(IFStockPlotGlyph plot, double value) {
        // The value is rounded to the nearest pixel row; y grows downwards, so larger values give
        // smaller rows.
        return (int) Math.round(plot.getyAxisGlyph().getPoint2D(value).getY());
    }

    /** The strongest pixel of the 1 px (anti-aliased) high-low line near x. */
    private static int line(Bitmap bitmap, int y, int x) {
        int best = Color.WHITE;
        for (int dx = -1; dx <= 1; dx++) {
            // Of the three columns around x, the darkest (lowest RGB sum) is kept, because
            // anti-aliasing may spread the 1 px line.
            int p = bitmap.getPixel(x + dx, y);
            if (Color.red(p) + Color.green(p) + Color.blue(p) < Color.red(best) + Color.green(best) + Color.blue(best)) {
                best = p;
            }
        }
        return best;
    }
}
