/*
 * Pad simple editor: one centered text view whose text is the value itself. It stays invisible
 * until setSize gives it explicit dimensions. The enabled state is shown by swapping the text
 * view's background, not by alpha, and clicks are attached to the text view only.
 */
package com.fr.android.bi.parameter.widgetattach;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.bi.R;
import com.fr.android.bi.parameter.ui.IFParaTextView;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

public class IFParaWidgetAttacherSimpleEditor4Pad extends LinearLayout implements IFParaWidgetAttacherEditor {

	private IFParaTextView tv;

	public IFParaWidgetAttacherSimpleEditor4Pad(Context context) {
		super(context);
		initUI(context);
	}

	/**
	 * The container always takes both arguments as given. The text view uses height only when it
	 * is positive; for example, setSize(400, 0) gives the text view 400 by the 28 value from
	 * dip2px.
	 */
	public void setSize(int width,int height){

		this.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		if (height > 0){
			tv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		} else {
			tv.setLayoutParams(new LinearLayout.LayoutParams(width, IFHelper.dip2px(getContext(), 28)));
		}

		this.setVisibility(VISIBLE);
	}


	private void initUI(Context context){
        this.setGravity(Gravity.CENTER);
        tv = new IFParaTextView(context);
		tv.setTextSize(17);
        tv.setPadding(IFHelper.dip2px(context, 5), IFHelper.dip2px(context, 5), IFHelper.dip2px(context, 5), IFHelper.dip2px(context, 5));
        tv.setBackgroundResource(R.drawable.fr_button_edit_normal);
        addView(tv);
        // Hidden until setSize runs, mirroring the button editor.
        this.setVisibility(INVISIBLE);
	}

	@Override
	public void setValue(String string) {
        // Setting a value also resets the text color to dark, overriding any earlier setTextColor
        // call.
        tv.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        tv.setText(string);
	}

	@Override
	public String getValue() {
		// String.valueOf turns a null text into the string "null" rather than returning null.
		return String.valueOf(tv.getText());
	}

	@Override
	public void setHint(String hint) {
		tv.setHint(hint);
	}

	public void setCenter(boolean center){
		tv.setTextCenter(center);
	}


	@Override
	public void setEditorResource(int resource) {
		tv.setBackgroundResource(resource);
	}

	@Override
	public void setButtonResource(int resource) {

	}

	public void setTextColor(int color){

		tv.setTextColor(color);
	}

	public void setTextSize(int size){
		tv.setTextSize(size);
	}

	@Override
	public void setClicklistener(View.OnClickListener l) {
		// Only taps on the text view fire the listener, not on padding of the container.
		tv.setOnClickListener(l);
	}


	 public void setEnabled(boolean enabled) {
	     super.setEnabled(enabled);
	     if (enabled){
	         // Enabled and disabled states differ only by the text view background.
	         tv.setBackgroundResource(R.drawable.fr_button_edit_normal);
	     } else {
             tv.setBackgroundResource(R.drawable.fr_button_name_password);
	     }
	 }

}
