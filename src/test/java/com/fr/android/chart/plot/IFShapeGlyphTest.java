package com.fr.android.chart.plot;

import static com.quarotro.oa.OaTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fr.android.chart.IFChartTextAttr;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.form.FormTestSupport;
import com.fr.android.form.widget.IFChartWidget;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** Job 2: a form's bubble chart widget draws its shapes at their values, faded by the series alpha or in the series style. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw720dp-land")
public class IFShapeGlyphTest {

    @Test
    public void drawsShapesWithAlphaAndStyle() {
        StubServer server = startServer();
        IFChartWidget widget = (IFChartWidget) FormTestSupport.waitForForm(
                FormTestSupport.open(server, "charts.frm", "行情")).getWidgetByName("bubble0");
        server.stop();
        IFBubblePlotGlyph plot = (IFBubblePlotGlyph) widget.getChartGlyph().getPlotGlyph();
        Bitmap bitmap = Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888);
        widget.draw(new Canvas(bitmap));

        // 收盘 60 on 周一: a blue shape at half alpha over the white plot.
        RectF close = bounds(plot.getSeries(0).getDataPoint(0).getDrawImpl());
        assertEquals(plot.getyAxisGlyph().getPoint2D(60).getY(), close.centerY(), 0.5);
        int faded = bitmap.getPixel((int) close.centerX(), (int) close.centerY());
        assertEquals(255, Color.blue(faded));
        assertTrue(Math.abs(Color.red(faded) - 128) < 4);
        assertNull(plot.getSeries(0).getDataPoint(2).getDrawImpl());
        // 开盘 40 on 周一: the shine style, opaque orange, lighter at the top than at the bottom.
        RectF open = bounds(plot.getSeries(1).getDataPoint(0).getDrawImpl());
        assertEquals(plot.getyAxisGlyph().getPoint2D(40).getY(), open.centerY(), 0.5);
        int top = bitmap.getPixel((int) open.centerX(), (int) open.top + 2);
        int bottom = bitmap.getPixel((int) open.centerX(), (int) open.bottom - 2);
        assertEquals(255, Color.red(bottom));
        assertTrue(Color.blue(top) > Color.blue(bottom) + 80);
    }

    @Test
    public void valueAxisLeavesRoomForDecimalTickLabels() throws Exception {
        IFBubblePlotGlyph plot = new IFBubblePlotGlyph(new JSONObject("{\"yAxis\": {\"minValue\": 0, \"maxValue\": 1}}"));
        plot.setBounds(new IFChartRect(0, 0, 300, 200));
        plot.layoutAxisGlyph();
        Paint paint = new Paint();
        new IFChartTextAttr().applyTo(paint);
        // the 0.2 label, right-aligned 4 px left of the axis line, starts inside the plot
        assertTrue(plot.getyAxisGlyph().getPoint2D(0.2).getX() - 4 - paint.measureText("0.2") >= 0);
    }

    private static RectF bounds(IFShapeGlyph glyph) {
        RectF rect = new RectF();
        glyph.getShape().getPath().computeBounds(rect, true);
        return rect;
    }
}
