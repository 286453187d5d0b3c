/*
 * Tablet text-area parameter widget built around one IFParaWidgetAttacherSimpleEditor4Pad, which
 * starts invisible. The editor is sized and shown only through setLayoutParams, and only once,
 * guarded by the inherited refresh flag. All other calls delegate to the editor.
 */
package com.fr.android.parameter.widgetattach;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.parameter.widgetattach.attachercompnent.IFParaWidgetAttacherSimpleEditor4Pad;

public class IFFormParaTextAreaAttacher4Pad extends IFAbsFormParaWidgetAttacher4Pad {
	public IFFormParaTextAreaAttacher4Pad(Context context) {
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
		// The params set inside init arrive before text exists and use FILL_PARENT (a negative
		// width), so they never trigger sizing. The first later params with a positive width, e.g.
		// 400 wide, call setSize once; later layout changes are not forwarded.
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
	public void setClicklistener(View.OnClickListener OnClickListener) {
		text.setClicklistener(OnClickListener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
	}
}
