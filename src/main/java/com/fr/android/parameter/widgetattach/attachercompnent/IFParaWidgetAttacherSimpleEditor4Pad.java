/*
 * Tablet text editor: one text view, centred in a layout that starts invisible and has no set
 * size. setSize gives the layout the requested size and the text view the same width, with the
 * requested height when positive and 28 dip otherwise, and then shows it. Value handling, click
 * routing and enable styling follow the phone editor.
 */
package com.fr.android.parameter.widgetattach.attachercompnent;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.parameter.ui.uitools.IFParaTextView;
import com.fr.android.report.R;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

public class IFParaWidgetAttacherSimpleEditor4Pad extends LinearLayout implements IFParaWidgetAttacherEditor {
	public IFParaWidgetAttacherSimpleEditor4Pad(Context context) {
		super(context);
		initUI(context);
	}

	private IFParaTextView tv;

	public void setSize(int width, int height) {
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		// A height of zero or less gets the 28-dip fallback for the text view. For example,
		// setSize(400, 0) gives a 400x0 layout with a 400 px by 28 dip text view, while
		// setSize(400, 60) makes both 400x60.
		if (height > 0) {
			tv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		} else {
			tv.setLayoutParams(new LinearLayout.LayoutParams(width, IFHelper.dip2px(getContext(), 28)));
		}

		this.setVisibility(View.VISIBLE);
	}

	private void initUI(Context context) {
		// Places the text view in the middle of the layout whenever setSize leaves the layout a
		// different size from the text view.
		setGravity(Gravity.CENTER);

		tv = new IFParaTextView(context);
		tv.setTextSize(17);
		tv.setPadding(IFHelper.dip2px(context, 5), IFHelper.dip2px(context, 5), IFHelper.dip2px(context, 5),
				IFHelper.dip2px(context, 5));
		tv.setBackgroundResource(R.drawable.fr_button_edit_normal);
		addView(tv);
		// hidden until setSize gives it a real size
		this.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setValue(String value) {
		// The dark colour is reapplied on each call, overriding an earlier setTextColor.
		tv.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
		tv.setText(value);
	}

	@Override
	public String getValue() {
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
		tv.setOnClickListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The enabled state shows only through the background swap; re-enabling also drops any
		// resource set with setEditorResource.
		if (enabled) {
			tv.setBackgroundResource(R.drawable.fr_button_edit_normal);
		} else {
			tv.setBackgroundResource(R.drawable.fr_button_name_password);
		}
	}
}
