/*
 * Builds and lays out a high-low-open-close stock chart with an optional volume bar on the second
 * axis. The constructor reads the bar and line colours and styles from JSON and clears the parent
 * chart's legend. layoutDataSeriesGlyph walks the first series. For each non-null point,
 * dealEveryShape creates a vertical high-low line, a body glyph and, when volume is present, a
 * volume bar. The screen positions of the closes are collected for trend-line fitting. Once an
 * error image is set, shape building is skipped entirely, and drawing goes through
 * drawWhenPlotToDevelop.
 */
package com.fr.android.chart.plot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fr.android.base.IFColorBackground;
import com.fr.android.chart.IFChartActionPlot;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.datasheet.IFDataSheetGlyph;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Stock;
import com.fr.android.chart.shape.IFChartDimension;
import com.fr.android.chart.shape.IFChartFoldLine;
import com.fr.android.chart.shape.IFChartGeneralPath;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.report.R;
import com.fr.android.stable.IFColorUtils;
import com.fr.android.stable.IFLine;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.tools.IFImageTools;

import org.json.JSONObject;

/**
 * 股票图（高低开收图）。
 */
public class IFStockPlotGlyph extends IFRectanglePlotGlyph {

    /**
     * Indices into the array returned by getStockValues.
     */
    private static final int VOLUME = 0;
    private static final int OPEN = 1;
    private static final int HIGH = 2;
    private static final int LOW = 3;
    private static final int CLOSE = 4;
    /**
     * These defaults survive only when the constructor gets a null jo, because a non-null jo
     * overwrites every one of them from its key.
     */
    private IFLine highLowLineStyle = IFLine.THIN; //最高点最低点连线的类型
    private int highLowLineColor = Color.GRAY; //最高点最低点连线的颜色
    private IFLine upBarBorderLineStyle = IFLine.THIN;//涨柱边框线的类型
    private int upBarBorderLineBackground = Color.RED;//涨柱边框线的颜色
    private int upBarBackground = Color.RED; //涨柱的背景颜色
    private IFLine downBarBorderLineStyle = IFLine.THIN; //跌柱边框线的类型
    private int downBarBorderLineBackground = Color.GREEN; //跌柱边框线的颜色
    private int downBarBackground = Color.GREEN; //跌柱的背景颜色
    /**
     * A non-null image makes layoutDataSeriesGlyph return before building any shapes.
     */
    private Bitmap errorImage;
    private String errorToopTip;

    public IFStockPlotGlyph(JSONObject jo, IFChartGlyph glyph) {
        super(jo);
        if (glyph != null) {
            // Stock charts show no legend, so the legend on the owning chart glyph is removed.
            glyph.setLegendGlyph(null);
        }

        if (jo != null) {
            this.errorImage = IFImageTools.createBitmapWithString(jo.optString("src"));
            this.errorToopTip = jo.optString("errorToopTip");
            //涨跌柱的样式和颜色
            this.upBarBorderLineStyle = IFLine.parse(jo.optInt("upBarBorderLineStyle"));
            this.upBarBorderLineBackground = IFColorUtils.rgb2Color(jo.optString("upBarBorderLineBackground"));
            this.upBarBackground = IFColorUtils.rgb2Color(jo.optString("upBarBackground"));
            this.downBarBorderLineStyle = IFLine.parse(jo.optInt("downBarBorderLineStyle"));
            this.downBarBorderLineBackground = IFColorUtils.rgb2Color(jo.optString("downBarBorderLineBackground"));
            this.downBarBackground = IFColorUtils.rgb2Color(jo.optString("downBarBackground"));

            this.highLowLineStyle = IFLine.parse(jo.optInt("highLowLineStyle"));
            this.highLowLineColor = IFColorUtils.rgb2Color(jo.optString("highLowLineColor"));
        }
    }

    public void setErrorImage(Bitmap errorImage) {
        this.errorImage = errorImage;
    }

    public Bitmap getErrorImage() {
        return this.errorImage;
    }

    public void setErrorToopTip(String errorToopTip) {
        this.errorToopTip = errorToopTip;
    }

    public String getErrorToopTip() {
        return this.errorToopTip;
    }

    //********************************************Plot属性****************************************************/

    public void setUpBarBorderLineStyle(IFLine upBarBorderLineStyle) {
        this.upBarBorderLineStyle = upBarBorderLineStyle;
    }

