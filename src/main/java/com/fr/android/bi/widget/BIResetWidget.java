/*
 * A widget that draws one full-size button with the fr_reset label, a fixed blue background and
 * text sized from the display area. It holds no data, so initData and refreshData do nothing. The
 * button exists only after createRenderer has run, so setClickListener must be called after that.
 */
package com.fr.android.bi.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fr.android.bi.R;
import com.fr.android.stable.IFResourceUtil;

import org.json.JSONObject;

public class BIResetWidget extends BIBaseWidget {
    private Button button;


    public BIResetWidget(Context context, JSONObject widgetOptions, String sessionID, int entryInfoID, int width, int height, boolean appRelayout) {
        super(context, widgetOptions, sessionID, entryInfoID, width, height, appRelayout);
    }

    @Override
    protected void initData() {

    }

    @NonNull
    @Override
    protected View createRenderer() {
        button = new Button(getContext());
        // Padding is cleared so the text-size rule below is measured against the whole button
        // area.
        button.setPadding(0, 0, 0, 0);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        button.setText(IFResourceUtil.getStringById(R.string.fr_reset));
        // The size is in raw pixels, half of the smaller display side. For example, showWidth 300
        // and showHeight 80 give 40 px text.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(showWidth, showHeight) / 2);
        button.setBackgroundColor(Color.parseColor("#65bce7"));
        return button;
    }

    @Override
    public void refreshData() {

    }

    /**
     * Call only after createRenderer, because button is assigned there and is null before.
     */
    public void setClickListener(View.OnClickListener o) {
        button.setOnClickListener(o);
    }
}
