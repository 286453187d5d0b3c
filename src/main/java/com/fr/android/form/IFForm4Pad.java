/*
 * Lays out the pad form through layoutAbsolute, which the phone landscape form reuses.
 * layoutAbsolute places each widget in a FrameLayout at its scaled design bounds, inset by half
 * the gap. It creates each widget through the form's createWidget, so the form's list still gets
 * every widget.
 */
package com.fr.android.form;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.fr.android.ui.IFWidget;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

import java.util.List;

/**
 * The pad form: the widgets at their design positions, scaled so the rightmost widget edge meets
 * the shown width; each is inset by half the gap on every side.
 */
public class IFForm4Pad extends IFForm {

    public IFForm4Pad(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String uiTitle, JSONObject options,
                      String sessionID, boolean isFavourite, int entryinfoid, int showWidth, int showHeight) {
        super(context, jsCx, parentScope, uiTitle, options, sessionID, isFavourite, entryinfoid, showWidth, showHeight);
        // initLayout runs after the superclass has stored the options and sizes that createBody
        // reads.
        initLayout();
    }

    @Override
    protected View createBody(List<JSONObject> widgetOptions) {
        return layoutAbsolute(this, widgetOptions, showWidth, getGap());
    }

    /**
     * The widgets of form at their scaled design bounds: scale = (width + gap) / design width.
     */
    static FrameLayout layoutAbsolute(IFForm form, List<JSONObject> widgetOptions, int width, int gap) {
        // Example: design width 1000, width 1180 and gap 20 give scale 1.2. Bounds {left 500, top
        // 100, width 500, height 200} then become x 610, y 130, w 580, h 220. That widget's right
        // edge lands at 1190, half a gap inside the scaled design edge of 1200.
        FrameLayout body = new FrameLayout(form.getContext());
        int designWidth = getDesignWidth(widgetOptions);
        // With no bounds anywhere the design width is 0, so the scale falls back to 1 instead of
        // dividing by zero.
        float scale = designWidth > 0 ? (width + gap) / (float) designWidth : 1f;
        for (JSONObject o : widgetOptions) {
            JSONObject bounds = o.optJSONObject("bounds");
            // Options without bounds are skipped here and never become widgets, unlike in the
            // phone portrait form.
            if (bounds == null) {
                continue;
            }
            int x = (int) (bounds.optInt("left") * scale + gap / 2);
            int y = (int) (bounds.optInt("top") * scale + gap / 2);
            // A widget scaled smaller than the gap still gets at least 1 px.
            int w = Math.max(1, (int) (bounds.optInt("width") * scale - gap));
            int h = Math.max(1, (int) (bounds.optInt("height") * scale - gap));
            IFWidget widget = form.createWidget(o, w, h);
            if (widget != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
                params.leftMargin = x;
                params.topMargin = y;
                body.addView(widget, params);
            }
        }
        // The minimum height is the scaled design height, so the scroller can reach the lowest
        // widget; gaps are not added.
        body.setMinimumHeight((int) (getDesignHeight(widgetOptions) * scale));
        return body;
    }

    @Override
    public boolean isOrientationPortrait() {
        return false;
    }
}
