/*
 * Adapts the left-column cell tree into content rows. Row positions follow a depth-first,
 * parent-before-children walk of the tree, and null cells are skipped. Each row is a horizontal
 * LinearLayout holding one cell view per data cell of the matching left cell. The row count is
 * cached and recomputed after a full notifyDataSetChanged or a new data source. Rows of top-level
 * cells are reported as pinned-header types, and cells with linkage open the relate flow when
 * clicked.
 */
package com.fr.android.bi.widget.table.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.bi.R;
import com.fr.android.bi.model.dimension.IFBIDimensionModel;
import com.fr.android.bi.ui.pinned.PinnedHeaderItemDecoration;
import com.fr.android.bi.utils.IFBIRelateUtils;
import com.fr.android.bi.utils.relate.IFBIRelateListListener;
import com.fr.android.bi.utils.relate.IFBIRelateSelectorHelper;
import com.fr.android.bi.widget.BIGroupTable;
import com.fr.android.bi.widget.table.model.IFBIComplexTableData;
import com.fr.android.bi.widget.table.model.IFBITableCell;
import com.fr.android.bi.widget.table.model.IFBITableColor;
import com.fr.android.bi.widget.table.model.IFBITableData;
import com.fr.android.bi.widget.table.utils.IFBITableCellUtils;
import com.fr.android.stable.IFUIConstants;

import java.util.List;
import java.util.Map;

public class IFBIContentListAdapter extends RecyclerView.Adapter<IFBIContentListAdapter.ContentHolder> implements PinnedHeaderItemDecoration.PinnedHeaderAdapter {

    protected IFBITableData tableData;
    protected Context context;
    private IFBITableColor tableColor;
    private int cellHeight;
    private BIGroupTable.TableRelateInterface relateInterface;

    /**
     * When true, cachedVisibleCount is trusted. It is cleared by setDataSource and by the
     * onChanged observer below.
     */
    private boolean useCachedCount;
    private int cachedVisibleCount = 0;

