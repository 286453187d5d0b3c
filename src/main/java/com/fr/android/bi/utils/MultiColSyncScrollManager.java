package com.fr.android.bi.utils;

import android.support.v7.widget.RecyclerView;

/**
 * Makes side-by-side lists scroll up and down together: whatever the finger scrolls one list by,
 * the others follow, so a row lines up across all of them.
 */
public class MultiColSyncScrollManager {

    private final RecyclerView[] lists;
    private boolean syncing;

    public MultiColSyncScrollManager(RecyclerView... lists) {
        this.lists = lists;
        for (final RecyclerView list : lists) {
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (!syncing && dy != 0) {
                        follow(recyclerView, dy);
                    }
                }
            });
        }
    }

    private void follow(RecyclerView source, int dy) {
        syncing = true;
        try {
            for (RecyclerView list : lists) {
                if (list != source) {
                    list.scrollBy(0, dy);
                }
            }
        } finally {
            syncing = false;
        }
    }
}
