/*
 * Base for zoom preview dialogs. createMainBackground makes a padded vertical layout the content
 * view on a translucent black backdrop and returns it for subclasses to fill.
 */
package com.fr.android.form;

import android.graphics.Color;
import android.widget.LinearLayout;

import com.fr.android.platform.common.IFDialogActivity;
import com.fr.android.stable.IFHelper;

public abstract class IFZoom extends IFDialogActivity {
	protected static final int ZOOM_PADDING = 4; // 预览窗口padding值
	
	protected LinearLayout createMainBackground() {
		LinearLayout lLayout = new LinearLayout(this);
		setContentView(lLayout);
		// Alpha 200 of 255 makes the backdrop about 78% opaque.
		lLayout.setBackgroundColor(Color.argb(200, 0, 0, 0));
		lLayout.setOrientation(LinearLayout.VERTICAL);
		// The 4dp padding becomes pixels for this device, e.g. 8px at density 2.
		int padding = IFHelper.dip2px(this, ZOOM_PADDING);
		lLayout.setPadding(padding, padding, padding, padding);
		
		return lLayout;
	}
}
