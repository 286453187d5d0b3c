/*
 * Feeds a RecyclerView the row-header column of a table by flattening the tree from
 * tableData.getLeftCol() in pre-order, so each position maps to one cell and children follow their
 * parent. The item count comes from IFBITableCellUtils.getCount and is cached until setDataSource
 * runs or a full data-set change is notified. getVisibleCell walks the tree again on every lookup.
 * Binding styles each IFBITableCellView from the table colours, marks summary rows, chooses the
 * expand icon and passes on the click listeners. Level-0 rows in multi-level tables are reported
 * as pinned-header rows.
 */
package com.fr.android.bi.widget.table.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.fr.android.bi.R;
import com.fr.android.bi.ui.pinned.PinnedHeaderItemDecoration;
import com.fr.android.bi.widget.table.model.IFBITableCell;
import com.fr.android.bi.widget.table.model.IFBITableColor;
import com.fr.android.bi.widget.table.model.IFBITableData;
import com.fr.android.bi.widget.table.utils.IFBITableCellUtils;

import java.util.List;

public class IFBIColListAdapter extends RecyclerView.Adapter<IFBIColListAdapter.ColViewHolder> implements PinnedHeaderItemDecoration.PinnedHeaderAdapter {
    protected IFBITableData tableData;
    private IFBITableColor tableColor;
    private IFBITableCellView.OnCellClickListener listener;
    private IFBITableCellView.OnCellLongClickListener drillListener;
    private String tempName;


    /**
     * Cleared by setDataSource and by onChanged, which notifyDataSetChanged triggers. Only
     * onChanged is overridden, so range notifications keep the cached count.
     */
    private boolean useCachedCount;
    private int cachedVisibleCount = 0;
    protected Context context;
    private int cellHeight;

