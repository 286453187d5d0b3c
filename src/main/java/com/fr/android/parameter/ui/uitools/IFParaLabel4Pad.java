/*
 * Builds one horizontal row for the pad parameter panel: a fixed-width label on the left and an
 * IFParaTextView value box that fills the rest. Callers set the shown value and the hint through
 * the row, and reach the box itself with getValueView.
 */
package com.fr.android.parameter.ui.uitools;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.report.R;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

/**
 * A row of the pad parameter panel: the widget's label and its value box.
 */
public class IFParaLabel4Pad extends LinearLayout {

    private final TextView labelView;
    private final IFParaTextView valueView;

    public IFParaLabel4Pad(Context context, String label) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The same padding goes around the row and, further down, inside the value box.
        int padding = IFHelper.dip2px(context, 6);
        setPadding(padding, padding, padding, padding);
        labelView = new TextView(context);
        labelView.setText(label == null ? "" : label);
        labelView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        labelView.setTextSize(15);
        // With a fixed 100 dip label width, the value box of every row starts at the same
        // horizontal offset.
        addView(labelView, new LayoutParams(IFHelper.dip2px(context, 100), LayoutParams.WRAP_CONTENT));
        valueView = new IFParaTextView(context);
        valueView.setTextSize(15);
        valueView.setBackgroundResource(R.drawable.fr_button_edit_normal);
        valueView.setPadding(padding, padding, padding, padding);
        // A width of 0 with weight 1 gives the box all the width left after the label and the
        // padding.
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public String getLabel() {
        return String.valueOf(labelView.getText());
    }

    public void setValueText(String text) {
        valueView.setText(text);
    }

    public void setHint(String hint) {
        valueView.setHint(hint);
    }

    public IFParaTextView getValueView() {
        return valueView;
    }
}
