/*
 * Phone tree parameter widget: a button editor showing a down-arrow icon beside a text area. It
 * keeps two separate strings. setValue and getValue store the underlying value without showing it,
 * while setText and getText change what the user sees. The value and text accessors tolerate a
 * null editor; setHint and setClicklistener do not.
 */
package com.fr.android.parameter.widgetattach;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.parameter.widgetattach.attachercompnent.IFParaWidgetAttacherButtonEditor;
import com.fr.android.report.R;

public class IFFormParaTreeAttacher extends IFAbsFormParaWidgetAttacher {
	public IFFormParaTreeAttacher(Context context) {
		super(context);
	}

	private IFParaWidgetAttacherButtonEditor text;

	@Override
	protected void init(Context context) {
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		text = new IFParaWidgetAttacherButtonEditor(context);
		// The editor's icon stays empty until a resource is given, so the arrow is set right after
		// construction.
		text.setButtonResource(R.drawable.fr_icon_down_normal);
		addView(text);
	}

	@Override
	public String getValue() {
		// Returns "" before the editor exists. Afterwards it returns the editor's stored string,
		// which is null until setValue is called.
		return text == null ? "" : text.getValue();
	}

	@Override
	public void setValue(String value) {
		if (text != null) {
			text.setValue(value);
		}
	}

	@Override
	public String getText() {
		return text == null ? "" : text.getText();
	}

	@Override
	public void setText(String string) {
		if (text != null) {
			text.setText(string);
		}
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
