/*
 * Lays out a grouped table from an optional row-number column, a left block of row-header cells
 * under a corner cell, and a right block with a dimension header over content rows, all inside a
 * horizontally paged pull view. initialize builds the views, adapters and pinned-header
 * decorations once. setDataSource gives the same table data to the corner, the header and all
 * three adapters, and reloadData then reads that data to size, show or hide each block. The three
 * vertical lists are tied together for scrolling, so rows stay aligned across blocks.
 * setDataSource must run before reloadData, which reads dataSource without a null check.
 */
package com.fr.android.bi.widget.table.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.bi.R;
import com.fr.android.bi.ui.pinned.PinnedHeaderContainer;
import com.fr.android.bi.ui.pinned.PinnedHeaderItemDecoration;
import com.fr.android.bi.utils.MultiColSyncScrollManager;
import com.fr.android.bi.widget.BIGroupTable;
import com.fr.android.bi.widget.table.model.IFBITableCell;
import com.fr.android.bi.widget.table.model.IFBITableColor;
import com.fr.android.bi.widget.table.model.IFBITableData;
import com.fr.android.bi.widget.table.model.IFBITablePageModel;
import com.fr.android.ui.ptrlibrary.PullToRefreshBase;
import com.fr.android.ui.synchroscrollview.IFSyncHorizontalScrollview;

public class IFBIComplexTableView extends IFBITableView {

    private IFBIHorizontalTurnPageScrollView mTurnPageScrollView;
    private LinearLayout contentContainer;
    private LinearLayout leftContainer;
    private RecyclerView colListView;
    private RecyclerView contentListView;

    private IFBIDimensionView headView;
    private IFBIContentListAdapter contentAdapter;
    private IFBIColListAdapter colAdapter;
    private IFBITableCorner tableCorner;

    private IFBITableNumberColumnAdapter mNumberColumnAdapter;
    private LinearLayout mNumberColumnContainer;
    private IFBITableCellView mNumberColumnHead;

    private IFBITableCellView.OnCellClickListener listener;
    private IFBITableCellView.OnCellClickListener mColHeadClickListener;
    private IFBITableCellView.OnCellLongClickListener drillListener;
    private BIGroupTable.TableRelateInterface relateInterface;
    private int mCellHeight;

    private PinnedHeaderItemDecoration leftPinnedHeaderDecoration;
    private IFBITableCellView leftColPinnedHeader;
    private PinnedHeaderItemDecoration rightPinnedHeaderDecoration;
    private LinearLayout rightContentPinnedHeader;
    private PinnedHeaderContainer rightContentHeaderContainer;
    private PinnedHeaderContainer leftColPinnedHeaderContainer;
    private int widgetBackgroundColor = 0;


    public IFBIComplexTableView(Context context) {
        super(context);
    }

