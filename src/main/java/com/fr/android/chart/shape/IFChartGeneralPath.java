package com.fr.android.chart.shape;

import android.graphics.Path;

import com.fr.android.base.IFShape;
import com.fr.android.chart.IFChartActionPlot;

/**
 * A free path of lines. actionPlot says which plot part it is, upDown marks the line of a rising
 * bar.
 */
public class IFChartGeneralPath extends IFShape {
    private final Path path = new Path();
    private IFChartActionPlot actionPlot;
    private boolean upDown;

    public IFChartGeneralPath() {
    }

    public void moveTo(float x, float y) {
        path.moveTo(x, y);
    }

    public void lineTo(float x, float y) {
        path.lineTo(x, y);
    }

    public void setActionPlot(IFChartActionPlot actionPlot) {
        this.actionPlot = actionPlot;
    }

    public void setUpDown(boolean upDown) {
        this.upDown = upDown;
    }

    @Override
    protected Path createPath() {
        return new Path(path);
    }
}
