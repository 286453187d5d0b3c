/*
 * Builds three text views in a row, the two arrows and the page label. It keeps the last page and
 * total so that setShowTotal can redraw the label without new values. refreshStatues enables an
 * arrow only when a page lies in its direction and colours it blue or grey to match. Because
 * Android delivers no clicks to a disabled view, the listeners on the arrows stay silent at the
 * ends.
 */
package com.fr.android.bi.widget.table.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.stable.IFUIConstants;

/**
 * The pager in a table widget's title bar: "<", the page ("2" or, with the total shown, "2/5")
 * and ">". An arrow is greyed out and does nothing at the first / last page.
 */
public class IFBITablePagerView extends LinearLayout {

    private final TextView left;
    private final TextView pageText;
    private final TextView right;
    private boolean showTotal;
    private int currentPage;
    private int totalPage;

    public IFBITablePagerView(Context context) {
        this(context, null);
    }

    public IFBITablePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        left = text(context, "<");
        pageText = text(context, "");
        right = text(context, ">");
    }

    private TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        // This padding of 8 is in raw pixels, not dp.
        view.setPadding(8, 0, 8, 0);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Shows the page and greys the arrows that lead nowhere; pages count from 1, 0 means none.
     */
    public void refreshStatues(int currentPage, int totalPage) {
        this.currentPage = currentPage;
        this.totalPage = totalPage;
        // A page of 0 or less leaves the label empty. For example, page 2 of 5 reads "2/5" with
        // the total shown and "2" without it.
        pageText.setText(currentPage <= 0 ? "" : showTotal ? currentPage + "/" + totalPage : String.valueOf(currentPage));
        setArrow(left, currentPage > 1);
        // The right arrow depends only on the total, so a total of 0 disables it for every page of
        // 1 or more.
        setArrow(right, currentPage < totalPage);
    }

    private void setArrow(TextView arrow, boolean enabled) {
        arrow.setEnabled(enabled);
        arrow.setTextColor(enabled ? IFUIConstants.TEXT_COLOR_BLUE : IFUIConstants.DIVIDING_LINE_GREY);
    }

    public void setShowTotal(boolean showTotal) {
        this.showTotal = showTotal;
        // Reapplies the stored values so the label switches format at once. Before any call to
        // refreshStatues, both values are 0 and the label stays empty.
        refreshStatues(currentPage, totalPage);
    }

    public void setOnLeftClickListener(View.OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        right.setOnClickListener(listener);
    }
}
