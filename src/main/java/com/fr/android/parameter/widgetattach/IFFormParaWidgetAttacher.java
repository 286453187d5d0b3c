/*
 * Common contract for form parameter attachers: a stored value, display text, a list of items, a
 * hint and a click listener, which callers use without knowing the concrete widget.
 */
package com.fr.android.parameter.widgetattach;

import android.view.View;

import java.util.ArrayList;

public interface IFFormParaWidgetAttacher {

	public String getValue();

	public void setValue(String value);

	public void setClicklistener(View.OnClickListener onClickListener);

	public void setText(String string);

	public void setItems(ArrayList<String> items);

	public void setHint(String hint);
}
