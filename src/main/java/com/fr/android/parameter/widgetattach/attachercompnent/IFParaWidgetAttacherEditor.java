/*
 * Common contract for the editors that attachers wrap: a stored value, a hint, editor and button
 * image resources, and a click listener.
 */
package com.fr.android.parameter.widgetattach.attachercompnent;

import android.view.View;

/**
 * 组件公共实现
 */
public interface IFParaWidgetAttacherEditor {
	public void setValue(String value);
	public String getValue();

	public void setHint(String hint);
	public void setEditorResource(int id);
	public void setButtonResource(int id);
	public void setClicklistener(View.OnClickListener listener);
	
}
