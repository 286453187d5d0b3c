package com.fr.android.ui.ptrlibrary;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * What a pull-to-refresh header or footer lets its user change: labels, image and typeface.
 */
public interface ILoadingLayout {

    void setLastUpdatedLabel(int resId);

    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(int resId);

    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(int resId);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(int resId);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(int resId);

    void setReleaseLabel(CharSequence releaseLabel);

    void setTextTypeface(Typeface tf);
}
