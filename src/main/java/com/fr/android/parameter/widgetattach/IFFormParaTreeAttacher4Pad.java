/*
 * Tablet tree parameter widget wrapping an IFParaWidgetAttacherButtonEditor4Pad with a down-arrow
 * icon. The editor starts invisible until this view's setLayoutParams forwards a positive width
 * once. The value and display text are kept apart: setValue stores a string, while setText changes
 * what is shown.
 */
package com.fr.android.parameter.widgetattach;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.parameter.widgetattach.attachercompnent.IFParaWidgetAttacherButtonEditor4Pad;
import com.fr.android.report.R;

public class IFFormParaTreeAttacher4Pad extends IFAbsFormParaWidgetAttacher4Pad {
	public IFFormParaTreeAttacher4Pad(Context context) {
		super(context);
	}

	private IFParaWidgetAttacherButtonEditor4Pad text;

	@Override
	protected void init(Context context) {
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		text = new IFParaWidgetAttacherButtonEditor4Pad(context);
		text.setButtonResource(R.drawable.fr_icon_down_normal);
		addView(text);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// Runs once, guarded by the inherited refresh flag, and skips init's FILL_PARENT params.
		// The height is passed along, but the button editor ignores it and uses 28 dip.
		if (text != null && refresh == false && params.width > 0) {
			text.setSize(params.width, params.height);
			this.refresh = true;
		}
	}

	@Override
	public String getValue() {
		return text == null ? "" : text.getValue();
	}

	@Override
	public void setValue(String value) {
		if (text != null) {
			text.setValue(value);
		}
	}

	@Override
	public void setText(String string) {
		if (text != null) {
			text.setText(string);
		}
	}

	@Override
	public String getText() {
		// Returns the displayed text, not the stored value; "" before the editor exists.
		return text == null ? "" : text.getText();
	}

	@Override
	public void setHint(String hint) {
		text.setHint(hint);
	}

	@Override
	public void setClicklistener(View.OnClickListener OnClickListener) {
		text.setClicklistener(OnClickListener);
	}
}
