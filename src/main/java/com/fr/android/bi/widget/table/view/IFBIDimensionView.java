/*
 * Builds the column header from the table data: reloadData empties the row and adds one complex
 * header view per top-row cell, each as wide as its content and as tall as this view. setTableData
 * has to come before reloadData, which reads the data without a null check. The two listener
 * setters store the listener and also push it to the views already built, so a listener reaches
 * every header whether it is set before or after a reload.
 */
package com.fr.android.bi.widget.table.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.bi.widget.table.model.IFBITableCell;
import com.fr.android.bi.widget.table.model.IFBITableData;

import java.util.ArrayList;
import java.util.List;

/**
 * The column header of a grouped table: the header tree of each top cell side by side, so every
 * leaf sits above its column of values. Taps and long presses on a header go to the listeners.
 */
public class IFBIDimensionView extends LinearLayout {

    private IFBITableData tableData;
    private IFBITableCellView.OnCellClickListener clickListener;
    private IFBITableCellView.OnCellLongClickListener drillListener;
    /**
     * Holds the views from the last reload so the listener setters can reach them; it is cleared
     * together with the child views on each reload.
     */
    private final List<IFBIComplexDimensionCellView> cellViews = new ArrayList<IFBIComplexDimensionCellView>();

    public IFBIDimensionView(Context context) {
        this(context, null);
    }

    public IFBIDimensionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTableData(IFBITableData tableData) {
        this.tableData = tableData;
    }

    public void setDrillListener(IFBITableCellView.OnCellLongClickListener listener) {
        drillListener = listener;
        for (IFBIComplexDimensionCellView view : cellViews) {
            view.setRowLongClickedListener(listener);
        }
    }

    public void setOnCellClickListener(IFBITableCellView.OnCellClickListener listener) {
        clickListener = listener;
        for (IFBIComplexDimensionCellView view : cellViews) {
            view.setOnCellClickListener(listener);
        }
    }

    public void reloadData() {
        removeAllViews();
        cellViews.clear();
        // The theme title colour shows behind the headers, e.g. white in the simple style.
        setBackgroundColor(tableData.getTableColor().getTitleBg());
        for (IFBITableCell cell : tableData.getTopRow()) {
            IFBIComplexDimensionCellView view = new IFBIComplexDimensionCellView(getContext(), tableData, cell);
            // Listeners stored before this reload are handed to each new view here.
            view.setRowLongClickedListener(drillListener);
            view.setOnCellClickListener(clickListener);
            cellViews.add(view);
            addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
