/*
 * Two sliders over 1000 steps pick the lower and upper end of a numeric interval. Only after
 * setNetworkPara's answer arrives are from and to known and the sliders set to the stored value.
 * Until then both ends read as 0. Each slider change maps its step back linearly into from..to,
 * pushes the other slider so the ends never cross, and refreshes the text above the sliders.
 */
package com.fr.android.bi.parameter.ui.widget;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFUIConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The editor of an interval slider (36): two sliders over the field's range (its smallest and
 * largest value, from the server), for the lower and the upper end. The value is {"min", "max"}.
 */
public class IFParaSliderEditor extends IFParaBaseEditor implements SeekBar.OnSeekBarChangeListener {

    /**
     * The number of slider steps, which sets the resolution: over the range 0 to 50, one step is
     * 0.05.
     */
    private static final int STEPS = 1000;

    private final JSONObject options;
    private final SeekBar lower;
    private final SeekBar upper;
    private final TextView shown;
    /**
     * from and to hold the field's smallest and largest value; both stay 0 until the server
     * answers.
     */
    private double from;
    private double to;

    public IFParaSliderEditor(Context context, JSONObject options) {
        super(context);
        this.options = options;
        shown = new TextView(context);
        shown.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        addView(shown);
        lower = new SeekBar(context);
        upper = new SeekBar(context);
        for (SeekBar bar : new SeekBar[]{lower, upper}) {
            bar.setMax(STEPS);
            bar.setOnSeekBarChangeListener(this);
            addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void setNetworkPara(String serverUrl, String sessionID) {
        IFParaValuesLoader.load(serverUrl, sessionID, options, new IFParaValuesLoader.Receiver() {
            @Override
            public void onValues(JSONObject answer) {
                // A missing "max" falls back to from, which gives an empty range and puts both
                // sliders at step 0.
                from = answer.optDouble("min", 0);
                to = answer.optDouble("max", from);
                JSONObject value = IFParaValuesLoader.readValue(options);
                // The stored ends default to the field's own ends, so a widget without a value
                // shows the whole range.
                lower.setProgress(toProgress(value.optDouble("min", from)));
                upper.setProgress(toProgress(value.optDouble("max", to)));
                showRange();
            }
        });
    }

    /**
     * Maps a number to its step, e.g. with from 10 and to 20, the value 15 gives (5 / 10) * 1000 =
     * 500; an empty or reversed range gives 0 instead of dividing by zero.
     */
    private int toProgress(double number) {
        return to <= from ? 0 : (int) Math.round((number - from) / (to - from) * STEPS);
    }

    /**
     * The inverse of toProgress, computed in double: with from 10 and to 20, step 500 gives 10 +
     * 10 * 500 / 1000 = 15.
     */
    private double toNumber(SeekBar bar) {
        return from + (to - from) * bar.getProgress() / STEPS;
    }

    private void showRange() {
        shown.setText(toNumber(lower) + " - " + toNumber(upper));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // the two ends do not cross: the other one is pushed along
        if (seekBar == lower && progress > upper.getProgress()) {
            // Setting the other bar calls this method again for that bar; its progress then equals
            // this one, so neither branch fires and the calls stop.
            upper.setProgress(progress);
        } else if (seekBar == upper && progress < lower.getProgress()) {
            lower.setProgress(progress);
        }
        // The text shows both ends as doubles, e.g. "10.0 - 15.0".
        showRange();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public String getValue() {
        JSONObject result = new JSONObject();
        try {
            // The ends are written as numbers, rounded to the slider's steps, and not as the exact
            // stored values.
            result.put("min", toNumber(lower));
            result.put("max", toNumber(upper));
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        return result.toString();
    }
}
