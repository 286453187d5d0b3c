/*
 * Builds a horizontal bar of four image buttons (filter, collect, share, page) with equal widths
 * and a fixed 40dp height. They are created once, from the constructor, through initButtons.
 * Screens then show or hide single buttons and attach click listeners through the setters.
 * Subclasses override initButtons to add their own views around the four.
 */
package com.fr.android.platform.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fr.android.platform.R;
import com.fr.android.stable.IFHelper;

/**
 * The tool bar under a report or form: filter (the parameter panel), collect (favourite), share
 * and page buttons, each hidden or shown by the screen. The collect icon shows whether the entry
 * is a favourite.
 */
public class IFToolBar extends LinearLayout {

    /**
     * Button height in dp; addButton converts it to pixels for each device with IFHelper.dip2px.
     */
    private static final int BUTTON_DP = 40;

    protected ImageView filterButton;
    protected ImageView collectButton;
    protected ImageView shareButton;
    protected ImageView pageButton;

    public IFToolBar(Context context) {
        this(context, null);
    }

    public IFToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // This runs inside the constructor, so an overriding initButtons executes before any field
        // initializer of the subclass.
        initButtons(context);
    }

    protected void initButtons(Context context) {
        filterButton = addButton(context, R.id.fr_toolbar_filter, R.drawable.fr_icon_filter_normal);
        collectButton = addButton(context, R.id.fr_toolbar_collect, R.drawable.fr_icon_collect_normal);
        shareButton = addButton(context, R.id.fr_toolbar_share, R.drawable.fr_icon_share_normal);
        pageButton = addButton(context, R.id.fr_toolbar_page, R.drawable.fr_icon_page_normal);
    }

    protected ImageView addButton(Context context, int id, int icon) {
        ImageView button = new ImageView(context);
        button.setId(id);
        button.setImageResource(icon);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int size = IFHelper.dip2px(context, BUTTON_DP);
        // Width 0 with weight 1 splits the bar evenly among the visible buttons. A GONE button
        // drops out, so with page hidden the other three each take a third.
        LayoutParams params = new LayoutParams(0, size, 1);
        addView(button, params);
        return button;
    }

    public void hideFilter(boolean hide) {
        filterButton.setVisibility(hide ? GONE : VISIBLE);
    }

    public void hideCollect() {
        collectButton.setVisibility(GONE);
    }

    public void showCollect() {
        collectButton.setVisibility(VISIBLE);
    }

    public void hidePage() {
        pageButton.setVisibility(GONE);
    }

    /**
     * The icon's resource id is also stored as the view's tag, so code holding the button can read
     * which icon it currently shows.
     */
    public void setCollectIcon(int icon) {
        collectButton.setImageResource(icon);
        collectButton.setTag(icon);
    }

    public void setOnFilterListener(View.OnClickListener listener) {
        filterButton.setOnClickListener(listener);
    }

    public void setOnCollectListener(View.OnClickListener listener) {
        collectButton.setOnClickListener(listener);
    }

    public void setOnShareListener(View.OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }
}
