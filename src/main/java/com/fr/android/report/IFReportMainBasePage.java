/*
 * A LinearLayout that passes touch events through the normal dispatch but catches any exception
 * thrown there and reports the event as not handled.
 */
package com.fr.android.report;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class IFReportMainBasePage extends LinearLayout{
	
	public IFReportMainBasePage(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean dispath = false;
		try {
			dispath = super.dispatchTouchEvent(event);
		} catch (Exception e) {
		}
		return dispath;
	}

}
