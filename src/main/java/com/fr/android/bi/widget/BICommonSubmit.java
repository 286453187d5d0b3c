/*
 * Shows a fixed localized text saying that the general inquiry feature is not supported, filling
 * the main body. It builds no data model content in initData(). Because refreshData() is empty,
 * trigger() and parameter changes only clear the lazy flag or store the filter, and no request is
 * ever sent.
 */
package com.fr.android.bi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.bi.R;
import com.fr.android.stable.IFResourceUtil;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class BICommonSubmit extends BIBaseWidget {


    public BICommonSubmit(Context context,
                          JSONObject widgetOptions,
                          String sessionID,
                          int entryInfoID,
                          int showWidth,
                          int showHeight,
                          boolean isAppRelayout
    ) {
        super(context, widgetOptions, sessionID, entryInfoID, showWidth, showHeight, isAppRelayout);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected
    @NonNull
    View createRenderer() {
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Centres the text view within the LinearLayout main body; because it fills the parent in
        // both directions, the visible effect depends on the text's own gravity.
        clp.gravity = Gravity.CENTER;
        textView.setLayoutParams(clp);
        textView.setText(IFResourceUtil.getStringById(R.string.fr_bi_not_support_general_inquire));

        return textView;
    }

    /**
     * Overriding this with an empty body cuts off every data path of the base class, including the
     * first load started by trigger().
     */
    @Override
    public void refreshData() {

    }

}
