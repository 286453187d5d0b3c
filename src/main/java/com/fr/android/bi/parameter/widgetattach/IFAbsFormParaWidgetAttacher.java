/*
 * Base for pad form-parameter widgets: a LinearLayout that runs the subclass's init from its
 * constructor. Text access is routed to the value methods by default. Setters that a widget may
 * not support are left as no-ops for subclasses to override.
 */
package com.fr.android.bi.parameter.widgetattach;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class IFAbsFormParaWidgetAttacher extends LinearLayout implements IFFormParaWidgetAttacher {

	/**
	 * init runs inside this constructor, before the subclass's own field initializers, so a
	 * subclass field with an initializer is reset to that value after init returns.
	 */
	public IFAbsFormParaWidgetAttacher(Context context) {
		super(context);
		init(context);
	}

	protected abstract void init(Context context);

	@Override
	public abstract String getValue();

	/**
	 * By default the displayed text and the stored value are the same string; subclasses that keep
	 * them apart override both.
	 */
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

	public void setTextCenter(boolean center){

	}

	public void setTextSize(int size){

	}

	public void setEditorBackground(int resource) {

	}

	public void  setDelimiter(String s) {

	}

}
