/*
 * A scrolling list of check boxes, one per value the server sends, each ticked if the widget's
 * current value already picked it. The constructor reads the picked values and the select type.
 * setNetworkPara then fills in the boxes when the answer comes back. getValue writes the ticked
 * texts together with the unchanged select type.
 */
package com.fr.android.bi.parameter.ui.widget;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFUIConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The editor of a text filter (32): the field's values from the server, one check box each, the
 * picked ones ticked. The value is {"type": 1 (belongs to) or 2 (does not), "value": [picked]}.
 */
public class IFParaTextListEditor extends IFParaBaseEditor {

    private final JSONObject options;
    private final LinearLayout rows;
    private final List<CheckBox> boxes = new ArrayList<CheckBox>();
    /**
     * A linked set keeps the picked values in their stored order and holds each value once.
     */
    private final Set<String> picked = new LinkedHashSet<String>();
    private final int selectType;

    public IFParaTextListEditor(Context context, JSONObject options) {
        super(context);
        this.options = options;
        JSONObject value = IFParaValuesLoader.readValue(options);
        // The select type defaults to 1 and no control in this editor changes it; getValue writes
        // it back as read.
        selectType = value.optInt("type", 1);
        JSONArray values = value.optJSONArray("value");
        for (int i = 0; values != null && i < values.length(); i++) {
            picked.add(values.optString(i));
        }
        ScrollView scroll = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        scroll.addView(rows);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setNetworkPara(String serverUrl, String sessionID) {
        // The boxes appear only when this answer arrives; until then the list is empty.
        IFParaValuesLoader.load(serverUrl, sessionID, options, new IFParaValuesLoader.Receiver() {
            @Override
            public void onValues(JSONObject answer) {
                showValues(answer.optJSONArray("values"));
            }
        });
    }

    private void showValues(JSONArray values) {
        // Clearing both the views and the box list keeps them matched if values arrive again.
        rows.removeAllViews();
        boxes.clear();
        for (int i = 0; values != null && i < values.length(); i++) {
            CheckBox box = new CheckBox(getContext());
            box.setText(values.optString(i));
            box.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
            // Only exact text matches are ticked; a picked value that is not among the server's
            // values gets no box.
            box.setChecked(picked.contains(values.optString(i)));
            boxes.add(box);
            rows.addView(box);
        }
    }

    @Override
    public String getValue() {
        JSONArray values = new JSONArray();
        // With no boxes, because the values have not arrived or the server sent none, the stored
        // pick is returned unchanged.
        if (boxes.isEmpty()) {
            values = new JSONArray(picked);
        }
        // Once boxes exist, only ticked ones count, so picks the server did not list are dropped
        // from the value.
        for (CheckBox box : boxes) {
            if (box.isChecked()) {
                values.put(box.getText().toString());
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("type", selectType);
            result.put("value", values);
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        return result.toString();
    }
}
