/*
 * Lays the phone portrait form out as a single column: the options are sorted by design top, then
 * by left, and each widget gets its own row.
 */
package com.fr.android.form;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.stable.IFHelper;
import com.fr.android.ui.IFWidget;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

import java.util.List;

/**
 * The phone portrait form: the widgets one under the other (in the order of their design top,
 * then left), each as wide as the screen shows and as high as its design height scaled by the
 * same factor, at least 48dp.
 */
public class IFForm4Phone extends IFForm {

    /**
     * The floor for every row, including rows of widgets without bounds.
     */
    private static final int MIN_HEIGHT_DP = 48;

    public IFForm4Phone(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String uiTitle, JSONObject options,
                        String sessionID, boolean isFavourite, int entryinfoid, int showWidth, int showHeight) {
        super(context, jsCx, parentScope, uiTitle, options, sessionID, isFavourite, entryinfoid, showWidth, showHeight);
        initLayout();
    }

    @Override
    protected View createBody(List<JSONObject> widgetOptions) {
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        int gap = getGap();
        // Top and bottom padding of half a gap add to each row's half-gap margins, so the outer
        // edges and the spaces between rows all come to one full gap.
        body.setPadding(gap, gap / 2, gap, gap / 2);
        // Sorts the list in place, so the widgets list, and with it the request-code indexes,
        // follows this sorted order. Missing bounds count as top 0 and left 0.
        java.util.Collections.sort(widgetOptions, new java.util.Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                JSONObject ba = a.optJSONObject("bounds");
                JSONObject bb = b.optJSONObject("bounds");
                int ta = ba == null ? 0 : ba.optInt("top");
                int tb = bb == null ? 0 : bb.optInt("top");
                if (ta != tb) {
                    return ta - tb;
                }
                return (ba == null ? 0 : ba.optInt("left")) - (bb == null ? 0 : bb.optInt("left"));
            }
        });
        int designWidth = getDesignWidth(widgetOptions);
        // Unlike the pad layout, the scale ignores the gap: the show width divided by the design
        // width.
        float scale = designWidth > 0 ? showWidth / (float) designWidth : 1f;
        int minHeight = IFHelper.dip2px(getContext(), MIN_HEIGHT_DP);
        for (JSONObject o : widgetOptions) {
            JSONObject bounds = o.optJSONObject("bounds");
            // Example: design width 360 and show width 1080 give scale 3, so a design height of 20
            // becomes 60 px. If 48dp is 144 px, the row is raised to 144. A widget without bounds
            // gets exactly the minimum.
            int height = bounds == null ? minHeight : Math.max(minHeight, (int) (bounds.optInt("height") * scale));
            IFWidget widget = createWidget(o, showWidth, height);
            if (widget != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                params.setMargins(0, gap / 2, 0, gap / 2);
                body.addView(widget, params);
            }
        }
        return body;
    }

    @Override
    public boolean isOrientationPortrait() {
        return true;
    }
}
