package com.fr.android.bi.ui.pinned;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the copy of a list's group row that stays on top while the rows scroll. The list's
 * PinnedHeaderItemDecoration says which row it shows (the listener binds it) and pushes it up when
 * the next group row arrives.
 */
public class PinnedHeaderContainer extends FrameLayout {

    public interface OnPinnedHeaderDataChange {
        void onChange(int position);
    }

    private OnPinnedHeaderDataChange onPinnedHeaderDataChange;
    private int position = -1;

    public PinnedHeaderContainer(Context context) {
        super(context);
    }

    public PinnedHeaderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPinnedHeaderDataChange(OnPinnedHeaderDataChange listener) {
        onPinnedHeaderDataChange = listener;
    }

    /**
     * Shows the row at the position; the listener rebinds only when it changes.
     */
    void showPosition(int position) {
        if (position != this.position) {
            this.position = position;
            if (onPinnedHeaderDataChange != null) {
                onPinnedHeaderDataChange.onChange(position);
            }
        }
    }

    /**
     * Puts the header back at the top, undoing a push by the next group row.
     */
    public void scrollChildToTop() {
        setTranslationY(0);
    }
}
