/*
 * Lays out a report title bar in one horizontal row, all 48 dp high. The back button takes its
 * natural width, the title takes all remaining width through weight 1, and the action container
 * sits at the right. Actions added through IFActionBar go into that container. The back button
 * does nothing until setOnBackListener is called.
 */
package com.fr.android.parameter.ui.action;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.report.R;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

/**
 * The title bar of a report screen: a back button, the title and the actions on the right.
 */
public class IFTopBar extends IFActionBar {

    private final TextView backButton;
    private final TextView titleView;

    public IFTopBar(Context context, String sessionID, String title) {
        super(context, sessionID);
        setBackgroundColor(Color.WHITE);
        int height = IFHelper.dip2px(context, 48);
        setMinimumHeight(height);
        backButton = new TextView(context);
        backButton.setText(IFResourceUtil.getStringById(R.string.fr_back));
        backButton.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        backButton.setTextSize(15);
        backButton.setGravity(Gravity.CENTER);
        int padding = IFHelper.dip2px(context, 10);
        backButton.setPadding(padding, 0, padding, 0);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, height));

        titleView = new TextView(context);
        // A null title shows as empty text. The title stays on one line and is cut with an
        // ellipsis at its end when the actions leave little room.
        titleView.setText(title == null ? "" : title);
        titleView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        titleView.setTextSize(17);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        addView(titleView, new LayoutParams(0, height, 1));

        // This must exist before addAction or removeAllActions is used, because IFActionBar places
        // and removes buttons here.
        actionContainer = new LinearLayout(context);
        actionContainer.setOrientation(HORIZONTAL);
        actionContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        addView(actionContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
    }

    public void setOnBackListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public TextView getBackButton() {
        return backButton;
    }

    public String getTitle() {
        return String.valueOf(titleView.getText());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
