/*
 * Builds a table whose header row and row list sit in one vertical body inside a horizontal scroll
 * view, so the header and the rows scroll sideways together while the rows scroll vertically under
 * the header. A caller sets the data source and then calls reloadData. reloadData rebuilds the
 * header cells, sizes the row list and tells the adapter to rebind. The adapter reads that same
 * data source for each row it shows. doWhenNoData swaps the whole table for a centred note and
 * back.
 */
package com.fr.android.bi.widget.table.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.bi.R;
import com.fr.android.bi.widget.table.model.IFBITableCell;
import com.fr.android.bi.widget.table.model.IFBITableColor;
import com.fr.android.bi.widget.table.model.IFBITableData;
import com.fr.android.stable.IFUIConstants;

import java.util.List;

/**
 * A plain table (the detail table): a header row that stays on top and the rows below it, with the
 * row numbers in front when the table shows them; wider tables scroll sideways. Subclasses build
 * their own views in initialize.
 */
public class IFBITableView extends LinearLayout {

    /**
     * Read by reloadData and by the row adapter on each bind; while it is null, reloadData does
     * nothing and the adapter reports zero rows.
     */
    protected IFBITableData dataSource;
    private LinearLayout headRow;
    private RecyclerView rowList;
    private RowAdapter rowAdapter;
    private TextView emptyView;
    /**
     * Pixel height of every header and row cell, read from a dimension resource in initialize; the
     * no-data note is three of these tall.
     */
    private int cellHeight;

    public IFBITableView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        initialize(context);
    }

    public IFBITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        initialize(context);
    }

    protected void initialize(Context context) {
        cellHeight = context.getResources().getDimensionPixelSize(R.dimen.fr_bi_table_cell_height);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        headRow = new LinearLayout(context);
        // The header sits above the row list inside the same horizontal scroll, so its columns
        // stay lined up with the row cells when scrolled sideways.
        body.addView(headRow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, cellHeight));
        rowList = new RecyclerView(context);
        // The linear layout manager stacks rows vertically and reuses row views, which is why
        // onBindViewHolder rebuilds each row's cells.
        rowList.setLayoutManager(new LinearLayoutManager(context));
        rowAdapter = new RowAdapter();
        rowList.setAdapter(rowAdapter);
        body.addView(rowList, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(body);
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setDataSource(IFBITableData tableData) {
        // Only stores the source; nothing is rebuilt until reloadData is called.
        this.dataSource = tableData;
    }

    /**
     * Rebuilds the header and the rows from the data source.
     */
    public void reloadData() {
        if (dataSource == null) {
            return;
        }
        IFBITableColor color = dataSource.getTableColor();
        // Old header cells are dropped first so repeated reloads don't append extra columns.
        headRow.removeAllViews();
        headRow.setBackgroundColor(color.getTitleBg());
        if (dataSource.isShowNumber()) {
            // Corner cells go first so the header lines up with the number cell that starts each
            // row.
            for (IFBITableCell cell : dataSource.getLeftCorner()) {
                headRow.addView(headCell(cell, color), new LayoutParams(cell.getWidth(), cellHeight));
            }
        }
        for (IFBITableCell cell : dataSource.getTopRow()) {
            headRow.addView(headCell(cell, color), new LayoutParams(cell.getWidth(), cellHeight));
        }
        ViewGroup.LayoutParams listParams = rowList.getLayoutParams();
        // The list's width is the table's full width: for example, a 60 px number column plus 400
        // px of content gives 460, or just 400 with numbers hidden.
        listParams.width = (dataSource.isShowNumber() ? dataSource.getLeftColWidth() : 0) + dataSource.getRightWidth();
        rowList.setLayoutParams(listParams);
        // Rows are bound by RowAdapter as they come on screen, reading the data source as it is at
        // that moment.
        rowAdapter.notifyDataSetChanged();
    }

    private IFBITableCellView headCell(IFBITableCell cell, IFBITableColor color) {
        IFBITableCellView view = new IFBITableCellView(getContext());
        view.setTableCell(cell);
        view.setText(cell.getText());
        view.setTextColor(color.getTitleColor());
        // Header cells take the title text colour and the head line colour, where body cells take
        // each cell's own text colour and the plain line colour.
        view.setLineColor(color.getHeadLineColor());
        return view;
    }

    /**
     * With no data the table gives way to a "no data" note.
     */
    public void doWhenNoData(boolean noData) {
        // The note is made once and added as the last child, hidden until the loop below shows it.
        if (emptyView == null) {
            emptyView = new TextView(getContext());
            emptyView.setText(R.string.fr_no_data);
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
            emptyView.setVisibility(GONE);
            addView(emptyView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight * 3));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // When noData is true the note shows and every other child is hidden, and the reverse
            // when false: for the note, (true == true) makes it visible; for the scroll view,
            // (false == true) makes it gone.
            child.setVisibility((child == emptyView) == noData ? VISIBLE : GONE);
        }
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Zero rows while no source is set, so onBindViewHolder is never asked to read a null
            // source.
            return dataSource == null ? 0 : dataSource.contentRowsCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, cellHeight));
            // An empty anonymous subclass because RecyclerView.ViewHolder is abstract; the row
            // view itself is all the holder keeps.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LinearLayout row = (LinearLayout) holder.itemView;
            // A reused row still holds the cells of its previous position, so they are cleared
            // before the new ones are added.
            row.removeAllViews();
            IFBITableColor color = dataSource.getTableColor();
            // Every row uses the content colour at index 0, so rows all share one background here.
            row.setBackgroundColor(color.getContentColor(0));
            // The number cell is added only when numbers are shown and the left column has an
            // entry for this position; otherwise the row starts with its content cells.
            if (dataSource.isShowNumber() && position < dataSource.leftColCount()) {
                IFBITableCell number = dataSource.leftColAt(position);
                row.addView(cell(number, color), new LayoutParams(number.getWidth(), cellHeight));
            }
            List<IFBITableCell> cells = dataSource.getContentRows().get(position);
            for (IFBITableCell cell : cells) {
                IFBITableCellView view = cell(cell, color);
                // Body cells also carry the cell's icon and icon colour, which header cells don't.
                view.setIcon(cell.getIcon());
                view.setIconColor(cell.getIconColor());
                row.addView(view, new LayoutParams(cell.getWidth(), cellHeight));
            }
        }

        private IFBITableCellView cell(IFBITableCell cell, IFBITableColor color) {
            IFBITableCellView view = new IFBITableCellView(getContext());
            view.setTableCell(cell);
            view.setText(cell.getText());
            view.setTextColor(cell.getColor());
            view.setLineColor(color.getLineColor());
            return view;
        }
    }
}
