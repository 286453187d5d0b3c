/*
 * Draws one circle per page in a row centered in the view, coloring the dot of the current page,
 * and measures itself from the dot count. Visibility is worked out again from total whenever the
 * total or the auto-hide flag changes.
 */
package com.fr.android.bi.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

/**
 * Page dots: one per page, the current page (counted from 1) filled. With auto hide on, the dots
 * disappear while there is a single page.
 */
public class IFIndicator extends View {

    private static final int DOT_DP = 6;
    private static final int GAP_DP = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int total;
    private int current = 1;
    private boolean autoHide = true;

    public IFIndicator(Context context) {
        this(context, null);
    }

    public IFIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTotal(int total) {
        // Negative totals become 0, which draws no dots.
        this.total = Math.max(total, 0);
        updateVisibility();
        invalidate();
    }

    /**
     * page counts from 1; outside 1..total it is clamped.
     */
    public void gotoPage(int page) {
        // Example: with total 3, page 5 gives 3 and page 0 gives 1; with total 0 the upper bound
        // is raised to 1, so current stays 1.
        current = Math.max(1, Math.min(page, Math.max(total, 1)));
        invalidate();
    }

    public int getCurrent() {
        return current;
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        updateVisibility();
    }

    private void updateVisibility() {
        // With auto hide off, visibility is left as it was, so an indicator hidden earlier stays
        // hidden.
        if (autoHide) {
            setVisibility(total > 1 ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dot = IFHelper.dip2px(getContext(), DOT_DP);
        int gap = IFHelper.dip2px(getContext(), GAP_DP);
        // Dots plus the gaps between them: 3 pages of 6dp dots with 6dp gaps need 30dp of width
        // before padding; the height leaves one gap above and one below the dot, 18dp.
        int width = total * dot + Math.max(total - 1, 0) * gap + getPaddingLeft() + getPaddingRight();
        int height = dot + gap * 2;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int dot = IFHelper.dip2px(getContext(), DOT_DP);
        int gap = IFHelper.dip2px(getContext(), GAP_DP);
        int width = total * dot + Math.max(total - 1, 0) * gap;
        // Starts at the first dot's center so the whole row is centered in the view's width; each
        // step then moves one dot plus one gap.
        float x = (getWidth() - width) / 2f + dot / 2f;
        float y = getHeight() / 2f;
        for (int i = 1; i <= total; i++) {
            // Only the dot whose 1-based index equals current is blue.
            paint.setColor(i == current ? IFUIConstants.TEXT_COLOR_BLUE : IFUIConstants.DIVIDING_LINE_GREY);
            canvas.drawCircle(x, y, dot / 2f, paint);
            x += dot + gap;
        }
    }
}
