/*
 * Feeds a RecyclerView with one fixed-height cell per shown row, and the count is
 * IFBITableCellUtils.getCount over the left column. Binding colours each cell with the table
 * scheme and asks numberAt for its text. setDataSource has to come before any binding, because
 * only getItemCount tolerates a null source.
 */
package com.fr.android.bi.widget.table.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.fr.android.bi.R;
import com.fr.android.bi.widget.table.model.IFBITableCell;
import com.fr.android.bi.widget.table.model.IFBITableColor;
import com.fr.android.bi.widget.table.model.IFBITableData;
import com.fr.android.bi.widget.table.utils.IFBITableCellUtils;

import java.util.List;

/**
 * The row numbers beside a grouped table: one line per shown row (the row tree walked parent
 * first), numbering the top-level rows; child rows and the total row stay blank.
 */
public class IFBITableNumberColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final int cellHeight;
    private IFBITableData dataSource;

    public IFBITableNumberColumnAdapter(Context context) {
        this.context = context;
        cellHeight = context.getResources().getDimensionPixelSize(R.dimen.fr_bi_table_cell_height);
    }

    public void setDataSource(IFBITableData dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public int getItemCount() {
        return dataSource == null ? 0 : IFBITableCellUtils.getCount(dataSource.getLeftCol());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        IFBITableCellView view = new IFBITableCellView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IFBITableCellView view = (IFBITableCellView) holder.itemView;
        IFBITableColor color = dataSource.getTableColor();
        view.setLineColor(color.getLineColor());
        // Level 0 is used for every line, so in the intersected style all numbers get the
        // top-level tint.
        view.setBackgroundColor(color.getContentColor(0));
        view.setText(numberAt(position));
    }

    /**
     * The number of the top-level row at the position, "" for a child row or the total.
     */
    private String numberAt(int position) {
        List<IFBITableCell> rows = dataSource.getLeftCol();
        // index holds the position of the first line of each top-level row in turn.
        int index = 0;
        for (int i = 0; i < rows.size(); i++) {
            IFBITableCell row = rows.get(i);
            if (index == position) {
                return row.isSummary() ? "" : String.valueOf(i + 1);
            }
            // This skips the lines the row covers. If getCount gives 3 for the first row and 1 for
            // the second, position 0 shows "1", positions 1 and 2 fall inside the first block and
            // show "", and position 3 shows "2".
            index += IFBITableCellUtils.getCount(row);
            if (position < index) {
                return "";
            }
        }
        return "";
    }
}
