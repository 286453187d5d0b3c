/*
 * Lays the setting rows out in a two-column grid: item rows take one column each, while every
 * other row type, such as a section title, spans both columns.
 */
package com.fr.android.bi.contents;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fr.android.bi.model.IFBIBaseWidgetModel;

/**
 * The settings body on a phone held sideways: the rows in two columns, titles across both.
 */
public class IFReportSettingUIHorizontal extends IFReportSettingUI {

    private static final int COLUMNS = 2;

    public IFReportSettingUIHorizontal(Context context, IFBIBaseWidgetModel model) {
        super(context, model);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        GridLayoutManager manager = new GridLayoutManager(context, COLUMNS);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Until the adapter is assigned, since the super constructor creates this manager
                // first, every position spans both columns.
                return adapter != null && adapter.getItemViewType(position) == IFBIDragSortRecyclerViewAdapter.TYPE_ITEM ? 1 : COLUMNS;
            }
        });
        return manager;
    }
}
