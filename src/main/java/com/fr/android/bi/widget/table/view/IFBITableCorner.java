/*
 * Fills a vertical stack with one cell view per corner cell of the table data, each with full
 * width and a fixed height, coloured with the scheme's title and head-line colours. setTableData
 * has to come before reloadData, which reads the data without a null check. Each reload removes
 * the old cells first, so repeated reloads do not stack lines.
 */
package com.fr.android.bi.widget.table.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fr.android.bi.R;
import com.fr.android.bi.widget.table.model.IFBITableCell;
import com.fr.android.bi.widget.table.model.IFBITableColor;
import com.fr.android.bi.widget.table.model.IFBITableData;

/**
 * The top left corner of a grouped table: one line per header level (the column dimension names,
 * then the row header), as tall as the column header beside it.
 */
public class IFBITableCorner extends LinearLayout {

    private IFBITableData tableData;
    private final int cellHeight;

    public IFBITableCorner(Context context) {
        this(context, null);
    }

    public IFBITableCorner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The height comes from the same dimension resource that the row number column uses, so
        // the lines match the table rows.
        cellHeight = context.getResources().getDimensionPixelSize(R.dimen.fr_bi_table_cell_height);
    }

    public void setTableData(IFBITableData tableData) {
        this.tableData = tableData;
    }

    public void reloadData() {
        removeAllViews();
        IFBITableColor color = tableData.getTableColor();
        setBackgroundColor(color.getTitleBg());
        for (IFBITableCell cell : tableData.getLeftCorner()) {
            IFBITableCellView view = new IFBITableCellView(getContext());
            view.setTableCell(cell);
            // The cell's display text is shown, not its raw value.
            view.setText(cell.getText());
            view.setTextColor(color.getTitleColor());
            view.setLineColor(color.getHeadLineColor());
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, cellHeight));
        }
    }
}