    public void setUpBarBorderLineBackground(int upBarBorderLineBackground) {
        this.upBarBorderLineBackground = upBarBorderLineBackground;
    }

    public void setUpBarBackground(int upBarBackground) {
        this.upBarBackground = upBarBackground;
    }

    public void setDownBarBorderLineStyle(IFLine downBarBorderLineStyle) {
        this.downBarBorderLineStyle = downBarBorderLineStyle;
    }

    public void setDownBarBorderLineBackground(int downBarBorderLineBackground) {
        this.downBarBorderLineBackground = downBarBorderLineBackground;
    }

    public void setDownBarBackground(int downBarBackground) {
        this.downBarBackground = downBarBackground;
    }

    //********************************************Plot属性****************************************************/

    @Override
    public void layoutAxisGlyph() {
        // Lays out the x axis, the price axis and the second (volume) axis together.
        layoutDoubleAxisGlyph(getxAxisGlyph(), getyAxisGlyph(), getSecondAxisGlyph());
    }

    @Override
    public void refreshAxisGlyph() {
    }

    @Override
    public void doLayout(IFDataSheetGlyph dataSheetGlyph) {
        // beginX is in plot-parent coordinates, the axis offset plus the plot's own x. The width
        // is then set so the plot ends where the x axis ends. For example, plot x 10, axis x 20
        // and axis length 300 give beginX 30 and width 30 + 300 - 10 = 320.
        dataSheetGlyph.setBeginX(getxAxisGlyph().getBounds().getX() + getBounds().getX());
        dataSheetGlyph.setUnitLength(getxAxisGlyph().getUnitLen());//数据表组件的单位长度设置为X轴的单位长度
        IFChartRect rect = getBounds();
        rect.setRect(rect.getX(), rect.getY(), dataSheetGlyph.getBeginX() + getxAxisGlyph().getAxisLength() - rect.getX(), rect.getHeight());
        setBounds(rect);
        dataSheetGlyph.setCrossValue(getxAxisGlyph().getCrossValue());
        dataSheetGlyph.setArrowValue(getxAxisGlyph().getArrowValue());
    }

    /**
     * 布局DataSeriesGlyph，生成高低线、趋势线和图形
     */
    @Override
    public void layoutDataSeriesGlyph() {
        if (getErrorImage() != null) {
            return;
        }
        // Volume bars grow from this value's position; 0 is used when there is no second axis.
        double secondYCrossWithX; //第二Y轴与X轴交点的值
        if (getSecondAxisGlyph() != null) {
            secondYCrossWithX = getSecondAxisGlyph().getCrossValueInPlot();
        } else {
            secondYCrossWithX = 0;
        }
        //高低开收图的显示区域宽度
        double width = getxAxisGlyph().getUnitLen();
        // For example, a unit length of 25 gives space 12, body width 13 and volume width 13. A
        // unit length of 1.5 gives space 0, body width 1.5 and volume width 1. The max keeps the
        // body at least 1 wide.
        double space = (int) (width / 2);
        double everywidth = Math.max(width - space, 1);
        double volumwidth = (int) (everywidth);
        // Only the first series is laid out; others are ignored.
        IFDataSeries dataSeries = getSeries(0);//获取第一个序列，数据序列
        int k = 0;
        // This first pass counts the non-null points, so the arrays hold exactly the laid-out
        // points in order.
        for (int i = 0; i < dataSeries.getDataPointCount(); i++) {
            if (!dataSeries.getDataPoint(i).isValueIsNull()) {
                k++;
            }
        }
        double[] xValueArray = new double[k];
        double[] yValueArray = new double[k];
        //创建每一点的Glyph
        k = 0;
        int seriesCount = dataSeries.getDataPointCount();//数据序列点的个数
        for (int pointIndex = 0; pointIndex < seriesCount; pointIndex++) {
            //点的值
            IFDataPoint4Stock dataPoint = (IFDataPoint4Stock) dataSeries.getDataPoint(pointIndex);
            if (dataPoint.isValueIsNull()) { //只有不是空点的时候才显示
                continue;
            }
            double value = dataPoint.getStockValues()[CLOSE];
            // Adding 0.5 to the tick index puts the point at the middle of its category.
            float x = (float) getxAxisGlyph().getPoint2D(getxAxisGlyph().getTickIndex4Value(pointIndex) + 0.5).getX();//加0.5取分类的中点
            float y = getValueInBounds((float) getyAxisGlyph().getPoint2D(value).getY());

            dealEveryShape(dataPoint, pointIndex, everywidth, secondYCrossWithX, volumwidth);

            xValueArray[k] = x;
            yValueArray[k] = y;
            k++;
        }
        // The trend line is fitted through the close positions of the non-null points only.
        trendLineFitting(xValueArray, yValueArray, dataSeries);
    }

