/*
 * Shows a form widget's text in a vertically centred dark TextView, and refreshes it whenever a
 * script sets the value or the text.
 */
package com.fr.android.form.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.IFWidget;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * A text label of a form, showing its value (scripts may change it with setValue/setText).
 */
public class IFLabelWidget extends IFWidget {

    private final TextView textView;

    public IFLabelWidget(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options,
                         String sessionID, int entryinfoid, boolean appRelayout) {
        super(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
        textView = new TextView(context);
        textView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(text);
        addView(textView);
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    public void setValue(String value) {
        // After the superclass stores the value, the view shows the text field rather than v
        // itself, so whatever text the superclass derives is what appears.
        super.setValue(value);
        // Fields are unset while the superclass constructor runs, so a call made from there must
        // not reach the view.
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        if (textView != null) {
            textView.setText(this.text);
        }
    }
}
