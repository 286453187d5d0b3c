/*
 * Builds a horizontal bar whose three children keep their creation order: the drill-up button, the
 * title stretched over the leftover width, then the drill-down button. Callers attach click
 * listeners to the two buttons and may disable either one, which also greys its text.
 */
package com.fr.android.bi.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.bi.R;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

/**
 * The floating drill panel of one dimension on a chart: its title between a drill-up and a
 * drill-down button.
 */
public class IFBIDrillView extends LinearLayout {

    private final TextView drillUp;
    private final TextView drillDown;

    public IFBIDrillView(Context context, LayoutParams params, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(params);
        setBackgroundColor(IFUIConstants.BACKGROUND_COLOR_FIELD_DIMENSION);
        // button() adds the view as it creates it, so this call must come before the title is
        // added to keep drill-up on the left.
        drillUp = button(context, IFResourceUtil.getStringById(R.string.drill_up));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        titleView.setSingleLine(true);
        // Width 0 with weight 1 gives the title all the width left after both wrap-content
        // buttons; single line keeps a long title from making the bar taller.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Added last, so it lands at the right end.
        drillDown = button(context, IFResourceUtil.getStringById(R.string.drill_down));
    }

    private TextView button(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        button.setGravity(Gravity.CENTER);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void setDrillUpListener(View.OnClickListener listener) {
        drillUp.setOnClickListener(listener);
    }

    public void setDrillDownLisenter(View.OnClickListener listener) {
        drillDown.setOnClickListener(listener);
    }

    public void disableDrillUpButton() {
        // A disabled view gets no clicks, so a listener set earlier stays attached but never
        // fires; nothing in this class enables the button again.
        drillUp.setEnabled(false);
        drillUp.setTextColor(IFUIConstants.DIVIDING_LINE_GREY);
    }

    public void disableDrillDownButton() {
        drillDown.setEnabled(false);
        drillDown.setTextColor(IFUIConstants.DIVIDING_LINE_GREY);
    }
}