    //每一个点的图形画上去
    private void dealEveryShape(IFDataPoint4Stock dataPoint, int pointIndex,
                                double everywidth, double secondYCrossWithX, double volumwidth) {
        // Which shapes are built depends on which of volume and open are NaN.
        double[] values = dataPoint.getStockValues();
        double volum = values[VOLUME];
        double open = values[OPEN];
        double high = values[HIGH];
        double low = values[LOW];
        double close = values[CLOSE];

        float x = (float) getxAxisGlyph().getPoint2D(getxAxisGlyph().getTickIndex4Value(pointIndex) + 0.5).getX();
        float highY = getValueInBounds((float) getyAxisGlyph().getPoint2D(high).getY());
        float lowY = getValueInBounds((float) getyAxisGlyph().getPoint2D(low).getY());
        float openY = getValueInBounds((float) getyAxisGlyph().getPoint2D(open).getY());
        float closeY = getValueInBounds((float) getyAxisGlyph().getPoint2D(close).getY());

        // The vertical line from high to low is registered for animation. Its colour is set later
        // by the branch taken.
        IFChartGeneralPath hlgpath = new IFChartGeneralPath();
        hlgpath.moveTo(x, highY);
        hlgpath.lineTo(x, lowY);
        IFChartFoldLine hline = new IFChartFoldLine(hlgpath);
        hline.getGeneralPath().setActionPlot(IFChartActionPlot.HIGHLOWLINE);
        this.getAnimationsShapes().addShapes(hline.getGeneralPath());
        dataPoint.setHighLowLine(hline);

        IFShapeGlyph implGlyph = new IFShapeGlyph();
        // The body glyph becomes the point's drawing implementation even when it only marks the
        // close.
        dataPoint.setDrawImpl(implGlyph);
        //没有成交量和开盘价时，在收盘价处画一条线
        if (Double.isNaN(volum) && Double.isNaN(open)) {
            // With neither volume nor open, a 1-pixel-high mark of width everywidth is drawn
            // ending at x, not centred on it. Its look comes from conditional attributes and
            // series colours.
            IFChartRect rec = new IFChartRect(x - everywidth, closeY, everywidth, 1);
            implGlyph.setShape(rec);
            implGlyph.dealCondition(getConditionCollection(), dataPoint, createColors4Series());
            hline.getLineStyleInfo().getAttrLineColor().setSeriesColor(highLowLineColor);
            hline.getLineStyleInfo().getAttrLineStyle().setLineStyle(highLowLineStyle);
        } else {
            if (Double.isNaN(volum)) {
                // Without volume, only the candle body is built, and it carries no volume glyph to
                // recolour.
                dealUpDown(openY, closeY, x, hline, implGlyph, everywidth, null);
            } else if (Double.isNaN(open)) {
                double volumY = getSecondAxisGlyph().getPoint2D(volum).getY();
                double secondYY = getSecondAxisGlyph().getPoint2D(secondYCrossWithX).getY();
                // The height runs from the volume's y down to the second axis cross position. For
                // example, volumY 80 and secondYY 200 give a bar spanning 80 to 200 with height
                // 120.
                double height = secondYY - volumY;
                IFShapeGlyph vb = new IFShapeGlyph();
                // The volume bar is centred on x.
                IFChartRect vrec = new IFChartRect(x - volumwidth / 2, volumY, volumwidth, height);
                vb.setShape(vrec);
                dataPoint.setVolumeGlyph(vb);
                vb.dealCondition(getConditionCollection(), dataPoint, createColors4Series());//处理条件下属性

                IFChartRect rec = new IFChartRect(x - everywidth, closeY, everywidth, 1);
                implGlyph.setShape(rec);
                implGlyph.dealCondition(getConditionCollection(), dataPoint, createColors4Series());

                hline.getLineStyleInfo().getAttrLineColor().setSeriesColor(highLowLineColor);
                hline.getLineStyleInfo().getAttrLineStyle().setLineStyle(highLowLineStyle);
            } else {
                double volumY = getSecondAxisGlyph().getPoint2D(volum).getY();
                double secondYY = getSecondAxisGlyph().getPoint2D(secondYCrossWithX).getY();
                double height = secondYY - volumY;
                IFShapeGlyph vb = new IFShapeGlyph();
                IFChartRect vrec = new IFChartRect(x - volumwidth / 2, volumY, volumwidth, height);
                this.getAnimationsShapes().addShapes(vrec);
                vb.setShape(vrec);
                dataPoint.setVolumeGlyph(vb);
                vb.dealCondition(getConditionCollection(), dataPoint, createColors4Series());//处理条件下属性
                // All values are present: the volume bar is passed in so it takes the same up or
                // down colour as the candle.
                dealUpDown(openY, closeY, x, hline, implGlyph, everywidth, vb);
            }
        }
    }

