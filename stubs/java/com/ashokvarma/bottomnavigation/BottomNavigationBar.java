// Stand-in for ashokvarma's BottomNavigationBar (the served versions lack MODE_CLASSIC and setBadgeItem): a row of icon + title tabs with badges; every mode and background style draws the same.
package com.ashokvarma.bottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Setters only store options and items, and initialise() turns them into one equal-width tab per
 * item. Each tab keeps its icon, badge and title views in its tag. refreshTabs() repaints title
 * colours and badges for the selected position, and BadgeItem setters call it through their owner
 * link. A click calls selectTab, which updates the selection before it notifies the listener. A
 * colour resource of 0 falls back to the built-in default colours, or to red for a badge. The
 * stored mode and background style are never read.
 */
public class BottomNavigationBar extends FrameLayout {

    public static final int MODE_CLASSIC = 1;
    public static final int BACKGROUND_STYLE_STATIC = 1;

    private static final int DEFAULT_ACTIVE_COLOR = Color.parseColor("#3F51B5");
    private static final int DEFAULT_INACTIVE_COLOR = Color.parseColor("#757575");

    private final List<BottomNavigationItem> mItems = new ArrayList<>();
    private final List<LinearLayout> mTabs = new ArrayList<>();
    private final LinearLayout mContainer;
    private int mMode;
    private int mBackgroundStyle;
    private int mActiveColorResource;
    private int mInActiveColorResource;
    private int mBarBackgroundColorResource;
    private int mSelectedPosition = -1;
    private OnTabSelectedListener mTabSelectedListener;

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, dp(56)));
    }

    public BottomNavigationBar setMode(int mode) {
        mMode = mode;
        return this;
    }

    public BottomNavigationBar setBackgroundStyle(int backgroundStyle) {
        mBackgroundStyle = backgroundStyle;
        return this;
    }

    public BottomNavigationBar addItem(BottomNavigationItem item) {
        mItems.add(item);
        return this;
    }

    /** Colour resource of the selected tab's title. */
    public BottomNavigationBar setActiveColor(int colorResource) {
        mActiveColorResource = colorResource;
        return this;
    }

    /** Colour resource of the other tabs' titles. */
    public BottomNavigationBar setInActiveColor(int colorResource) {
        mInActiveColorResource = colorResource;
        return this;
    }

    public BottomNavigationBar setBarBackgroundColor(int colorResource) {
        mBarBackgroundColorResource = colorResource;
        return this;
    }

    public BottomNavigationBar setTabSelectedListener(OnTabSelectedListener listener) {
        mTabSelectedListener = listener;
        return this;
    }

    /**
     * Builds the tabs from the added items and selects the first one, without calling the listener.
     */
    public void initialise() {
        mContainer.removeAllViews();
        mTabs.clear();
        if (mBarBackgroundColorResource != 0) {
            setBackgroundColor(color(mBarBackgroundColorResource, Color.WHITE));
        }
        for (int i = 0; i < mItems.size(); i++) {
            mContainer.addView(createTab(i, mItems.get(i)),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        if (mSelectedPosition < 0 || mSelectedPosition >= mItems.size()) {
            mSelectedPosition = mItems.isEmpty() ? -1 : 0;
        }
        refreshTabs();
    }

    /** Removes all items and tabs; colours and listener stay. */
    public void clearAll() {
        for (BottomNavigationItem item : mItems) {
            if (item.badgeItem != null) {
                item.badgeItem.owner = null;
            }
        }
        mItems.clear();
        mTabs.clear();
        mContainer.removeAllViews();
        mSelectedPosition = -1;
    }

    /**
     * Selects a tab and tells the listener: onTabReselected for the current tab, otherwise
     * onTabUnselected(old) and onTabSelected(position).
     */
    public void selectTab(int position) {
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        int old = mSelectedPosition;
        mSelectedPosition = position;
        refreshTabs();
        if (mTabSelectedListener != null) {
            if (old == position) {
                mTabSelectedListener.onTabReselected(position);
            } else {
                if (old >= 0) {
                    mTabSelectedListener.onTabUnselected(old);
                }
                mTabSelectedListener.onTabSelected(position);
            }
        }
    }

    private LinearLayout createTab(final int position, BottomNavigationItem item) {
        Context context = getContext();
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setClickable(true);
        tab.setContentDescription(item.title);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position);
            }
        });

        FrameLayout iconFrame = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        icon.setImageResource(item.iconResource);
        iconFrame.addView(icon, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
        TextView badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(dp(16));
        badge.setPadding(dp(4), 0, dp(4), 0);
        badge.setVisibility(GONE);
        iconFrame.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.END));
        tab.addView(iconFrame, new LinearLayout.LayoutParams(dp(40), dp(28)));

        TextView title = new TextView(context);
        title.setText(item.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setGravity(Gravity.CENTER);
        tab.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (item.badgeItem != null) {
            item.badgeItem.owner = this;
        }
        tab.setTag(new View[]{icon, badge, title});
        mTabs.add(tab);
        return tab;
    }

    void refreshTabs() {
        for (int i = 0; i < mTabs.size() && i < mItems.size(); i++) {
            BottomNavigationItem item = mItems.get(i);
            LinearLayout tab = mTabs.get(i);
            View[] views = (View[]) tab.getTag();
            TextView badge = (TextView) views[1];
            TextView title = (TextView) views[2];
            boolean selected = i == mSelectedPosition;
            tab.setSelected(selected);
            int activeRes = item.activeColorResource != 0 ? item.activeColorResource : mActiveColorResource;
            title.setTextColor(selected ? color(activeRes, DEFAULT_ACTIVE_COLOR)
                    : color(mInActiveColorResource, DEFAULT_INACTIVE_COLOR));

            BadgeItem badgeItem = item.badgeItem;
            if (badgeItem == null || TextUtils.isEmpty(badgeItem.text) || (selected && badgeItem.hideOnSelect)) {
                badge.setVisibility(GONE);
            } else {
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(dp(8));
                background.setColor(color(badgeItem.backgroundColorResource, Color.RED));
                if (badgeItem.borderWidth > 0) {
                    background.setStroke(badgeItem.borderWidth, Color.WHITE);
                }
                badge.setBackground(background);
                badge.setText(badgeItem.text);
                badge.setVisibility(VISIBLE);
            }
        }
    }

    private int color(int colorResource, int fallback) {
        return colorResource != 0 ? ContextCompat.getColor(getContext(), colorResource) : fallback;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}
