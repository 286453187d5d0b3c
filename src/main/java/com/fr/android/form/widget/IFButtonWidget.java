/*
 * Wraps one Android button in a form widget. The constructor builds the button from the options,
 * and the overrides keep its caption and enabled state in step with the widget's own text and
 * enabled fields.
 */
package com.fr.android.form.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.fr.android.ui.IFWidget;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * A button of a form: its text is the option "text" (or its value); pressing it fires its "click"
 * listeners.
 */
public class IFButtonWidget extends IFWidget {

    private final Button button;

    public IFButtonWidget(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options,
                          String sessionID, int entryinfoid, boolean appRelayout) {
        super(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
        button = new Button(context);
        button.setText(this.options.optString("text", value));
        // The button starts in the widget's enabled state, so a disabled widget's button cannot be
        // pressed.
        button.setEnabled(isEnabled());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time, so listeners run only while the widget itself is
                // enabled.
                if (IFButtonWidget.this.isEnabled()) {
                    fireEvent("click");
                }
            }
        });
        addView(button);
    }

    public Button getButton() {
        return button;
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // Shows this.text as the superclass left it, not the raw argument.
        button.setText(this.text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Fields are still unset while the superclass constructor runs, so this guard skips any
        // call made before button is assigned.
        if (button != null) {
            button.setEnabled(enabled);
        }
    }
}