    //股票图中label的处理 往左边偏移3
    protected IFChartRect getDataPointLabelBoundsWithPosition(IFChartDimension preferredSize,
                                                              IFChartRect bounds) {
        // Centres the label within bounds and then shifts it 3 pixels left. For example, bounds x
        // 100 and width 40 with a label 20 wide give x 100 + 10 - 3 = 107.
        return new IFChartRect(bounds.getX() + (bounds.getWidth() - preferredSize.getWidth()) / 2 - 3,
                bounds.getY() + (bounds.getHeight() - preferredSize.getHeight()) / 2,
                preferredSize.getWidth(), preferredSize.getHeight());
    }

    /**
     * Clamps a screen y to the range from 0 to the plot's bottom edge. The lower limit is 0, not
     * the top of the bounds. For example, with bounds y 10 and height 200, a value of 250 becomes
     * 210 and -5 becomes 0.
     */
    private float getValueInBounds(float value) {
        if (value < 0) {
            value = 0;
        }
        if (value > getBounds().getY() + getBounds().getHeight()) {
            value = (float) (bounds.getY() + getBounds().getHeight());
        }
        return value;
    }

    private void dealUpDown(double openY, double closeY, double x, IFChartFoldLine hline,
                            IFShapeGlyph implGlyph, double everywidth, IFShapeGlyph vb) {
        IFChartRect rec;
        // Screen y grows downward, so openY > closeY means the close sits above the open, a rise.
        // For example, openY 150 and closeY 100 give a body at y 100 with height 50.
        if (openY > closeY) {
            rec = new IFChartRect(x - everywidth / 2, closeY, everywidth, openY - closeY);
            // Only rising points mark the high-low path as up.
            hline.getGeneralPath().setUpDown(true);
            this.getAnimationsShapes().addShapes(rec);
            implGlyph.setBackground(IFColorBackground.getInstance(upBarBackground));
            implGlyph.setBorderColor(upBarBorderLineBackground);
            implGlyph.setBorderStyle(upBarBorderLineStyle);
            implGlyph.setShape(rec);
            // The high-low line takes the bar's fill colour rather than highLowLineColor.
            hline.getLineStyleInfo().getAttrLineColor().setSeriesColor(upBarBackground);
            if (vb != null) {
                vb.setBackground(IFColorBackground.getInstance(upBarBackground));
            }

        } else {
            // Equal open and close also land here, giving a zero-height body styled as a down bar.
            rec = new IFChartRect(x - everywidth / 2, openY, everywidth, closeY - openY);
            rec.setNegativeValue(true);
            this.getAnimationsShapes().addShapes(rec);
            implGlyph.setBackground(IFColorBackground.getInstance(downBarBackground));
            implGlyph.setBorderColor(downBarBorderLineBackground);
            implGlyph.setBorderStyle(downBarBorderLineStyle);
            implGlyph.setShape(rec);
            hline.getLineStyleInfo().getAttrLineColor().setSeriesColor(downBarBackground);
            if (vb != null) {
                vb.setBackground(IFColorBackground.getInstance(downBarBackground));
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // All painting goes through drawWhenPlotToDevelop.
        drawWhenPlotToDevelop(canvas, paint);
    }

    @Override
    protected String getNoSupportChartName() {
        // Supplies the localized stock-chart name for the unsupported-chart message.
        return IFResourceUtil.getStringById(R.string.fr_plot_stock);
    }
}
