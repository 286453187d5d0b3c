/*
 * Horizontal 28-dip row pairing a text view with a 30-dip icon, its width taken from the screen
 * width when it is built. The shown text and the stored value are independent. setText changes the
 * display and forces the dark colour; setValue only keeps a string in a field. Clicks are caught
 * on the whole row, and disabling dims it to 30% alpha.
 */
package com.fr.android.parameter.widgetattach.attachercompnent;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fr.android.parameter.ui.uitools.IFParaTextView;
import com.fr.android.report.R;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

public class IFParaWidgetAttacherButtonEditor extends LinearLayout implements IFParaWidgetAttacherEditor {

	public IFParaWidgetAttacherButtonEditor(Context context) {
		super(context);
		initUI(context);
	}

	private IFParaTextView tv;
	private ImageView ic;
	/**
	 * Kept apart from the displayed text; null until setValue is called.
	 */
	private String value;

	private void initUI(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Row width is the display width minus dip2px(30). For example, a 1080 px display where
		// dip2px(30) is 90 gives a 990 px row.
		int width = wm.getDefaultDisplay().getWidth() - IFHelper.dip2px(getContext(), 30);
		setLayoutParams(new LinearLayout.LayoutParams(width, IFHelper.dip2px(context, 28)));
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.HORIZONTAL);

		tv = new IFParaTextView(context);
		// The text view gets the row width minus the icon's 30 dip, so the two children fill the
		// row exactly; with the numbers above it is 900 px.
		tv.setLayoutParams(new LinearLayout.LayoutParams(width - IFHelper.dip2px(getContext(), 30),
				LayoutParams.FILL_PARENT));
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
		// The dark colour is set on every call, replacing any colour the text view had.
		tv.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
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
		// Registered on the row itself rather than on a child, so the listener is not tied to the
		// text or to the icon.
		setOnClickListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (!enabled) {
			// Enabled state alone does not change how the children look, so alpha shows it: 0.3
			// when disabled, 1 when enabled.
			setAlpha(0.3f);
		} else {
			setAlpha(1f);
		}
	}
}
