/*
 * Shows static text taken from the widget options' "content" key, styled from an optional "style"
 * object. initData reads the text, the style and the pixel limits. createRenderer inflates the
 * layout and applies the styles. On portrait phones, onMeasure makes the widget as tall as the
 * text, clamped between the minimum and maximum heights, plus padding top and bottom. On tablets,
 * each touch registers an event with the link manager for this session.
 */
package com.fr.android.bi.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fr.android.bi.R;
import com.fr.android.chart.IFChartWebEvent;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.utils.IFLinkManager;

import org.json.JSONObject;

public class BITextWidget extends BIBaseWidget {

    /**
     * The minimum text height in dp, which initData turns into pixels for onMeasure.
     */
    public static final int BI_TEXT_MIN_HEIGHT = 70;

    private String text;
    private TextView totalText;
    private JSONObject style;

    private int minHeight;
    private int maxHeight;
    private int padding;

    /**
     * This event is handed to IFLinkManager on tablet touches. It never intercepts touches and
     * always reports 1 from getScrollInY.
     */
    private IFChartWebEvent mEvent = new IFChartWebEvent() {
        @Override
        public boolean isInterceptTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public int getScrollInY() {
            return 1;
        }
    };

    public BITextWidget(Context context, JSONObject widgetOptions, String sessionID, int entryInfoID, int showWidth, int showHeight, boolean appRelayout) {
        super(context, widgetOptions, sessionID, entryInfoID, showWidth, showHeight, appRelayout);
    }

    /**
     * createRenderer and onMeasure rely on these values. The limits are 70 dp, 350 dp and 5 dp of
     * padding, all turned into pixels with the device density.
     */
    @Override
    protected void initData() {
        JSONObject options = getWidgetOptions();
        text = options.optString("content");
        style = options.optJSONObject("style");
        minHeight = IFHelper.dip2px(getContext(), BI_TEXT_MIN_HEIGHT);
        maxHeight = IFHelper.dip2px(getContext(), 350.0f);
        padding = IFHelper.dip2px(getContext(), 5.0f);
    }

    @NonNull
    @Override
    protected View createRenderer() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fr_bi_text_widget_content, this, false);
        totalText = (TextView) view.findViewById(R.id.fr_bi_text_widget_text);
        totalText.setText(text);
        applyStyles(totalText);
        return view;
    }


    /**
     * When there is no style object, nothing is changed and the layout defaults apply. The
     * background colour goes on the main body, not on the text view.
     */
    private void applyStyles(TextView textView) {
        if (style != null) {
            String color = style.optString("color", "#000000");
            // An empty string falls back to black. The optString default only covers a missing
            // key, not an empty value.
            if (IFStringUtils.isEmpty(color)) {
                color = "#000000";
            }
            textView.setTextColor(Color.parseColor(color));
            String background = style.optString(keyCompat.backgroundColor, "#ffffff");
            if (IFStringUtils.isEmpty(background)) {
                background = "#ffffff";
            }
            getMainBody().setBackgroundColor(Color.parseColor(background));

            // setTextSize(float) reads the value as sp, with 17 as the default.
            textView.setTextSize(style.optInt(keyCompat.fontSize, 17));

            textView.setTypeface(IFStringUtils.equals(style.optString(keyCompat.fontWeight), "bold") ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            textView.getPaint().setUnderlineText(IFStringUtils.equals(style.optString(keyCompat.textDecoration), "underline"));

            if (IFStringUtils.equals(style.optString(keyCompat.fontStyle), "italic")) {
                // Italic is drawn by skewing the glyphs horizontally rather than by choosing an
                // italic typeface.
                textView.getPaint().setTextSkewX(-0.25f);
            }
            String textAlign = style.optString(keyCompat.textAlign);
            // Only center, left and right are recognised; any other value keeps the layout's
            // gravity. center sets only the horizontal part.
            if (!IFStringUtils.isEmpty(textAlign)) {
                if (IFStringUtils.equals(textAlign, "center")) {
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                } else if (IFStringUtils.equals(textAlign, "left")) {
                    textView.setGravity(Gravity.LEFT);
                } else if (IFStringUtils.equals(textAlign, "right")) {
                    textView.setGravity(Gravity.RIGHT);
                }
            }
        }
    }

    @Override
    public void refreshData() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2: the text measures 900 px, is capped at 700 px (350 dp), and 10 px
        // of padding is added on each side, giving 720 px.
        if (!IFDeviceUtils.isPad(getContext()) && !IFDeviceUtils.isLandScape(getContext())) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);

            // The first pass finds the text's natural height. The second pass measures the
            // children again at the clamped height with the original mode.
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            int measureHeight = totalText.getMeasuredHeight();
            if (measureHeight < minHeight) {
                measureHeight = minHeight;
            } else if (measureHeight > maxHeight) {
                measureHeight = maxHeight;
            }
            measureHeight = measureHeight + padding * 2;
            measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measureHeight, mode));
            setMeasuredDimension(width, measureHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only tablets register mEvent as the current chart view for this session before normal
        // dispatch.
        if (IFDeviceUtils.isPad()) {
            IFLinkManager.setCurrentChartView(getSessionID(), mEvent);
        }
        return super.dispatchTouchEvent(ev);
    }
}
