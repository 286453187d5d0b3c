/*
 * Draws a horizontal progress bar in three parts on one centre line: a reached bar, the "N%" text,
 * then an unreached bar. setProgress clamps the value and invalidates, and onDraw recomputes every
 * position from the current width, so nothing is cached between draws.
 */
package com.quarotro.oa.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.quarotro.oa.R;

/**
 * 带百分比的进度条: the reached part of the bar, the percentage text at its end, then the rest of
 * the bar. The maximum is 100.
 */
public class NumberProgressBar extends View {

    private static final int MAX = 100;

    private int progress = 0;

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Bar thickness of 2.5 dp; textOffset is the 3 dp gap on each side of the text.
     */
    private final float barHeight;
    private final float textOffset;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int reachedColor = context.getResources().getColor(R.color.appclasses_progress_reached);
        int unreachedColor = context.getResources().getColor(R.color.appclasses_progress_unreached);
        barHeight = dp2px(2.5f);
        textOffset = dp2px(3f);
        reachedPaint.setColor(reachedColor);
        unreachedPaint.setColor(unreachedColor);
        textPaint.setColor(reachedColor);
        // Text size of 10 sp, so the text follows the user's font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    public int getProgress() {
        return progress;
    }

    /**
     * @param progress 0..100; values outside are clamped
     */
    public void setProgress(int progress) {
        // For example, -5 becomes 0 and 130 becomes 100.
        if (progress < 0) {
            progress = 0;
        } else if (progress > MAX) {
            progress = MAX;
        }
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the taller of the text line and the bar, plus vertical padding.
        // resolveSize keeps it unless the parent's spec is smaller or exact, while the width takes
        // what the parent offers.
        int minHeight = (int) Math.max(textPaint.descent() - textPaint.ascent(), barHeight)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(minHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The bar length leaves room for the text and both gaps. For example, with a width of 300,
        // no padding, 30 px of text and an offset of 3, barWidth is 264; at 50 % the reached part
        // ends at 132, the text spans 135 to 165, and the unreached part runs from 168 to 300.
        float barWidth = right - left - textWidth - 2 * textOffset;
        if (barWidth < 0) {
            barWidth = 0;
        }

        float reachedEnd = left + barWidth * progress / MAX;
        // At 0 % no reached rectangle is drawn and the text starts at the left padding.
        if (progress > 0) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        }
        float textStart = progress > 0 ? reachedEnd + textOffset : left;
        // Moves the baseline so the text's vertical middle sits on centerY.
        float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, textStart, textY, textPaint);

        float unreachedStart = textStart + textWidth + textOffset;
        // At 100 % the text ends exactly at barWidth plus its gaps, so unreachedStart equals right
        // and nothing is drawn.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint);
        }
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
