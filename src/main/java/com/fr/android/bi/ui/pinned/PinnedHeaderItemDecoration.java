package com.fr.android.bi.ui.pinned;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps a list's group row pinned: after each draw it finds the last group row (a row whose view
 * type the adapter calls a pinned header type) at or above the first visible row, has the
 * container show it, and pushes the container up as the next group row reaches it. With no group
 * row above, the container hides.
 */
public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {

    public interface PinnedHeaderAdapter {
        boolean isPinnedHeaderType(int viewType);
    }

    private final PinnedHeaderContainer container;
    private boolean enabled = true;

    public PinnedHeaderItemDecoration(PinnedHeaderContainer container) {
        this.container = container;
    }

    public void enablePinnedHeader(boolean enable) {
        enabled = enable;
    }

    public void setBackgroundColor(int color) {
        container.setBackgroundColor(color);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (!enabled || !(adapter instanceof PinnedHeaderAdapter) || parent.getChildCount() == 0) {
            return;
        }
        PinnedHeaderAdapter pinnedAdapter = (PinnedHeaderAdapter) adapter;
        View first = parent.getChildAt(0);
        int firstPosition = parent.getChildAdapterPosition(first);
        if (firstPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = -1;
        for (int i = firstPosition; i >= 0; i--) {
            if (pinnedAdapter.isPinnedHeaderType(adapter.getItemViewType(i))) {
                headerPosition = i;
                break;
            }
        }
        if (headerPosition < 0) {
            container.setVisibility(View.INVISIBLE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        container.showPosition(headerPosition);
        float offset = 0;
        int headerHeight = container.getHeight();
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && pinnedAdapter.isPinnedHeaderType(adapter.getItemViewType(position))) {
                if (child.getTop() < headerHeight) {
                    offset = child.getTop() - headerHeight;
                }
                break;
            }
        }
        container.setTranslationY(offset);
    }
}
