/*
 * Draws a table cell on top of a single-line, centred text view. onDraw adds the right and bottom
 * grid lines, the expand triangle at the indent for the level, and a dot for the icon. The level,
 * expand-mark and icon setters each recompute the padding so the text stays clear of the marks,
 * while the colour setters only redraw. The click listeners read whichever cell setTableCell gave
 * at the moment of the tap, so a view can be rebound to another cell without setting its listeners
 * again.
 */
package com.fr.android.bi.widget.table.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fr.android.bi.widget.table.model.IFBITableCell;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

/**
 * A table cell: its text with grid lines on the right and bottom, indented by the row level, with
 * an expand mark (a triangle pointing down when expanded, right when collapsed) and the target's
 * icon (a dot in the icon colour). Clicks and long clicks report the cell it shows.
 */
public class IFBITableCellView extends TextView {

    public interface OnCellClickListener {
        void onClick(IFBITableCellView cellView, @NonNull IFBITableCell cell);
    }

    public interface OnCellLongClickListener {
        boolean onLongClick(IFBITableCellView cellView, @NonNull IFBITableCell cell);
    }

    private final Paint linePaint = new Paint();
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Six dp of space between the cell edge, the marks and the text.
     */
    private final int padding;
    /**
     * Eight dp: the size of the expand triangle and of the icon dot, and half the indent of one
     * level.
     */
    private final int markSize;
    private IFBITableCell tableCell;
    private int expandIcon;
    private int level;
    private int icon;
    private int iconColor;

    public IFBITableCellView(Context context) {
        this(context, null);
    }

    public IFBITableCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = IFHelper.dip2px(context, 6);
        markSize = IFHelper.dip2px(context, 8);
        linePaint.setColor(IFUIConstants.DIVIDING_LINE_GREY);
        linePaint.setStrokeWidth(1);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(12);
        setTextColor(IFUIConstants.BI_TABLE_TEXT_COLOR);
        updatePadding();
    }

    public void setTableCell(IFBITableCell tableCell) {
        this.tableCell = tableCell;
    }

    public void setOnCellClickListener(final OnCellClickListener listener) {
        if (listener == null) {
            setOnClickListener(null);
            return;
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tableCell != null) {
                    listener.onClick(IFBITableCellView.this, tableCell);
                }
            }
        });
    }

    public void setOnCellLongClickListener(final OnCellLongClickListener listener) {
        if (listener == null) {
            setOnLongClickListener(null);
            return;
        }
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long click on a view with no cell returns false, so it is reported as not
                // handled.
                return tableCell != null && listener.onLongClick(IFBITableCellView.this, tableCell);
            }
        });
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    /**
     * 0 no mark, 1 expanded, 2 collapsed.
     */
    public void setExpandIcon(int expandIcon) {
        this.expandIcon = expandIcon;
        updatePadding();
    }

    public void setLevel(int level) {
        this.level = level;
        updatePadding();
    }

    /**
     * The target's icon style; 0 and 1 show none.
     */
    public void setIcon(int icon) {
        this.icon = icon;
        updatePadding();
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
        invalidate();
    }

    private void updatePadding() {
        // For example, with padding 6 and markSize 8 (in dp), level 2 with a mark gives 6 + 2*8*2
        // + 8 + 6 = 52 on the left. An icon style above 1 gives 6 + 8 + 6 = 20 on the right.
        int left = padding + level * markSize * 2 + (expandIcon != 0 ? markSize + padding : 0);
        int right = padding + (icon > 1 ? markSize + padding : 0);
        setPadding(left, 0, right, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The lines are drawn one pixel in from the right and bottom edges so the 1-pixel stroke
        // stays inside the view's bounds.
        canvas.drawLine(w - 1, 0, w - 1, h, linePaint);
        canvas.drawLine(0, h - 1, w, h - 1, linePaint);
        float cy = h / 2f;
        if (expandIcon != 0) {
            // The triangle takes the current text colour, so it follows setTextColor, e.g. the
            // title colour in headers.
            markPaint.setColor(getCurrentTextColor());
            // This is the same x that updatePadding leaves before the mark, so the triangle sits
            // in the space reserved for it.
            float x = padding + level * markSize * 2;
            Path path = new Path();
            // Expanded draws a downward triangle markSize wide, with its top a third of markSize
            // above the centre. Collapsed draws a right-pointing triangle markSize tall and five
            // sixths of markSize wide.
            if (expandIcon == 1) {
                path.moveTo(x, cy - markSize / 3f);
                path.lineTo(x + markSize, cy - markSize / 3f);
                path.lineTo(x + markSize / 2f, cy + markSize / 2f);
            } else {
                path.moveTo(x, cy - markSize / 2f);
                path.lineTo(x + markSize * 5 / 6f, cy);
                path.lineTo(x, cy + markSize / 2f);
            }
            path.close();
            canvas.drawPath(path, markPaint);
        }
        if (icon > 1) {
            markPaint.setColor(iconColor);
            // The dot's right edge sits one padding in from the view's edge, inside the space the
            // right padding reserves.
            canvas.drawCircle(w - padding - markSize / 2f, cy, markSize / 2f, markPaint);
        }
    }
}
