package com.fr.android.parameter.widgetattach;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Base of the phone views that show a parameter widget's value in the parameter panel. Subclasses
 * build their views in init; the optional setters do nothing here.
 */
public abstract class IFAbsFormParaWidgetAttacher extends LinearLayout implements IFFormParaWidgetAttacher {

	public IFAbsFormParaWidgetAttacher(Context context) {
		super(context);
		init(context);
	}

	protected abstract void init(Context context);

	@Override
	public abstract String getValue();

	public String getText() {
		return getValue();
	}

	@Override
	public abstract void setValue(String string);

	@Override
	public void setText(String string) {
		setValue(string);
	}

	@Override
	public void setHint(String hint) {
	}

	@Override
	public void setItems(ArrayList<String> items) {
	}

	@Override
	public void setClicklistener(View.OnClickListener l) {
	}

	public void setTextCenter(boolean center) {
	}

	public void setTextSize(int size) {
	}

	public void setEditorBackground(int resource) {
	}

	public void setDelimiter(String s) {
	}
}
