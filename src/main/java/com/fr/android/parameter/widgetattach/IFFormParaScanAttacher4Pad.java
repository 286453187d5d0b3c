/*
 * Builds a 30-dip-high horizontal row whose whole area is a RelativeLayout, with a square icon
 * pinned to the right and a disabled text view filling the space to its left. The value lives only
 * in the text view: setValue writes it and getValue reads it back as a String. A caller's click
 * listener is attached to the icon alone, so taps on the text do nothing. Both views are created
 * in init, and every accessor checks for null so calls made before then are ignored or return "".
 */
package com.fr.android.parameter.widgetattach;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.report.R;
import com.fr.android.stable.IFHelper;

public class IFFormParaScanAttacher4Pad extends IFAbsFormParaWidgetAttacher4Pad{

	public IFFormParaScanAttacher4Pad(Context context) {
		super(context);
	}

	private static final int MARGIN = 5;
	private static final int ROOT_PADDING = 1;

	private TextView tv;
	private ImageView ic;

	@Override
	protected void init(Context context) {
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, IFHelper.dip2px(context, 30)));
		setOrientation(LinearLayout.HORIZONTAL);

		// The filler takes the whole row so the RelativeLayout rules below can place the icon and
		// text against its edges.
		RelativeLayout filler = new RelativeLayout(context);
		filler.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.addView(filler);

		ic = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(IFHelper.dip2px(getContext(), 30),
				IFHelper.dip2px(getContext(), 30));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Only the left and top margins are set, MARGIN (5) dip each; right and bottom stay 0 so
		// the icon sits flush with the right edge.
		params.setMargins(IFHelper.dip2px(getContext(), MARGIN), IFHelper.dip2px(getContext(), MARGIN), 0, 0);

		// The id must be set before the text view's LEFT_OF rule refers to it.
		ic.setId(R.id.fr_form_para_scan_attacher_image_view);
		ic.setLayoutParams(params);
		ic.setBackgroundColor(Color.WHITE);
		ic.setBackgroundResource(R.drawable.fr_icon_scancode);
		filler.addView(ic);

		tv = new TextView(context);
		RelativeLayout.LayoutParams tvlayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(tvlayout);
		// These rules still take effect after setLayoutParams because tv holds this same params
		// object. Together they stretch the text from the left edge up to the icon.
		tvlayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tvlayout.addRule(RelativeLayout.LEFT_OF, R.id.fr_form_para_scan_attacher_image_view);
		tv.setBackgroundResource(R.drawable.fr_button_edit_normal);
		tv.setId(R.id.fr_form_para_scan_attacher_text_view);
		tv.setEnabled(false);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(11.0f);
		filler.addView(tv);
	}

	@Override
	public void setClicklistener(View.OnClickListener OnClickListener) {
		if (ic != null) {
			ic.setOnClickListener(OnClickListener);
		}
	}

	@Override
	public String getValue() {
		// Concatenating with "" turns the CharSequence into a String; before init has created tv
		// the result is "".
		return tv == null ? "" : "" + tv.getText();
	}

	@Override
	public void setValue(String value) {
		if (tv != null) {
			tv.setText(value);
		}
	}

}