    public IFBIContentListAdapter(Context context) {
        this.context = context;
        this.cellHeight = context.getResources().getDimensionPixelSize(R.dimen.fr_bi_table_cell_height);
        // Only a full onChanged clears the cache. Range notifications leave the cached count in
        // place.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                useCachedCount = false;
            }
        });
    }

    public void setDataSource(IFBITableData tableData) {
        this.tableData = tableData;
        tableColor = this.tableData.getTableColor();
        useCachedCount = false;
    }

    @Override
    public ContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row starts empty with the full width and a fixed cell height; bindCellView adds
        // cell views lazily.
        LinearLayout wrappedView = new LinearLayout(context);
        wrappedView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
        return new ContentHolder(wrappedView);
    }

    @Override
    public void onBindViewHolder(final ContentHolder holder, int position) {
        final IFBITableCell cell = getVisibleCell(position);
        bindCellView(cell, holder.linearLayout);
    }

    /**
     * Reuses the row's existing child views. For example, if a row has 5 children and the data has
     * 3 cells, children 0–2 are rebound and 3–4 are hidden. With 7 cells, children 5 and 6 are
     * created and added. The same method fills the floating right header.
     */
    public void bindCellView(final IFBITableCell cell, LinearLayout linearLayout) {
        linearLayout.setBaselineAligned(false);

        List<IFBITableCell> cells = cell.getDataCells();
        int dataSize = cells == null ? 0 : cells.size();
        int layoutSize = linearLayout.getChildCount();
        if (dataSize < layoutSize) {
            // 复用时多余的cell隐藏
            for (int i = dataSize; i < layoutSize; i++) {
                View child = linearLayout.getChildAt(i);
                child.setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < dataSize; i++) {
            final IFBITableCell aCell = cells.get(i);
            final int index = i;
            // Children are expected to be IFBITableCellView; the ones added here always are.
            IFBITableCellView cellView = (IFBITableCellView) linearLayout.getChildAt(i);
            if (cellView == null) {
                cellView = new IFBITableCellView(context);
                cellView.setLineColor(tableColor.getLineColor());
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(aCell.getWidth(), cellHeight);
                linearLayout.addView(cellView, cellParams);
            }
            // Width is reapplied on every bind because a reused view may still carry another
            // column's width.
            cellView.getLayoutParams().width = aCell.getWidth();
            cellView.setVisibility(View.VISIBLE);
            // The row cell is passed here, not the data cell aCell.
            cellView.setTableCell(cell);
            cellView.setText(aCell.getText());
            // Linked cells get an underline and a click handler. Other cells have both cleared, so
            // a recycled view does not keep a stale link.
            if (aCell.hasLinkage()) {
                cellView.getPaint().setUnderlineText(true);
                cellView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (relateInterface != null) {
                            IFBITableCell colHead = null;
                            IFBITableCell leftCell = cell;
                            // A summary row has no single row member, so the column head at this
                            // index is used as the left cell instead. A column head is also passed
                            // on only for complex table data.
                            if (leftCell.isSummary()) {
                                leftCell = getColHead(index);
                            }
                            if (tableData instanceof IFBIComplexTableData) {
                                colHead = getColHead(index);
                            }
                            if (leftCell != null) {
                                Map<String, IFBIDimensionModel> allDimensions = tableData.getWidgetModel().getAllDimensionMap();
                                IFBIDimensionModel dimensionModel = allDimensions.get(aCell.getDimensionName());
                                IFBIDimensionModel.Src.Expression expression = dimensionModel.getSrc().getExpression();
                                // When the dimension has an expression, its relate targets are
                                // looked up. One target is used directly, and several open a
                                // picker dialog. Without an expression, the dimension name itself
                                // is used as the target.
                                if (expression != null) {
                                    List<String> multiRelationList = IFBIRelateUtils.getMultipleRelateList(aCell.getDimensionName(), tableData.getWidgetModel());
                                    if (multiRelationList.size() == 1) {
                                        // 单跳转，直接取列表第一个
                                        relateInterface.doRelate(multiRelationList.get(0), leftCell, colHead);
                                    } else {
                                        final IFBITableCell finalLeftCell = leftCell;
                                        final IFBITableCell finalColHead = colHead;
                                        IFBIRelateSelectorHelper.getInstance(context).showRelateDialog(context, tableData.getWidgetModel(), aCell.getDimensionName(), new IFBIRelateListListener() {
                                            @Override
                                            public void getTargetNameOfClickedItem(String originalTargetName) {
                                                relateInterface.doRelate(originalTargetName, finalLeftCell, finalColHead);
                                            }
                                        });
                                    }
                                } else {
                                    relateInterface.doRelate(aCell.getDimensionName(), leftCell, colHead);
                                }
                            }
                        }
                    }
                });
            } else {
                cellView.getPaint().setUnderlineText(false);
                cellView.setOnClickListener(null);
            }
            // On summary rows, a cell that still has the default text color is given the summary
            // color, and any other color is kept.
            if (cell.isSummary()) {
                // 合计值需要加粗显示；字体颜色若为默认色，使用合计颜色
                cellView.getPaint().setTypeface(Typeface.DEFAULT_BOLD);
                if (aCell.getColor() != IFUIConstants.BI_TABLE_TEXT_COLOR) {
                    cellView.setTextColor(aCell.getColor());
                } else {
                    cellView.setTextColor(tableColor.getSummaryColor());
                }
            } else {
                cellView.getPaint().setTypeface(Typeface.DEFAULT);
                cellView.setTextColor(aCell.getColor());
            }
            cellView.setIcon(aCell.getIcon());
            cellView.setIconColor(aCell.getIconColor());
        }
        // Row background comes from the summary color or from the content color for the row cell's
        // level.
        if (cell.isSummary()) {
            linearLayout.setBackgroundColor(tableColor.getSummaryBackground());
        } else {
            linearLayout.setBackgroundColor(tableColor.getContentColor(cell.getLevel()));
        }
    }

    @Override
    public int getItemCount() {
        return getVisibleCount();
    }

    /**
     * Counts every visible cell in the left-column tree, caching the result until invalidated.
     */
    private int getVisibleCount() {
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
     * For example, with left cells [A(a1, a2), B], positions map to A=0, a1=1, a2=2, B=3. For
     * index 2, A does not match and the counter becomes 1. The children are then searched with
     * target 1: a1 is skipped, and a2 matches.
     */
    public IFBITableCell getVisibleCell(int index) {
        // 从左侧单元格中不断递归下去
        // 这里就是从上到下循环，遇到合适的就返回
        int siblingsCount = 0;
        if (index > -1 && index < getVisibleCount()) {
            List<IFBITableCell> leftCells = tableData.getLeftCol();
            for (IFBITableCell cell : leftCells) {
                if (cell != null) {
                    if (index == siblingsCount) {
                        return cell;
                    }
                    siblingsCount++;
                    // 从上到下遍历
                    IFBITableCell matchedChild = getVisibleCellInChildren(index - siblingsCount, cell);
                    if (matchedChild != null) {
                        return matchedChild;
                    }
                    siblingsCount += getVisibleCountInChildren(cell);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Counts all non-null descendants at every depth, not only direct children.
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
     * targetIndex is relative to the first child. After each child's subtree is searched, that
     * subtree's size is added so later siblings are compared at the right offset.
     */
    private IFBITableCell getVisibleCellInChildren(int targetIndex, IFBITableCell cell) {
        int siblingsCount = 0;
        if (cell != null && !cell.getChildren().isEmpty()) {
            List<IFBITableCell> children = cell.getChildren();
            for (IFBITableCell child : children) {
                if (child != null) {
                    if (targetIndex == siblingsCount) {
                        return child;
                    }
                    siblingsCount++;
                    IFBITableCell matchedChild = getVisibleCellInChildren(targetIndex - siblingsCount, child);
                    if (matchedChild != null) {
                        return matchedChild;
                    }
                    siblingsCount += getVisibleCountInChildren(child);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Finds the index-th leaf among the top-row headers, then climbs past summary headers to the
     * first non-summary ancestor. The result is null if it runs out of parents.
     */
    private IFBITableCell getColHead(int index) {
        List<IFBITableCell> colHeads = tableData.getTopRow();
        int count = 0;
        IFBITableCell cell = getColHead(colHeads, count, index);
        // 汇总列取其上层非汇总的表头
        while (cell != null && cell.isSummary()) {
            cell = cell.getParent();
        }
        return cell;
    }

    /**
     * count is passed by value, so after a subtree misses, its leaf total is added here to keep
     * later indexes right. For example, with [X(x1, x2), Y], index 2 skips X's two leaves and
     * returns Y.
     */
    private IFBITableCell getColHead(List<IFBITableCell> colHeads, int count, int index) {
        for (IFBITableCell colHead : colHeads) {
            if (colHead.isLeaf()) {
                if (count == index) {
                    return colHead;
                }
                count++;
            } else {
                IFBITableCell cell = getColHead(colHead.getChildren(), count, index);
                if (cell != null) {
                    return cell;
                }
                // 需要加上子节点中叶子节点的个数
                count += getColHeadChildCount(colHead);
            }
        }
        return null;
    }

    private int getColHeadChildCount(IFBITableCell colHead) {
        //返回子元素中叶子节点的个数
        if (colHead.isLeaf()) {
            return 1;
        } else {
            int count = 0;
            for (IFBITableCell child : colHead.getChildren()) {
                count += getColHeadChildCount(child);
            }
            return count;
        }
    }

    /**
     * Rows of level-0 cells get type 1 when the tree is more than one level deep; only type 1 is
     * pinned. A position with no visible cell would fail here, because cell is dereferenced.
     */
    @Override
    public int getItemViewType(int position) {
        IFBITableCell cell = getVisibleCell(position);
        boolean isFirstRow = (cell.getLevel() == 0 && tableData.getMaxLevel() > 1);
        return isFirstRow ? 1 : 2;
    }

    @Override
    public boolean isPinnedHeaderType(int viewType) {
        return viewType == 1;
    }

    public void setRelateInterface(BIGroupTable.TableRelateInterface relateInterface) {
        this.relateInterface = relateInterface;
    }

    public static class ContentHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;

        public ContentHolder(LinearLayout itemView) {
            super(itemView);
            linearLayout = itemView;
        }
    }

}
