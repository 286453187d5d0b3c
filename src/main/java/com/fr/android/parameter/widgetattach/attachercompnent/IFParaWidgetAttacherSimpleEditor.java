/*
 * Phone text editor: one text view filling a 28-dip-high row. Unlike the button editors, the value
 * is the displayed text itself. setValue writes it in the dark colour, and getValue reads it back
 * as a String. Clicks register on the inner text view, and enabling or disabling swaps its
 * background between two drawables.
 */
package com.fr.android.parameter.widgetattach.attachercompnent;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.parameter.ui.uitools.IFParaTextView;
import com.fr.android.report.R;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

public class IFParaWidgetAttacherSimpleEditor extends LinearLayout implements IFParaWidgetAttacherEditor {
	public IFParaWidgetAttacherSimpleEditor(Context context) {
		super(context);
		initUI(context);
	}

	private IFParaTextView tv;

	private void initUI(Context context) {
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, IFHelper.dip2px(context, 28)));

		tv = new IFParaTextView(context);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, IFHelper.dip2px(context, 28)));
		tv.setTextSize(17);
		tv.setPadding(IFHelper.dip2px(context, 5), IFHelper.dip2px(context, 5), IFHelper.dip2px(context, 5),
				IFHelper.dip2px(context, 5));
		tv.setBackgroundResource(R.drawable.fr_button_edit_normal);
		addView(tv);
	}

	@Override
	public void setValue(String value) {
		// The dark colour is set before the text, so any colour from setTextColor is replaced
		// whenever the value changes.
		tv.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
		tv.setText(value);
	}

	@Override
	public String getValue() {
		// Concatenation with "" turns whatever getText returns into a String.
		return tv.getText() + "";
	}

	@Override
	public void setHint(String hint) {
		tv.setHint(hint);
	}

	public void setCenter(boolean value) {
		tv.setTextCenter(value);
	}

	@Override
	public void setEditorResource(int id) {
		tv.setBackgroundResource(id);
	}

	/**
	 * This editor has no icon, so the id is ignored.
	 */
	@Override
	public void setButtonResource(int id) {
	}

	public void setTextColor(int color) {
		tv.setTextColor(color);
	}

	public void setTextSize(int px) {
		tv.setTextSize(px);
	}

	@Override
	public void setClicklistener(View.OnClickListener listener) {
		// The listener goes on the inner text view, not on this layout.
		tv.setOnClickListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Re-enabling restores the default background and discards any resource set earlier
		// through setEditorResource. Disabling uses a different drawable in place of dimming.
		if (enabled) {
			tv.setBackgroundResource(R.drawable.fr_button_edit_normal);
		} else {
			tv.setBackgroundResource(R.drawable.fr_button_name_password);
		}
	}
}
