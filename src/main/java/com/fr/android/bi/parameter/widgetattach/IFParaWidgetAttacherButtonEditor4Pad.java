/*
 * Pad button editor: a horizontal row with a text cell and an icon cell. It keeps a hidden value
 * separate from the shown text, so a caller can show one string and submit another. It starts
 * invisible and at a fixed height. setSize makes it visible and gives the text cell the row width
 * minus the icon slot.
 */
package com.fr.android.bi.parameter.widgetattach;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fr.android.bi.R;
import com.fr.android.bi.parameter.ui.IFParaTextView;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

public class IFParaWidgetAttacherButtonEditor4Pad extends LinearLayout implements IFParaWidgetAttacherEditor {

	private IFParaTextView tv;
	/**
	 * Stored value, independent of tv's text; it is null until setValue is called.
	 */
	private String value;
	private ImageView ic;

    public IFParaWidgetAttacherButtonEditor4Pad(Context context) {
		super(context);
		initUI(context);
	}

	/**
	 * The height argument is ignored; the row is always the 28 value from dip2px. If dip2px
	 * returns 60 for 30, a width of 300 leaves 240 for the text cell.
	 */
	public void setSize(int width, int height){
        this.setLayoutParams(new LinearLayout.LayoutParams(width, IFHelper.dip2px(getContext(), 28)));
        tv.setLayoutParams(new LinearLayout.LayoutParams(width - IFHelper.dip2px(getContext(), 30), IFHelper.dip2px(getContext(), 28)));
        this.setVisibility(VISIBLE);
	}

	private void initUI(Context context){
		// Starts full width at the fixed row height; setSize later replaces these params with an
		// explicit width.
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 28)));

        this.setOrientation(HORIZONTAL);
        tv = new IFParaTextView(context);
        tv.setTextSize(17);
        tv.setPadding(IFHelper.dip2px(context, 5), IFHelper.dip2px(context, 5), IFHelper.dip2px(context, 5), IFHelper.dip2px(context, 5));
		tv.setBackgroundResource(R.drawable.fr_button_edit_normal);
        addView(tv);

        ic = new ImageView(context);
        ic.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(getContext(), 30), LinearLayout.LayoutParams.MATCH_PARENT));
        // A white backing behind the icon.
        ic.setBackgroundColor(0xffffffff);
        ic.setPadding(IFHelper.dip2px(context, 7), IFHelper.dip2px(context, 3), 0,IFHelper.dip2px(context, 3));
        addView(ic);
        // Kept hidden until setSize is called, so the row never appears with its default sizing.
        this.setVisibility(INVISIBLE);
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}

	public void setText(String string) {
		// Each text set also forces the dark text color.
		tv.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
		tv.setText(string);
	}

	public String getText() {
		// Guards against tv being null, which it cannot be once initUI has run in the constructor.
		return tv == null ? "" : tv.getText();
	}

	@Override
	public void setHint(String hint) {
		tv.setHint(hint);
	}

	@Override
	public void setEditorResource(int resource) {
		tv.setBackgroundResource(resource);
	}

	@Override
	public void setButtonResource(int resource) {
		ic.setImageResource(resource);
	}

	@Override
	public void setClicklistener(View.OnClickListener l) {
		// The listener goes on the whole row, so taps on both the text and the icon trigger it.
		this.setOnClickListener(l);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (!enabled){
			// Disabled rows are dimmed to 30% opacity instead of changing the background.
			setAlpha(0.3f);
		} else {
			setAlpha(1f);
		}
	}

}