    public IFBIComplexTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fr_bi_complex_table_view, this);
        // getDimension returns pixels as a float and the cast truncates it. reloadData multiplies
        // this value by the number of dimension levels to get the header height.
        mCellHeight = (int) context.getResources().getDimension(R.dimen.fr_bi_table_cell_height);

        mNumberColumnContainer = (LinearLayout) findViewById(R.id.fr_bi_table_number_column_container);
        mNumberColumnHead = (IFBITableCellView) findViewById(R.id.fr_bi_table_number_head);
        RecyclerView numberColumn = (RecyclerView) findViewById(R.id.fr_bi_table_number_list);
        mNumberColumnAdapter = new IFBITableNumberColumnAdapter(getContext());
        numberColumn.setAdapter(mNumberColumnAdapter);

        leftContainer = (LinearLayout) findViewById(R.id.fr_bi_table_number_left_col_container);
        tableCorner = (IFBITableCorner) leftContainer.findViewById(R.id.fr_bi_table_corner);
        headView = (IFBIDimensionView) findViewById(R.id.fr_bi_table_col_head);
        colListView = (RecyclerView) leftContainer.findViewById(R.id.fr_bi_table_left_col_list);
        leftColPinnedHeader = (IFBITableCellView) leftContainer.findViewById(R.id.fr_bi_table_pinned_header);
        leftColPinnedHeader.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        leftColPinnedHeaderContainer = (PinnedHeaderContainer) leftContainer.findViewById(R.id.fr_bi_table_pinned_header_container);
        // Whenever the pinned container reports a new top position, the floating left header is
        // rebound to that row, so it shows the group currently scrolled under it.
        leftColPinnedHeaderContainer.setOnPinnedHeaderDataChange(new PinnedHeaderContainer.OnPinnedHeaderDataChange() {
            @Override
            public void onChange(int position) {
                setLeftColPinnedHeader(position);
            }
        });

        colAdapter = new IFBIColListAdapter(getContext());
        // The listener fields may still be null at this point; the row-listener setters forward
        // later values to colAdapter themselves.
        colAdapter.setOnCellClickListener(listener);
        colAdapter.setOnCellLongClickListener(drillListener);
        colListView.setAdapter(colAdapter);

        leftPinnedHeaderDecoration = new PinnedHeaderItemDecoration(leftColPinnedHeaderContainer);
        colListView.addItemDecoration(leftPinnedHeaderDecoration);

        mTurnPageScrollView = (IFBIHorizontalTurnPageScrollView) findViewById(R.id.fr_bi_table_turn_page_scroll_view);

        contentContainer = (LinearLayout) findViewById(R.id.fr_bi_table_right_col_container);
        contentListView = (RecyclerView) findViewById(R.id.fr_bi_table_right_col_list);
        contentAdapter = new IFBIContentListAdapter(getContext());
        contentListView.setAdapter(contentAdapter);
        contentAdapter.setRelateInterface(relateInterface);

        rightContentHeaderContainer = (PinnedHeaderContainer) findViewById(R.id.fr_bi_table_right_pinned_header_container);
        rightContentPinnedHeader = (LinearLayout) findViewById(R.id.fr_bi_table_right_pinned_header);
        rightContentHeaderContainer.setOnPinnedHeaderDataChange(new PinnedHeaderContainer.OnPinnedHeaderDataChange() {
            @Override
            public void onChange(int position) {
                setRightContentHeader(position);
            }
        });
        rightPinnedHeaderDecoration = new PinnedHeaderItemDecoration(rightContentHeaderContainer);
        contentListView.addItemDecoration(rightPinnedHeaderDecoration);
        // All three vertical lists are passed in so their scrolling is tied together. The manager
        // instance is not kept in a field.
        new MultiColSyncScrollManager(numberColumn, colListView, contentListView);
        // While a page-turn pull is in the pull or release state, the parent is asked not to
        // intercept touches, so it cannot take over the drag. In any other state, interception is
        // allowed again.
        mTurnPageScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<IFSyncHorizontalScrollview>() {
            @Override
            public void onPullEvent(PullToRefreshBase<IFSyncHorizontalScrollview> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH || state == PullToRefreshBase.State.RELEASE_TO_REFRESH) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        });
    }

    /**
     * Binds the floating right header to the content row at position. Out-of-range positions, such
     * as -1 or an index beyond a shrunken list, are ignored and leave the previous contents in
     * place.
     */
    private void setRightContentHeader(int position) {
        if (contentAdapter != null && position >= 0 && position < contentAdapter.getItemCount()) {
            IFBITableCell cell = contentAdapter.getVisibleCell(position);
            contentAdapter.bindCellView(cell, rightContentPinnedHeader);
        }
    }

    /**
     * Rebinds the floating left header to the row at position and gives it a click handler. The
     * handler forwards to the row listener, then 500 ms later scrolls both lists to that row and
     * snaps the right pinned header to the top. The delay means the scroll runs after the current
     * click handling has returned.
     */
    private void setLeftColPinnedHeader(final int position) {
        if (colAdapter != null && position >= 0 && position < colAdapter.getItemCount()) {
            IFBITableCell item = colAdapter.getItem(position);
            colAdapter.bindCellView(leftColPinnedHeader, item);
            IFBITableCellView.OnCellClickListener cellClickListener = new IFBITableCellView.OnCellClickListener() {
                @Override
                public void onClick(IFBITableCellView cellView, @NonNull IFBITableCell cell) {
                    listener.onClick(cellView, cell);
                    colListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            colListView.scrollToPosition(position);
                            contentListView.scrollToPosition(position);
                            rightContentHeaderContainer.scrollChildToTop();
                        }
                    }, 500L);
                }
            };
            leftColPinnedHeader.setOnCellClickListener(cellClickListener);
        }
    }

    @Override
    public void setDataSource(IFBITableData tableData) {
        // Only stores and distributes the data; nothing is redrawn until reloadData is called.
        this.dataSource = tableData;
        tableCorner.setTableData(dataSource);
        headView.setTableData(dataSource);
        mNumberColumnAdapter.setDataSource(dataSource);
        colAdapter.setDataSource(dataSource);
        contentAdapter.setDataSource(dataSource);
    }

    @Override
    public void reloadData() {
        boolean isFreeze = dataSource.isFreeze();
        // Header height is cell height times the number of dimension levels; for example, 40 px
        // cells with 3 levels give a 120 px header.
        int headHeight = mCellHeight * dataSource.getDimensionLevels();
        // Runs first, so the pull modes match the new page model before the blocks are laid out.
        resetTurnPageScrollView();

        if (dataSource.isShowNumber()) {
            mNumberColumnContainer.setVisibility(VISIBLE);
            IFBITableColor tableColor = dataSource.getTableColor();
            mNumberColumnHead.setBackgroundColor(tableColor.getTitleBg());
            mNumberColumnHead.setTextColor(tableColor.getTitleColor());
            mNumberColumnHead.setLineColor(tableColor.getHeadLineColor());
            // Aligns the number-column head with the height of the dimension header on the right.
            mNumberColumnHead.getLayoutParams().height = headHeight;
            mNumberColumnAdapter.notifyDataSetChanged();
        } else {
            mNumberColumnContainer.setVisibility(GONE);
        }

        // A left width of 0 hides the whole left block. Otherwise the block gets that exact width
        // and the full height.
        if (dataSource.getLeftColWidth() == 0) {
            leftContainer.setVisibility(GONE);
        } else {
            leftContainer.setVisibility(VISIBLE);
            leftContainer.setLayoutParams(new LinearLayout.LayoutParams(dataSource.getLeftColWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            tableCorner.reloadData();
            colAdapter.notifyDataSetChanged();
            // In freeze mode, pinning is enabled with the widget background, and the floating
            // header is bound to row 0 so it has content before the first scroll.
            if (isFreeze) {
                leftPinnedHeaderDecoration.enablePinnedHeader(true);
                leftPinnedHeaderDecoration.setBackgroundColor(widgetBackgroundColor);
                leftColPinnedHeaderContainer.setVisibility(VISIBLE);
                setLeftColPinnedHeader(0);
            } else {
                leftPinnedHeaderDecoration.enablePinnedHeader(false);
                leftColPinnedHeaderContainer.setVisibility(GONE);
            }
        }

        // With no right width, the left block is stretched to fill the row, replacing the width
        // set above, and the content block is hidden.
        if (dataSource.getRightWidth() == 0) {
            leftContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            contentContainer.setVisibility(GONE);
        } else {
            contentContainer.setVisibility(VISIBLE);
            // Reuses the existing layout params so attributes from the inflated layout are kept
            // and only the width changes.
            ViewGroup.LayoutParams rightContainerParams = contentContainer.getLayoutParams();
            rightContainerParams.width = dataSource.getRightWidth();
            contentContainer.setLayoutParams(rightContainerParams);
            // The drill listener is set before headView reloads, and the column-head click
            // listener is reapplied on every reload.
            headView.setDrillListener(drillListener);
            headView.reloadData();
            headView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headHeight));
            headView.setOnCellClickListener(mColHeadClickListener);
            contentAdapter.notifyDataSetChanged();
            if (isFreeze) {
                rightPinnedHeaderDecoration.enablePinnedHeader(true);
                rightPinnedHeaderDecoration.setBackgroundColor(widgetBackgroundColor);
                rightContentHeaderContainer.setVisibility(VISIBLE);
                setRightContentHeader(0);
            } else {
                rightPinnedHeaderDecoration.enablePinnedHeader(false);
                rightContentHeaderContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * Ends any pending pull, then maps page availability to a pull mode: both directions give
     * BOTH, only a next page gives PULL_FROM_END, only a previous page gives PULL_FROM_START, and
     * neither gives DISABLED.
     */
    private void resetTurnPageScrollView() {
        mTurnPageScrollView.onRefreshComplete();
        IFBITablePageModel pageModel = dataSource.getPageModel();

        boolean hasNextPage = pageModel.hasNextColumn();
        boolean hasPreviosPage = pageModel.hasPreviousColumn();
        PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.DISABLED;
        if (hasNextPage && hasPreviosPage) {
            mode = PullToRefreshBase.Mode.BOTH;
        } else if (hasNextPage) {
            mode = PullToRefreshBase.Mode.PULL_FROM_END;
        } else if (hasPreviosPage) {
            mode = PullToRefreshBase.Mode.PULL_FROM_START;
        }
        mTurnPageScrollView.setMode(mode);
    }

    /**
     * Takes effect only on the next reloadData, where it is used as the pinned-header background
     * in freeze mode.
     */
    public void setWidgetBackgroundColor(int backgroundColor) {
        widgetBackgroundColor = backgroundColor;
    }

    /**
     * Each of these setters stores the value and also pushes it into the already-built view or
     * adapter, so calling it before or after initialization both work.
     */
    public void setColHeadClickListener(IFBITableCellView.OnCellClickListener listener) {
        mColHeadClickListener = listener;
        if (headView != null) {
            headView.setOnCellClickListener(mColHeadClickListener);
        }
    }

    public void setRowClickedListener(IFBITableCellView.OnCellClickListener listener) {
        this.listener = listener;
        if (colAdapter != null) {
            colAdapter.setOnCellClickListener(listener);
        }
    }

    public void setRowLongClickedListener(IFBITableCellView.OnCellLongClickListener listener) {
        drillListener = listener;
        if (colAdapter != null) {
            colAdapter.setOnCellLongClickListener(drillListener);
        }
    }

    public void setTableRelateInterface(BIGroupTable.TableRelateInterface relateInterface) {
        this.relateInterface = relateInterface;
        if (contentAdapter != null) {
            contentAdapter.setRelateInterface(relateInterface);
        }
    }

    /**
     * Delegates directly to the scroll view, which must already exist.
     */
    public void setTurnPageListener(IFBIHorizontalTurnPageScrollView.TurnPageListener turnPageListener) {
        mTurnPageScrollView.setTurnPageListener(turnPageListener);
    }
}
