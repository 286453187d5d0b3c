/*
 * A white title bar lays out three text views in a row: a blue left button, a centred dark title
 * and a blue right button. Callers set the texts and click listeners through the setters below.
 */
package com.fr.android.bi.parameter.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

/**
 * The title bar of an editing panel: a left button (cancel), the title and a right button
 * (save / complete).
 */
public class IFParaTitle extends LinearLayout {

    /**
     * The minimum height in dp; dip2px turns it into pixels for the screen's density.
     */
    private static final int HEIGHT_DP = 48;

    private final TextView leftButton;
    private final TextView titleView;
    private final TextView rightButton;

    public IFParaTitle(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xffffffff);
        setMinimumHeight(IFHelper.dip2px(context, HEIGHT_DP));
        // The 12 dp padding is horizontal only, so each button's touch area widens but stays as
        // tall as its text.
        int padding = IFHelper.dip2px(context, 12);
        leftButton = new TextView(context);
        leftButton.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        leftButton.setPadding(padding, 0, padding, 0);
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        // Width 0 with weight 1 gives the title all the width the two wrap-content buttons leave
        // over, and centre gravity keeps its text in the middle of that space.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightButton = new TextView(context);
        rightButton.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        rightButton.setPadding(padding, 0, padding, 0);
        addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    /**
     * The right button (save / complete).
     */
    public void addOnBackListener(View.OnClickListener listener) {
        // setOnClickListener replaces any listener set before, so only the last one passed here
        // reacts to the right button.
        rightButton.setOnClickListener(listener);
    }

    /**
     * The left button (cancel).
     */
    public void addOnCleanListener(View.OnClickListener listener) {
        // As with the right button, a later call replaces the earlier listener on the left button.
        leftButton.setOnClickListener(listener);
    }
}
