/*
 * Tablet single-line text parameter widget wrapping one IFParaWidgetAttacherSimpleEditor4Pad,
 * which stays invisible until it is sized. Styling, value, hint and click calls pass straight to
 * the editor once it exists.
 */
package com.fr.android.parameter.widgetattach;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.parameter.widgetattach.attachercompnent.IFParaWidgetAttacherSimpleEditor4Pad;

public class IFFormParaTextAttacher4Pad extends IFAbsFormParaWidgetAttacher4Pad {
	public IFFormParaTextAttacher4Pad(Context context) {
		super(context);
	}

	private IFParaWidgetAttacherSimpleEditor4Pad text;

	@Override
	protected void init(Context context) {
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		text = new IFParaWidgetAttacherSimpleEditor4Pad(context);
		addView(text);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// Sizing happens once, on the first params with a positive width after init has assigned
		// text. The FILL_PARENT params from init are skipped because text is still null then and
		// the width is negative. With params of 500x0 the editor becomes 500 wide and falls back
		// to 28 dip for its text height.
		if (text != null && refresh == false && params.width > 0) {
			text.setSize(params.width, params.height);
			this.refresh = true;
		}
	}

	@Override
	public String getValue() {
		return text.getValue();
	}

	@Override
	public void setValue(String value) {
		text.setValue(value);
	}

	@Override
	public void setHint(String hint) {
		text.setHint(hint);
	}

	@Override
	public void setTextCenter(boolean isCenter) {
		// The editor passes the flag to the text view's setTextCenter.
		text.setCenter(isCenter);
	}

	@Override
	public void setEditorBackground(int resourceId) {
		text.setEditorResource(resourceId);
	}

	public void setTextColor(int color) {
		text.setTextColor(color);
	}

	@Override
	public void setTextSize(int px) {
		text.setTextSize(px);
	}

	@Override
	public void setClicklistener(View.OnClickListener OnClickListener) {
		text.setClicklistener(OnClickListener);
	}

}
