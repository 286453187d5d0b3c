/*
 * Builds the pad version of the parameter panel. Each widget becomes one IFParaLabel4Pad row
 * showing its title, watermark hint and current value text. Tapping the value opens that widget's
 * editor through IFParameter.didClickItem. Rows are kept in a list in creation order, so
 * refreshWidgetRow and getLabel can find a widget's row by its index.
 */
package com.fr.android.parameter.ui;

import android.content.Context;
import android.view.View;

import com.fr.android.parameter.convert.IFParameter;
import com.fr.android.parameter.ui.uitools.IFParaLabel4Pad;
import com.fr.android.stable.IFReportShowType;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

import java.util.ArrayList;
import java.util.List;

/**
 * The pad parameter panel: one label-and-value row per widget (IFParaLabel4Pad); tapping the
 * value opens the widget's editor.
 */
public class IFParameterUI4Pad extends IFParameterUI {

    /**
     * Created with the first row and null until then. Position i holds widget i only when rows are
     * made once each, in index order.
     */
    private List<IFParaLabel4Pad> labels;

    public IFParameterUI4Pad(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject paraJSON,
                             String baseUrl, IFReportShowType showType, String entryId) {
        super(context, jsCx, parentScope, paraJSON, baseUrl, showType, entryId);
    }

    @Override
    protected View createWidgetRow(final Context context, final int index, final IFParameter parameter) {
        if (labels == null) {
            labels = new ArrayList<IFParaLabel4Pad>();
        }
        final IFParaLabel4Pad label = new IFParaLabel4Pad(context, parameter.getMobileUITitleLabel());
        label.setHint(parameter.getWatermark());
        label.setValueText(parameter.getValue4Label());
        label.getValueView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a disabled widget are ignored. Unlike the phone panel, this row itself
                // is handed to didClickItem.
                if (parameter.isEnabled()) {
                    parameter.didClickItem(context, jsCx, parentScope, index, sessionID, label);
                }
            }
        });
        label.setVisibility(parameter.isVisible() ? VISIBLE : GONE);
        labels.add(label);
        return label;
    }

    @Override
    protected void refreshWidgetRow(int index, IFParameter parameter) {
        // Does nothing when no row exists at that index yet, either because no rows were made or
        // the index is past the end.
        if (labels != null && index < labels.size()) {
            labels.get(index).setValueText(parameter.getValue4Label());
        }
    }

    public IFParaLabel4Pad getLabel(int index) {
        return labels == null || index >= labels.size() ? null : labels.get(index);
    }
}
