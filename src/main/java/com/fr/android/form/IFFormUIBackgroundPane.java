/*
 * Drawable that paints a form background built from JSON options, filling its bounds as a rounded
 * or plain rectangle. The background object is created once by the factory in the constructor.
 * draw chooses the shape from isRoundBorder, and the rounded shape also gets a border stroke from
 * a transparent color background. Alpha and color filter calls have no effect.
 */
package com.fr.android.form;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.fr.android.base.IFBackgroundFactory;
import com.fr.android.base.IFColorBackground;
import com.fr.android.chart.IFBackground;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.chart.shape.IFRoundChartRect;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.stable.IFHelper;

import org.json.JSONObject;

public class IFFormUIBackgroundPane extends Drawable {
	private IFBackground titleBackground;
	// 背景矩形
	private IFChartRect backgroundRect = new IFChartRect();
	// 含有圆角的背景矩形
	private IFRoundChartRect roundChartRect = new IFRoundChartRect();
	// 背景画笔
	private Paint paint;
	// 是否使用圆角矩形
	private boolean isRoundBorder = true;
	// 边框背景
	private IFColorBackground borderBackground = new IFColorBackground(Color.TRANSPARENT);

	// 边框宽度
	private final float BORDER_DYNAMIC_WIDTH = 4;

	public IFFormUIBackgroundPane(JSONObject titleBackgroundOptions) {
		// The one-argument form passes false, so it draws a plain rectangle even though the field
		// starts out true.
		this(titleBackgroundOptions, false);
	}

	public IFFormUIBackgroundPane(JSONObject titleBackgroundOptions, boolean isRoundBorder) {
		this(titleBackgroundOptions, isRoundBorder, null);
	}

	public IFFormUIBackgroundPane(JSONObject titleBackgroundOptions, boolean isRoundBorder, JSONObject borderOptions) {
		this.paint = new Paint();
		initBackground(titleBackgroundOptions);

		// Set after the background is built; this overwrites the field's default of true.
		this.isRoundBorder = isRoundBorder;
	}

	private void initBackground(JSONObject titleBackgroundOptions) {
		// Both branches go to the factory, so missing options still produce a default background.
		// If the factory returns null, draw paints nothing.
		if (titleBackgroundOptions == null) {
			titleBackground = IFBackgroundFactory.createBackground(null);
		}
		else {
			titleBackground = IFBackgroundFactory.createBackground(titleBackgroundOptions);
		}
	}

	public void draw(Canvas canvas) {
		// Saving and restoring keeps canvas changes made by the background painter from carrying
		// over.
		canvas.save();

		if (titleBackground != null) {
			if (isRoundBorder) {
				drawRoundRect(canvas);
			}
			else {
				drawRect(canvas);
			}
		}
		canvas.restore();
	}

	private void drawRoundRect(Canvas canvas) {
		Rect bounds = getBounds();
		if (bounds != null) {
			// The rectangle starts at (0,0) and takes only the bounds' size, not its left or top
			// offset.
			roundChartRect.setRect(0, 0, bounds.width(), bounds.height());
		}
		else {
			roundChartRect.setRect(0, 0, canvas.getWidth(), canvas.getHeight());
		}
		// A zero or negative size draws nothing, for example before bounds have been set.
		if (roundChartRect.getWidth() <= 0 || roundChartRect.getHeight() <= 0) {
			return;
		}
		titleBackground.paint(canvas, paint, roundChartRect);

		// draw border
		paint.setStrokeWidth(IFHelper.dip2px(IFContextHelper.getDeviceContext(), BORDER_DYNAMIC_WIDTH));
		borderBackground.draw(canvas, paint, roundChartRect);
	}

	private void drawRect(Canvas canvas) {
		Rect bounds = getBounds();
		if (bounds != null) {
			backgroundRect.setRect(0, 0, bounds.width(), bounds.height());
		}
		else {
			backgroundRect.setRect(0, 0, canvas.getWidth(), canvas.getHeight());
		}
		if (backgroundRect.getWidth() <= 0 || backgroundRect.getHeight() <= 0) {
			return;
		}
		titleBackground.paint(canvas, paint, backgroundRect);
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return 0;
	}

}
