/*
 * Contract for a form-parameter widget: it carries a string value and accepts text, hint, item
 * list and click listener.
 */
package com.fr.android.bi.parameter.widgetattach;

import android.view.View;

import java.util.ArrayList;

public interface IFFormParaWidgetAttacher {

	String getValue();

	void setValue(String string);

	void setText(String string);

	void setHint(String hint);

	void setItems(ArrayList<String> items);

	void setClicklistener(View.OnClickListener l);

}
