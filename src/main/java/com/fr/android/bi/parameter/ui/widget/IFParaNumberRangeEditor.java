/*
 * Two numeric text boxes, each beside an "included" check box, edit the lower and the upper bound
 * of a number range. The constructor fills them from the widget's current value, and getValue
 * reads them back into the same JSON shape. No check is made here that the lower bound stays below
 * the upper one; the parameter panel's checkValid compares the two and does so only when both
 * parse as numbers.
 */
package com.fr.android.bi.parameter.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fr.android.bi.R;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The editor of a number range filter (33): the lower and the upper bound, each with a box for
 * "the bound itself included". The value is {"min", "max", "closemin", "closemax"}; an empty
 * bound is left open.
 */
public class IFParaNumberRangeEditor extends IFParaBaseEditor {

    private final EditText minEditor;
    private final EditText maxEditor;
    private final CheckBox closeMin;
    private final CheckBox closeMax;

    public IFParaNumberRangeEditor(Context context, JSONObject options) {
        super(context);
        JSONObject value = IFParaValuesLoader.readValue(options);
        minEditor = createBound(context, value.optString("min"));
        // A bound with no stored "closemin" or "closemax" starts out ticked, that is, included.
        closeMin = createClose(context, value.optBoolean("closemin", true));
        maxEditor = createBound(context, value.optString("max"));
        closeMax = createClose(context, value.optBoolean("closemax", true));
        addRow(context, minEditor, closeMin);
        addRow(context, maxEditor, closeMax);
    }

    private static EditText createBound(Context context, String text) {
        EditText editor = new EditText(context);
        // The keyboard allows digits, a decimal point and a minus sign, e.g. "-2.5", but the text
        // is never parsed in this class.
        editor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editor.setText(text);
        return editor;
    }

    private static CheckBox createClose(Context context, boolean checked) {
        CheckBox box = new CheckBox(context);
        box.setText(IFResourceUtil.getStringById(R.string.fr_bi_range_included));
        box.setChecked(checked);
        return box;
    }

    private void addRow(Context context, EditText editor, CheckBox close) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.addView(editor, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(close);
        addView(row);
    }

    @Override
    public String getValue() {
        JSONObject result = new JSONObject();
        try {
            // The bounds stay text, trimmed of spaces, so a box left blank gives "" and leaves
            // that side open.
            result.put("min", minEditor.getText().toString().trim());
            result.put("max", maxEditor.getText().toString().trim());
            // The flags are written even for an empty bound.
            result.put("closemin", closeMin.isChecked());
            result.put("closemax", closeMax.isChecked());
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        // If a put fails, the error is logged and whatever fields were already written are still
        // returned.
        return result.toString();
    }
}
