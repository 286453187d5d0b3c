/*
 * Builds a horizontal bar at least 48dp tall holding two text views: a back label with its arrow
 * icon, and a single-line title that fills the rest of the width. noShowBackText reduces the back
 * control to the bare arrow.
 */
package com.fr.android.platform.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.platform.R;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

/**
 * The bar on top of a viewer screen: a back button ("返回" and an arrow) and the title.
 */
public class IFTopActionViewBar extends LinearLayout {

    private static final int HEIGHT_DP = 48;

    private final TextView backView;
    private final TextView titleView;

    public IFTopActionViewBar(Context context) {
        this(context, null);
    }

    public IFTopActionViewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(IFHelper.dip2px(context, HEIGHT_DP));
        backView = new TextView(context);
        backView.setId(R.id.fr_top_action_bar_back);
        // The label is looked up through IFResourceUtil by R.string.fr_back, with "返回" passed as
        // the default.
        backView.setText(IFResourceUtil.getStringById(R.string.fr_back, "返回"));
        backView.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        // The arrow is a compound drawable to the left of the text, so clearing the text in
        // noShowBackText leaves the arrow clickable with the same listener.
        backView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fr_icon_back_normal, 0, 0, 0);
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setId(R.id.fr_top_action_bar_title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        // Weight 1 with zero width takes whatever the back view leaves, so the centred title sits
        // in the middle of that space rather than of the whole bar.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }


    public void setOnBackListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    /**
     * Keeps the back arrow but drops its "返回" text.
     */
    public void noShowBackText() {
        backView.setText("");
    }
}
