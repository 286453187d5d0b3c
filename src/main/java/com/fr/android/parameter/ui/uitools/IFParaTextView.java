/*
 * Wraps a single-line TextView in a vertically centred LinearLayout, so parameter editors set
 * text, hint, colour, size and horizontal alignment through one box. A null text is stored as
 * empty, which lets the grey hint show.
 */
package com.fr.android.parameter.ui.uitools;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The text box of a parameter editor: one line of text (or the grey hint while empty), left or
 * centred.
 */
public class IFParaTextView extends LinearLayout {

    private final TextView textView;

    public IFParaTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setHintTextColor(Color.GRAY);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        // Returns the typed text, not the hint, so an empty box gives an empty string.
        return String.valueOf(textView.getText());
    }

    public void setText(String text) {
        textView.setText(text == null ? "" : text);
    }

    public void setHint(String hint) {
        textView.setHint(hint);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    public void setTextCenter(boolean center) {
        // Vertical centring stays either way; only the horizontal part switches between centre and
        // start.
        textView.setGravity(Gravity.CENTER_VERTICAL | (center ? Gravity.CENTER_HORIZONTAL : Gravity.START));
    }
}
