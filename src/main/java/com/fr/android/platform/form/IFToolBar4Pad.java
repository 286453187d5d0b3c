/*
 * Extends the shared tool bar around its four buttons. A back button and a weight-4 title come
 * before them and a submit button comes after. All of these are built while the parent constructor
 * calls initButtons.
 */
package com.fr.android.platform.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.platform.R;
import com.fr.android.stable.IFUIConstants;

/**
 * The pad's tool bar, on top of the screen: back button and title on the left, then the filter,
 * submit, collect, share and page buttons.
 */
public class IFToolBar4Pad extends IFToolBar {

    /**
     * These fields are set from initButtons while the parent constructor runs; giving them
     * initializers would reset them once that constructor returns.
     */
    private ImageView backButton;
    private TextView titleView;
    private ImageView submitButton;

    public IFToolBar4Pad(Context context) {
        super(context);
    }

    public IFToolBar4Pad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initButtons(Context context) {
        backButton = addButton(context, R.id.fr_toolbar_back, R.drawable.fr_icon_back_normal);
        titleView = new TextView(context);
        titleView.setId(R.id.fr_toolbar_title);
        titleView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        titleView.setSingleLine(true);
        // With every button shown, the weights add up to 10 (six buttons at 1, the title at 4), so
        // the title takes 40% of the width; each hidden button raises its share.
        addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 4));
        super.initButtons(context);
        submitButton = addButton(context, R.id.fr_toolbar_submit, R.drawable.fr_icon_submit_normal);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void hideSubmit() {
        submitButton.setVisibility(GONE);
    }

    public void setOnBackListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }
}
