package com.fr.android.bi.form;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * One page of a phone dashboard: its widgets one under the other, scrolled vertically.
 */
public class FormRecyclerView extends RecyclerView {

    public FormRecyclerView(Context context) {
        this(context, null);
    }

    public FormRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setHasFixedSize(false);
    }
}
