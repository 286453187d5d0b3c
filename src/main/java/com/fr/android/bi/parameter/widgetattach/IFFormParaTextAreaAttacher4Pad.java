/*
 * Pad text-area parameter widget that wraps one simple editor and forwards value, hint, click and
 * enabled calls to it. The editor is created in init. It stays hidden until the first positive
 * width arrives through setLayoutParams and is sized from it.
 */
package com.fr.android.bi.parameter.widgetattach;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class IFFormParaTextAreaAttacher4Pad extends IFAbsFormParaWidgetAttacher {
	
	private IFParaWidgetAttacherSimpleEditor4Pad text;
	/**
	 * Set once the editor has been sized, so later layout changes do not resize it.
	 */
	private boolean refresh = false;

    public IFFormParaTextAreaAttacher4Pad(Context context) {
		super(context);
	}

	protected void init(Context context){
        // The editor does not exist yet here, so this call only sets this container's params;
        // MATCH_PARENT is negative and would not pass the width check anyway.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        text = new IFParaWidgetAttacherSimpleEditor4Pad(context);
        addView(text);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
		super.setLayoutParams(layoutParams);

		// Only the first positive width sizes the editor; for example, params of 400 by 0 call
		// setSize(400, 0), and the editor falls back to its default height.
		if (text != null && !refresh && layoutParams.width > 0){
			text.setSize(layoutParams.width,layoutParams.height);
			refresh = true;
		}
	}

	@Override
	public String getValue() {
		return text.getValue();
	}


    @Override
    public void setValue(String string) {
        text.setValue(string);
    }

	@Override
	public void setHint(String hint) {
		text.setHint(hint);
	}


	@Override
	public void setClicklistener(View.OnClickListener l) {
		text.setClicklistener(l);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
	}
}
