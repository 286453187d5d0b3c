/*
 * Phone text-area parameter widget that fills its parent and hands every call to one
 * IFParaWidgetAttacherSimpleEditor created in init. Value, hint, click listener and enabled state
 * pass straight through, so the editor must exist before any of them is called.
 */
package com.fr.android.parameter.widgetattach;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.parameter.widgetattach.attachercompnent.IFParaWidgetAttacherSimpleEditor;

public class IFFormParaTextAreaAttacher extends IFAbsFormParaWidgetAttacher {
	public IFFormParaTextAreaAttacher(Context context) {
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
	public void setClicklistener(View.OnClickListener OnClickListener) {
		text.setClicklistener(OnClickListener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Both this layout and the editor are switched, because the editor also swaps its
		// background on each change.
		super.setEnabled(enabled);
		text.setEnabled(enabled);
	}
}
