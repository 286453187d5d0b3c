/*
 * Draws a column-header tree as nested LinearLayouts. Each cell becomes a vertical stack with its
 * own IFBITableCellView on top and, beneath it, a horizontal row holding one such stack per child,
 * built recursively in the constructor. Click and long-click events go through forwarders that
 * read the listener fields at event time, so the setters take effect even though the views exist
 * before they are called. The title background, text and line colours come from the table data.
 */
package com.fr.android.bi.widget.table.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.bi.widget.table.model.IFBIComplexTableData;
import com.fr.android.bi.widget.table.model.IFBITableCell;
import com.fr.android.bi.widget.table.model.IFBITableData;
import com.fr.android.stable.IFHelper;

import java.util.List;

public class IFBIComplexDimensionCellView extends LinearLayout {
    private IFBITableCell cell;
    private IFBITableData tableData;
    private IFBITableCellView.OnCellLongClickListener drillListener;
    private IFBITableCellView.OnCellClickListener mCellClickListener;

    public IFBIComplexDimensionCellView(Context context, IFBITableData tableData, IFBITableCell rootCell) {
        super(context);
        this.tableData = tableData;
        this.cell = rootCell;
        initUI();
    }

    private void initUI() {
        // Bottom gravity keeps the header tree against the bottom edge when this view is taller
        // than the tree.
        setGravity(Gravity.BOTTOM);
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(rootLayout);
        addItems(cell, rootLayout);
        setBackgroundColor(tableData.getTableColor().getTitleBg());
    }

    private void addItems(IFBITableCell cell, LinearLayout rootLayout) {
        rootLayout.setOrientation(VERTICAL);
        IFBITableCellView textView = new IFBITableCellView(getContext());
        textView.setText(cell.getText());
        textView.setTableCell(cell);
        textView.setTextColor(tableData.getTableColor().getTitleColor());
        textView.setLineColor(tableData.getTableColor().getHeadLineColor());
        // The forwarders read drillListener and mCellClickListener when the event happens, not
        // when the view is built, so a listener set later is still used. With no long-click
        // listener set, a long click reports not handled.
        textView.setOnCellLongClickListener(new IFBITableCellView.OnCellLongClickListener() {
            @Override
            public boolean onLongClick(IFBITableCellView widget, @NonNull IFBITableCell cell) {
                return drillListener != null && drillListener.onLongClick(widget, cell);
            }
        });
        textView.setOnCellClickListener(new IFBITableCellView.OnCellClickListener() {
            @Override
            public void onClick(IFBITableCellView widget, @NonNull IFBITableCell cell) {
                if (mCellClickListener != null) {
                    mCellClickListener.onClick(widget, cell);
                }
            }
        });

        if (!cell.isSummary() && (tableData instanceof IFBIComplexTableData)) {
            IFBIComplexTableData complexTableData = (IFBIComplexTableData) tableData;
            // Only non-summary cells above the last column level of a complex table get an expand
            // icon; other tables show none.
            if (cell.getLevel() < complexTableData.getColLevel() - 1) {
                // 1：展开状态，2：收起状态
                textView.setExpandIcon(cell.isCollapse() ? 2 : 1);
            }
        }
        // The label takes the cell's own width and a height of 28 dp. A collapsed cell or a
        // non-leaf summary instead gets weight 1 with zero height, so its label stretches to fill
        // the stack's remaining height.
        LinearLayout.LayoutParams layParams = new LayoutParams(cell.getWidth(), IFHelper.dip2px(getContext(), 28.0F));
        if (cell.isCollapse() || (cell.isSummary() && !cell.isLeaf())) {
            layParams.weight = 1;
            layParams.height = 0;
        }
        rootLayout.addView(textView, layParams);
        List<IFBITableCell> childList = cell.getChildren();
        if (!childList.isEmpty()) {
            // The child row keeps LinearLayout's default horizontal orientation, so children sit
            // side by side. For an expanded non-summary cell, the row takes the remaining height
            // so its children's stacks reach the bottom.
            LinearLayout childRoot = new LinearLayout(getContext());
            LinearLayout.LayoutParams wrapParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!cell.isSummary() && !cell.isCollapse()) {
                wrapParams.weight = 1;
                wrapParams.height = 0;
            }
            childRoot.setLayoutParams(wrapParams);
            rootLayout.addView(childRoot);
            for (IFBITableCell item : childList) {
                // Each child gets its own container that fills the row's height; the recursive
                // addItems call then makes that container vertical.
                LinearLayout el = new LinearLayout(getContext());
                el.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                childRoot.addView(el);
                addItems(item, el);
            }
        }
    }

    public void setRowLongClickedListener(IFBITableCellView.OnCellLongClickListener listener) {
        this.drillListener = listener;
    }

    public void setOnCellClickListener(IFBITableCellView.OnCellClickListener listener) {
        mCellClickListener = listener;
    }
}
