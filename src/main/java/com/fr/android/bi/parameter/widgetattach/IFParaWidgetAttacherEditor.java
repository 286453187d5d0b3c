/*
 * Contract for a parameter editor view: string value, hint, editor and button backgrounds, and a
 * click listener.
 */
package com.fr.android.bi.parameter.widgetattach;

import android.view.View;

public interface IFParaWidgetAttacherEditor {

	void setValue(String string);

	String getValue();

	void setHint(String hint);

	void setEditorResource(int resource);

	void setButtonResource(int resource);

	void setClicklistener(View.OnClickListener l);
}
