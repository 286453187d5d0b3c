/*
 * Lays out two side-by-side NumberPickers for one sort object: one for the direction (a2z or z2a)
 * and one for the target to sort by. Both start from the sort object's "type" and its stored
 * target key. getSortResult writes the current picker values back into the same JSONObject passed
 * to the constructor and returns it, so the caller's object is changed. The name of the
 * sort-target field comes from KeyCompat.
 */
package com.fr.android.bi.contents;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.fr.android.bi.R;
import com.fr.android.bi.model.KeyCompat;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFBISortArea extends LinearLayout {
    /**
     * This value is subtracted from an array length to get the last index for
     * NumberPicker.setMaxValue.
     */
    private final static int DIMENSION_COUNT = 1;

    String key;
    private JSONObject sortObject;
    private JSONArray sortTargets;
    private NumberPicker sortPicker;
    private NumberPicker targetsPicker;

    private final KeyCompat keyCompat;

    public IFBISortArea(Context context, String key, JSONObject sort, JSONArray targets) {
        super(context);
        this.key = key;
        sortObject = sort;
        sortTargets = targets;
        keyCompat = KeyCompat.get();
        initUI();
    }

    private void initUI() {
        setPadding(0, IFHelper.dip2px(getContext(), 10), 0, IFHelper.dip2px(getContext(), 10));
        setGravity(Gravity.CENTER);
        // Because the area is clickable, taps on it are consumed here and not passed up to parent
        // click listeners such as the activity's close-on-tap backdrop.
        setClickable(true);
        String[] sorts = new String[]{
                IFResourceUtil.getStringById(R.string.fr_bi_sort_a2z),
                IFResourceUtil.getStringById(R.string.fr_bi_sort_z2a)
        };
        sortPicker = new NumberPicker(getContext());
        sortPicker.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(getContext(), 60), ViewGroup.LayoutParams.MATCH_PARENT));
        sortPicker.setMinValue(0);
        // The two labels give a range of 0..1, so index 0 is a2z and 1 is z2a. These match the
        // sort "type" codes.
        sortPicker.setMaxValue(sorts.length - DIMENSION_COUNT);
        sortPicker.setDisplayedValues(sorts);
        // A sort object with no "type" starts on a2z.
        sortPicker.setValue(sortObject.optInt("type", 0));
        sortPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        addView(sortPicker);

        // If no target key matches, the first target stays selected. If several keys match, the
        // last match wins.
        int index = 0;
        String sortTarget = sortObject.optString(keyCompat.sortTarget);
        String[] targets = new String[sortTargets.length()];
        for (int i = 0; i < sortTargets.length(); i++) {
            JSONObject object = sortTargets.optJSONObject(i);
            targets[i] = object.optString("name");
            if (IFComparatorUtils.equals(sortTarget, object.optString("key"))) {
                index = i;
            }
        }
        targetsPicker = new NumberPicker(getContext());
        targetsPicker.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        targetsPicker.setMinValue(0);
        targetsPicker.setMaxValue(targets.length - DIMENSION_COUNT);
        targetsPicker.setDisplayedValues(targets);
        targetsPicker.setValue(index);
        targetsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        addView(targetsPicker);
    }

    /**
     * The target picker's index maps back to that target's "key". For example, with targets
     * [{"key":"a"},{"key":"b"}] and the picker at 1, "b" is stored under the sort-target field,
     * and "type" gets the direction picker's value.
     */
    public JSONObject getSortResult() {
        int sort = sortPicker.getValue();
        int target = targetsPicker.getValue();
        try {
            sortObject.put("type", sort);
            sortObject.put(keyCompat.sortTarget, sortTargets.optJSONObject(target).optString("key"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sortObject;
    }
}
