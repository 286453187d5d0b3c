/*
 * Hosts a chart glyph inside a form widget. The glyph is built once from the options, laid out
 * again whenever the view's size changes, and drawn in onDraw with one shared anti-aliased paint.
 */
package com.fr.android.form.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.IFChartGlyph;
import com.fr.android.ui.IFWidget;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * A chart block of a form: the chart of its "chartOptions" (IFChartGlyph), laid out to the
 * widget's size and drawn on it.
 */
public class IFChartWidget extends IFWidget {

    private final IFChartGlyph chartGlyph;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IFChartWidget(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options,
                         String sessionID, int entryinfoid, boolean appRelayout) {
        super(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
        JSONObject chartOptions = this.options.optJSONObject("chartOptions");
        // Missing chartOptions give an empty JSON object, so the glyph is never built from null.
        chartGlyph = new IFChartGlyph(chartOptions == null ? new JSONObject() : chartOptions);
        // A ViewGroup skips onDraw by default; without this the chart would never be drawn.
        setWillNotDraw(false);
    }

    public IFChartGlyph getChartGlyph() {
        return chartGlyph;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size, as before the first layout, leaves the glyph's previous layout untouched.
        if (w > 0 && h > 0) {
            chartGlyph.layout(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the view has a positive size.
        if (getWidth() > 0 && getHeight() > 0) {
            chartGlyph.draw(canvas, paint);
        }
    }

    @Override
    public boolean isChart() {
        return true;
    }
}
