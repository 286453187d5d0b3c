/*
 * Tablet button editor: a text view and a 30-dip icon in a row that is created invisible, at full
 * parent width, with no set width for the text view. The owner must call setSize once the real
 * width is known. setSize fixes the row at that width and 28 dip high, gives the text view the
 * rest after the icon, and shows the row. The value is stored apart from the displayed text,
 * clicks land on the whole row, and disabling dims it to 30% alpha.
 */
package com.fr.android.parameter.widgetattach.attachercompnent;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fr.android.parameter.ui.uitools.IFParaTextView;
import com.fr.android.report.R;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

public class IFParaWidgetAttacherButtonEditor4Pad extends LinearLayout implements IFParaWidgetAttacherEditor {

	public IFParaWidgetAttacherButtonEditor4Pad(Context context) {
		super(context);
		initUI(context);
	}

	private IFParaTextView tv;
	private ImageView ic;
	private String value;

	public void setSize(int width, int height) {
		// The height argument is not used; the row is always 28 dip high.
		setLayoutParams(new LinearLayout.LayoutParams(width, IFHelper.dip2px(getContext(), 28)));
		// The text view gets the width less the icon's 30 dip; for example, width 600 with
		// dip2px(30) of 60 leaves 540 for the text.
		tv.setLayoutParams(new LinearLayout.LayoutParams(width - IFHelper.dip2px(getContext(), 30), IFHelper.dip2px(
				getContext(), 28)));

		this.setVisibility(View.VISIBLE);
	}

	private void initUI(Context context) {
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, IFHelper.dip2px(context, 28)));
		setOrientation(LinearLayout.HORIZONTAL);

		// No layout params are given here, so until setSize the text view uses the defaults
		// LinearLayout assigns in addView.
		tv = new IFParaTextView(context);
		tv.setTextSize(17);
		tv.setPadding(IFHelper.dip2px(context, 5), IFHelper.dip2px(context, 5), IFHelper.dip2px(context, 5),
				IFHelper.dip2px(context, 5));
		tv.setBackgroundResource(R.drawable.fr_button_edit_normal);
		addView(tv);

		ic = new ImageView(context);
		ic.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(getContext(), 30), LayoutParams.FILL_PARENT));
		ic.setBackgroundColor(Color.WHITE);
		ic.setPadding(IFHelper.dip2px(context, 7), IFHelper.dip2px(context, 3), 0, IFHelper.dip2px(context, 3));
		addView(ic);

		// hidden until setSize gives it a real width
		this.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setValue(String v) {
		value = v;
	}

	@Override
	public String getValue() {
		return value;
	}

	public void setText(String text) {
		tv.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
		// The dark colour is applied before the text on each call.
		tv.setText(text);
	}

	public String getText() {
		return tv == null ? "" : tv.getText();
	}

	@Override
	public void setHint(String hint) {
		tv.setHint(hint);
	}

	@Override
	public void setEditorResource(int id) {
		tv.setBackgroundResource(id);
	}

	@Override
	public void setButtonResource(int id) {
		ic.setImageResource(id);
	}

	@Override
	public void setClicklistener(View.OnClickListener listener) {
		// Set on the row rather than on the text or icon child.
		setOnClickListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (!enabled) {
			setAlpha(0.3f);
		} else {
			setAlpha(1f);
		}
	}
}
