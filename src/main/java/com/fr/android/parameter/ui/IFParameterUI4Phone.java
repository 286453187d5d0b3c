/*
 * Builds the phone version of the parameter panel. Each widget becomes a vertical row with its
 * title above a value box, and tapping the box opens the widget's editor through
 * IFParameter.didClickItem. The value boxes are kept in creation order, so refreshWidgetRow can
 * rewrite a widget's shown value by index and getAttacher can hand a box out.
 */
package com.fr.android.parameter.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.parameter.convert.IFParameter;
import com.fr.android.parameter.widgetattach.IFAbsFormParaWidgetAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaTextAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaTreeAttacher;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFUIConstants;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone parameter panel: one row per widget (its label over its value box: a drop-down box
 * for widgets with choices, a text box otherwise). Tapping a row opens the widget's editor over
 * the report (IFParameter.didClickItem).
 */
public class IFParameterUI4Phone extends IFParameterUI {

    /**
     * Holds only the value boxes, not whole rows. It is created with the first row, and position i
     * matches widget i only when rows are made once each, in index order.
     */
    private List<IFAbsFormParaWidgetAttacher> attachers;

    public IFParameterUI4Phone(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject paraJSON,
                               String baseUrl, IFReportShowType showType, String entryId) {
        super(context, jsCx, parentScope, paraJSON, baseUrl, showType, entryId);
    }

    @Override
    protected View createWidgetRow(final Context context, final int index, final IFParameter parameter) {
        if (attachers == null) {
            attachers = new ArrayList<IFAbsFormParaWidgetAttacher>();
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(VERTICAL);
        int padding = IFHelper.dip2px(context, 6);
        row.setPadding(0, padding, 0, padding);
        TextView label = new TextView(context);
        label.setText(parameter.getMobileUITitleLabel());
        label.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        label.setTextSize(15);
        row.addView(label);
        JSONObject options = parameter.getOptions();
        JSONObject control = options == null ? null : options.optJSONObject("controlAttr");
        // The box type depends only on whether options.controlAttr has a "data" key.
        // {"controlAttr":{"data":[...]}} gives the tree (drop-down) box, while null options, no
        // controlAttr or no data key give a plain text box.
        IFAbsFormParaWidgetAttacher attacher = control != null && control.has("data")
                ? new IFFormParaTreeAttacher(context) : new IFFormParaTextAttacher(context);
        attacher.setHint(parameter.getWatermark());
        attacher.setText(parameter.getValue4Label());
        attacher.setClicklistener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parameter.isEnabled()) {
                    // Disabled widgets ignore taps. No row view is passed here, unlike the pad
                    // panel, which passes its label.
                    parameter.didClickItem(context, jsCx, parentScope, index, sessionID, null);
                }
            }
        });
        attachers.add(attacher);
        row.addView(attacher);
        // Visibility is set on the whole row, so a hidden widget's title disappears together with
        // its box.
        row.setVisibility(parameter.isVisible() ? VISIBLE : GONE);
        return row;
    }

    @Override
    protected void refreshWidgetRow(int index, IFParameter parameter) {
        if (attachers != null && index < attachers.size()) {
            attachers.get(index).setText(parameter.getValue4Label());
        }
    }

    /**
     * The value box of widget number index (what the panel shows for it).
     */
    public IFAbsFormParaWidgetAttacher getAttacher(int index) {
        return attachers == null || index >= attachers.size() ? null : attachers.get(index);
    }
}