    public IFBIColListAdapter(Context context) {
        this.context = context;
        // Every row gets this fixed pixel height in onCreateViewHolder.
        cellHeight = context.getResources().getDimensionPixelSize(R.dimen.fr_bi_table_cell_height);
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                useCachedCount = false;
            }
        });
    }

    public void setDataSource(IFBITableData data) {
        tableData = data;
        // Passing null throws here, because the colours are read from the data immediately.
        tableColor = tableData.getTableColor();
        useCachedCount = false;
    }

    public void setOnCellClickListener(IFBITableCellView.OnCellClickListener listener) {
        this.listener = listener;
    }

    public void setOnCellLongClickListener(IFBITableCellView.OnCellLongClickListener listener) {
        this.drillListener = listener;
    }

    public IFBITableData getTableData() {
        return tableData;
    }

    public IFBITableCell getItem(int position) {
        return getVisibleCell(position);
    }

    @Override
    public ColViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        IFBITableCellView cellView = new IFBITableCellView(context);
        cellView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
        cellView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        return new ColViewHolder(cellView);
    }

    @Override
    public void onBindViewHolder(ColViewHolder holder, int position) {
        IFBITableCell item = getItem(position);
        bindCellView(holder.cellView, item);
    }

    /**
     * 绑定表格单元格控件
     *
     * @param view 表格单元格控件
     * @param cell 单元格数据
     */
    public void bindCellView(IFBITableCellView view, IFBITableCell cell) {
        // Listeners and every style attribute are set on each bind, because recycled views still
        // carry the previous row's state. For the same reason the typeface is reset to DEFAULT for
        // non-summary rows, so a view reused from a summary row does not stay bold.
        view.setTableCell(cell);
        view.setOnCellClickListener(listener);
        view.setOnCellLongClickListener(drillListener);
        view.setText(cell.getText());
        view.setLineColor(tableColor.getLineColor());
        if (cell.isSummary()) {
            view.getPaint().setTypeface(Typeface.DEFAULT_BOLD);
            view.setTextColor(tableColor.getSummaryColor());
            view.setBackgroundColor(tableColor.getSummaryBackground());
        } else {
            view.getPaint().setTypeface(Typeface.DEFAULT);
            view.setTextColor(cell.getColor());
            view.setBackgroundColor(tableColor.getContentColor(cell.getLevel()));
        }

        // 0：不显示展开图标，1：展开状态，2：收起状态
        if (cell.isSummary() || (cell.getLevel() == tableData.getMaxLevel() - 1)) {
            view.setExpandIcon(0);
        } else {
            view.setExpandIcon(cell.isCollapse() ? 2 : 1);
        }
        view.setLevel(cell.getLevel());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return getVisibleCount();
    }

    /**
     * 只记录第一次设置的名称
     */
    protected void setName(String name) {
        if (tempName == null) {
            tempName = name;
        }
    }

    /**
     * 包含收起节点
     *
     * @return 单元格数量
     */
    protected int getVisibleCount() {
        // The first call after invalidation walks the whole tree once through getCount; later
        // calls return the memoised value.
        if (tableData == null) {
            return 0;
        }

        if (!useCachedCount) {
            useCachedCount = true;
            cachedVisibleCount = IFBITableCellUtils.getCount(tableData.getLeftCol());
        }

        return cachedVisibleCount;
    }

    /**
     * Counts the descendants of the cell, excluding the cell itself. It calls
     * getChildren().isEmpty() directly, so it needs a non-null child list.
     */
    private int getVisibleCountInChildren(IFBITableCell cell) {
        int count = 0;
        if (!cell.getChildren().isEmpty()) {
            List<IFBITableCell> children = cell.getChildren();
            for (IFBITableCell child : children) {
                if (child != null) {
                    count++;
                    count += getVisibleCountInChildren(child);
                }
            }
        }

        return count;
    }

    /**
     * Maps a flat position to a cell by a pre-order walk: each root takes one slot, then its
     * subtree is searched with the position made relative to the slot after it, and on a miss the
     * subtree size is skipped. Example: roots A (children a1, a2) and B; position 3 misses A at 0,
     * searches A's children with offset 2 and misses, adds 2 to reach 3, and returns B.
     * Out-of-range positions give null.
     */
    public IFBITableCell getVisibleCell(int position) {
        if (position > -1 && position < getVisibleCount()) {
            int curPosition = 0;
            List<IFBITableCell> leftCol = tableData.getLeftCol();
            for (IFBITableCell cell : leftCol) {
                if (cell != null) {
                    if (position == curPosition) {
                        return cell;
                    }
                    curPosition++;
                    IFBITableCell cellInDetailAtPosition = getVisibleCellInChildren(position - curPosition, cell);
                    if (cellInDetailAtPosition != null) {
                        return cellInDetailAtPosition;
                    } else {
                        curPosition += getVisibleCountInChildren(cell);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same walk one level down, with the position relative to the first child. It returns null
     * when the position lies beyond this subtree, so the caller can skip that subtree's size.
     */
    private IFBITableCell getVisibleCellInChildren(int position, IFBITableCell cell) {
        int curPosition = 0;
        if (cell != null && !cell.getChildren().isEmpty()) {
            List<IFBITableCell> children = cell.getChildren();
            for (IFBITableCell child : children) {
                if (child != null) {
                    if (position == curPosition) {
                        return child;
                    }
                    curPosition++;
                    IFBITableCell cellInDetailAtPosition = getVisibleCellInChildren(position - curPosition, child);
                    if (cellInDetailAtPosition != null) {
                        return cellInDetailAtPosition;
                    } else {
                        curPosition += getVisibleCountInChildren(child);
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 获取传入位置的元素
     *
     * @param position 位置
     * @return IFBITableCell
     */
    public IFBITableCell getClickedCell(int position) {
        IFBITableCell row = getVisibleCell(position);
        // Rows deeper than maxLevel are not returned as clicked cells.
        if (row != null && row.getLevel() <= tableData.getMaxLevel()) {
            return row;
        }
        return null;
    }

    @Override
    public boolean isPinnedHeaderType(int type) {
        return type == 1;
    }

    @Override
    public int getItemViewType(int position) {
        IFBITableCell cell = getItem(position);
        // Type 1, which isPinnedHeaderType accepts, marks top-level rows only when the table has
        // more than one level; all other rows are type 2.
        boolean isFirstRow = cell.getLevel() == 0 && tableData.getMaxLevel() > 1;
        return !isFirstRow ? 2 : 1;
    }

    public static class ColViewHolder extends RecyclerView.ViewHolder {
        IFBITableCellView cellView;

        public ColViewHolder(IFBITableCellView itemView) {
            super(itemView);
            this.cellView = itemView;
        }
    }
}
