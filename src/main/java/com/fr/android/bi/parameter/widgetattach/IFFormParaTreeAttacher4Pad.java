/*
 * Pad tree parameter widget that wraps a button editor showing a down-arrow icon. Unlike the base
 * class, it keeps the value separate from the displayed text. Value and text calls are guarded
 * against a missing editor, and the editor is sized once, on the first positive layout width.
 */
package com.fr.android.bi.parameter.widgetattach;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.bi.R;

public class IFFormParaTreeAttacher4Pad extends IFAbsFormParaWidgetAttacher {

	private IFParaWidgetAttacherButtonEditor4Pad text;

	public IFFormParaTreeAttacher4Pad(Context context) {
		super(context);
	}

	/**
	 * This initializer runs after the super constructor's init call, so the flag is false again
	 * once construction ends.
	 */
	private boolean refresh = false;

	protected void init(Context context){
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.MATCH_PARENT));
        text = new IFParaWidgetAttacherButtonEditor4Pad(context);
		// The drop-down icon fills the 30-unit image slot at the right of the button editor.
		text.setButtonResource(R.drawable.fr_icon_down_normal);
		addView(text);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
		super.setLayoutParams(layoutParams);

		// Sizing happens only once; later params with other widths leave the editor as it is.
		if (text != null && !refresh && layoutParams.width > 0){
            text.setSize(layoutParams.width,layoutParams.height);
            refresh = true;
		}
	}

	@Override
	public String getValue() {
		// An empty string is returned when the editor has not been created, rather than throwing.
		return text == null ? "" : text.getValue();
	}

    @Override
    public void setValue(String string) {
        if(text != null) {
            text.setValue(string);
        }
    }

	@Override
	public void setText(String string) {
		if(text != null) {
			text.setText(string);
		}
	}

	@Override
	public String getText() {
		return text == null ? "" : text.getText();
	}

	@Override
	public void setHint(String hint) {
		text.setHint(hint);
	}

	@Override
	public void setClicklistener(View.OnClickListener l) {
		text.setClicklistener(l);
	}
}
