/*
 * Pull-down hint row built in code: an inner centered row holds a small icon and a gray caption,
 * and setHintType swaps their picture and text for each stage of a refresh. The pull container
 * positions it by changing its top margin, and reads its caption height to place it just out of
 * view.
 */
package com.fr.android.ui.pull2refresh;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.report.R;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;

public class IFPull2RefreshHintLayout extends LinearLayout {
	public static enum HintType {
		SUCCESS,//刷新成功
		WAITING,//等待刷新
		NORMAL,//下拉刷新
		OK,//释放刷新
		FAILED,//刷新失败
	}


	private ImageView icon;
	private TextView hintText;
	private LinearLayout innerLayout;
	/**
	 * Caption height in pixels, equal to the icon size. The container reads it to hide the hint
	 * above its top edge.
	 */
	private int textHeight;
    /**
     * 顶部边距
     */
    private int topMargin;

	public IFPull2RefreshHintLayout(Context context) {
		super(context);
		initHint(context);
	}
	
	private void initHint(Context context) {
		innerLayout = new LinearLayout(getContext());
		// Tablets and portrait screens get a 200dp tall inner row, landscape phones 100dp;
		// setUseSmallHeight can later force the short one.
		if(IFDeviceUtils.isPad() || IFDeviceUtils.getCurrentOrientation() == Configuration.ORIENTATION_PORTRAIT){
			innerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), 200)));
		} else {
			innerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), 100)));
		}
		innerLayout.setGravity(Gravity.CENTER);


		int defaultIconHeight = IFHelper.dip2px(context, 25);
		int defaultPadding = IFHelper.dip2px(context, 4);

		icon = new ImageView(context);
		// The icon is 25dp square with 4dp padding on each side, leaving a 17dp image area.
		icon.setLayoutParams(new LinearLayout.LayoutParams(defaultIconHeight, defaultIconHeight));
		icon.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
		innerLayout.addView(icon);

		hintText = new TextView(context);
		hintText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, defaultIconHeight));
		textHeight = defaultIconHeight;
		hintText.setTextColor(Color.GRAY);
		hintText.setGravity(Gravity.CENTER);
		hintText.setTextSize(11);
		innerLayout.addView(hintText);
		addView(innerLayout);

	}

    /**
     * 设置下拉提示类型
     */
	public void setHintType(HintType type){
		// Any call shows the view again, even after the container set it GONE.
		setVisibility(View.VISIBLE);
		switch (type){
			case WAITING:
				icon.setImageResource(android.R.drawable.ic_popup_sync);
				hintText.setText(IFResourceUtil.getStringById(R.string.fr_refreshing));
				break;
			case FAILED:
				icon.setImageResource(R.drawable.fr_refresh_failed);
				hintText.setText(IFResourceUtil.getStringById(R.string.fr_refresh_failed));
				break;
			case NORMAL:
				icon.setImageResource(R.drawable.fr_refresh);

				hintText.setText(IFResourceUtil.getStringById(R.string.fr_pull_refresh));
				break;
			case OK:
				icon.setImageResource(R.drawable.fr_release_refresh);

				hintText.setText(IFResourceUtil.getStringById(R.string.fr_release_refresh));
				break;
			case SUCCESS:
				// Success shows an opaque white square and an empty caption instead of an icon.
				icon.setImageDrawable(new ColorDrawable(0xffffffff));

				hintText.setText("");
				break;
		}
	}

	public void setUseSmallHeight() {
		if(innerLayout != null){
			innerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), 100)));
		}
	}

    public void setTopMargin(int topMargin){
        // Needs margin-capable layout params from the parent. The value is also kept in a field,
        // so getTopMargin need not read the params back.
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) this.getLayoutParams();
        layoutParams.topMargin = topMargin;
        this.topMargin = topMargin;
        this.setLayoutParams(layoutParams);
    }

    /**
     * Returns the last value passed to setTopMargin, or 0 if none was passed.
     */
    public int getTopMargin() {
        return topMargin;
    }

    public int getTextHeight() {
        return textHeight;
    }
}
