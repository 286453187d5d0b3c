/*
 * Phone single-line text parameter widget that fills its parent. It forwards value, hint,
 * centering, background, text colour, text size and click handling to one
 * IFParaWidgetAttacherSimpleEditor built in init. None of the methods checks for null, so init
 * must have run first.
 */
package com.fr.android.parameter.widgetattach;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.parameter.widgetattach.attachercompnent.IFParaWidgetAttacherSimpleEditor;

public class IFFormParaTextAttacher extends IFAbsFormParaWidgetAttacher {
	public IFFormParaTextAttacher(Context context) {
		super(context);
	}

	private IFParaWidgetAttacherSimpleEditor text;

	@Override
	protected void init(Context context) {
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		text = new IFParaWidgetAttacherSimpleEditor(context);
		addView(text);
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
		text.setCenter(isCenter);
	}

	@Override
	public void setEditorBackground(int resourceId) {
		// The editor applies this to its inner text view, but re-enabling the editor puts its
		// default background back.
		text.setEditorResource(resourceId);
	}

	public void setTextColor(int color) {
		text.setTextColor(color);
	}

	@Override
	public void setTextSize(int px) {
		// px goes unchanged to the inner text view's setTextSize.
		text.setTextSize(px);
	}

	@Override
	public void setClicklistener(View.OnClickListener OnClickListener) {
		// The editor registers the listener on its inner text view, not on its own layout.
		text.setClicklistener(OnClickListener);
	}

}
