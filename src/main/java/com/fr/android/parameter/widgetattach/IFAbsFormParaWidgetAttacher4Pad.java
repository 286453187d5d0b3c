package com.fr.android.parameter.widgetattach;

import android.content.Context;

/**
 * Pad version of IFAbsFormParaWidgetAttacher: its editor takes the size of the layout params the
 * first time they have a width; refresh tells whether that has happened.
 */
public abstract class IFAbsFormParaWidgetAttacher4Pad extends IFAbsFormParaWidgetAttacher {

	protected boolean refresh;

	public IFAbsFormParaWidgetAttacher4Pad(Context context) {
		super(context);
	}
}
