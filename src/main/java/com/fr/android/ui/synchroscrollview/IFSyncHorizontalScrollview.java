package com.fr.android.ui.synchroscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The sideways scrolling part of a table whose header and rows move together. It tells whether it
 * rests at its left or right end, where a further pull turns the column page.
 */
public class IFSyncHorizontalScrollview extends HorizontalScrollView {

    public IFSyncHorizontalScrollview(Context context) {
        super(context);
    }

    public IFSyncHorizontalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAtStart() {
        return getScrollX() <= 0;
    }

    public boolean isAtEnd() {
        return getChildCount() == 0 || getScrollX() + getWidth() >= getChildAt(0).getWidth();
    }
}
