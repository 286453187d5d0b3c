/*
 * Renders grouped and cross tables in a complex table view whose row nodes can be expanded, with
 * vertical paging and horizontal column paging driven by a page model taken from the table data.
 * Cell clicks change the row expander and set a pending-expand flag, page turns move the page
 * model, and both end in refreshData. updateOptions then packs the expander JSON, click value and
 * page state into the widget options, and onDataLoaded feeds the reply back into the table data
 * and view. Expander state is kept per page; filter changes clear it and return to page 1.
 */
package com.fr.android.bi.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fr.android.bi.R;
import com.fr.android.bi.utils.IFBIRelateInterface;
import com.fr.android.bi.utils.IFBIRelateUtils;
import com.fr.android.bi.utils.drill.IFBIDrillSelectorTableHelper;
import com.fr.android.bi.widget.table.model.IFBITableCell;
import com.fr.android.bi.widget.table.model.IFBITableExpander;
import com.fr.android.bi.widget.table.model.IFBITablePageModel;
import com.fr.android.bi.widget.table.view.IFBIComplexTableView;
import com.fr.android.bi.widget.table.view.IFBIHorizontalTurnPageScrollView;
import com.fr.android.bi.widget.table.view.IFBITableCellView;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 含有分组的表 Renderer
 * 分组表、交叉表
 */
public class BIGroupTable extends BIBaseTable {

	public static final String TAG = "BIGroupTable";

	/**
	 * Value of the last clicked row or column cell, sent as "clickvalue"; empty until a click.
	 */
	protected String mClickValue = "";

    /**
     * 在分组表中
     * 用来保存分页的属性
     * 在那个页点开，就保存到哪页
     */
    private SparseArray<IFBITableExpander> pageArray = new SparseArray<IFBITableExpander>();

	/**
	 * Row expander. Before each expander JSON is built, the one stored for the current page
	 * replaces it.
	 */
	private IFBITableExpander mYExpander;

	/**
	 * Set by a click that changes an expander and cleared by the next updateOptions, which then
	 * sends page 5 instead of the page model's operator.
	 */
	private boolean isNeedExpand = false;

	/**
	 * Tracks the current page and the column page for both turn directions; taken from the table
	 * data in initData.
	 */
	private IFBITablePageModel mPageModel;

    /**
     * 初始化是否已经给出过一次提示
     */
    private boolean hasHint;

	public BIGroupTable(Context context, JSONObject widgetModel, String sessionID, int entryInfoID, int showWidth, int showHeight, boolean needLogin) {
        super(context, widgetModel, sessionID, entryInfoID, showWidth, showHeight, needLogin);
	}

	@Override
	protected void initData() {
		super.initData();

		mYExpander = new IFBITableExpander(tableData.isOpenRowNode());
		mPageModel = tableData.getPageModel();
	}

	@Override
	protected void gotoPreviousPage() {
		// With no page model or no earlier page, only a toast is shown and nothing is reloaded.
		if(mPageModel != null && mPageModel.hasPreviousPage()) {
			mPageModel.toPreviousPage();
			
			refreshData();
		} else {
			Toast.makeText(getContext(), R.string.fr_page_first, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分组的表 去下一页
	 */
	@Override
	protected void gotoNextPage() {
		if(mPageModel != null && mPageModel.hasNextPage()) {
			mPageModel.toNextPage();
			
			refreshData();
		} else {
			Toast.makeText(getContext(), R.string.fr_page_last, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	@NonNull
	protected View createRenderer() {
		setLayoutTransition(new LayoutTransition());
		tableView = new IFBIComplexTableView(getContext());
		tableView.setDataSource(tableData);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tableView.setLayoutParams(lp);
		((IFBIComplexTableView)tableView).setRowClickedListener(new IFBITableCellView.OnCellClickListener() {
			@Override
			public void onClick(IFBITableCellView pressCellView, @NonNull IFBITableCell pressCell) {
				// Only non-summary cells above the deepest row level expand: with a max level of
				// 3, levels 0 and 1 react and level 2 does not. A max level of 0 lets every
				// non-summary cell through.
				if (!pressCell.isSummary() && (
						pressCell.getLevel() < tableData.getMaxLevel() - 1
								|| tableData.getMaxLevel() == 0)) {
					addClickedRows(pressCell);
					refreshData();
				}
				// The drill hint is shown once per widget instance, on the first click of a
				// drillable cell.
				if (pressCell.hasDrill() && !hasHint) {
					IFUITopMessager.topInfo(getContext(), IFResourceUtil.getStringById(R.string.fr_bi_long_press_for_trigger_digging), IFUIConstants.TEXT_COLOR_BLUE);
					hasHint = true;
				}
			}
		});
		((IFBIComplexTableView)tableView).setRowLongClickedListener(new IFBITableCellView.OnCellLongClickListener() {
			@Override
			public boolean onLongClick(IFBITableCellView pressCellView, @NonNull IFBITableCell pressCell) {
				// Returns true in every case, including summary cells and a failed dialog.
				try {
					if (!pressCell.isSummary()){
                        IFBIDrillSelectorTableHelper.showDrillDialog(getContext(), BIGroupTable.this, pressCell);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
			}
		});
		((IFBIComplexTableView)tableView).setTurnPageListener(new IFBIHorizontalTurnPageScrollView.TurnPageListener() {
			// Horizontal turns move the page model's column position and reload.
			@Override
			public boolean hasPrevious() {
				return mPageModel.hasPreviousColumn();
			}

			@Override
			public void doLoadPrevious() {
				IFLogger.debug("doLoadPrevious");
				mPageModel.toPreviousColumn();
				refreshData();
			}

			@Override
			public boolean hasNext() {
				return mPageModel.hasNextColumn();
			}

			@Override
			public void doLoadNext() {
				IFLogger.debug("doLoadNext");
				mPageModel.toNextColumn();
				refreshData();
			}
		});
		
		return tableView;
	}

	@Override
	protected void setWidgetBackgroundColor(@NonNull View renderer) {
		super.setWidgetBackgroundColor(renderer);
		if(renderer instanceof IFBIComplexTableView) {
			IFBIComplexTableView tableView = (IFBIComplexTableView)renderer;
			tableView.setWidgetBackgroundColor(getBackgroundColor());
		}
	}

	@Override
	protected void onDataLoaded(JSONObject jo) {
		// Any "error" entry resets the current page to 0 and shows the empty state without
		// touching the table data.
		Object error = jo.opt("error");
		if (error != null) {
			setCurrentPage(0);
			tableView.doWhenNoData(true);
		} else {
			setDataLoaded(true);
			tableView.doWhenNoData(false);
			tableData.refreshOptions(getWidgetOptions());
			tableData.setData(jo);
			tableView.reloadData();
			// While a next page exists, the title bar gets current+1 as the total, and 0
			// otherwise: page 2 with more data passes 2 and 3.
			getTitleBar().refreshPageNum(mPageModel.getCurrentPage(), mPageModel.hasNextPage() ? mPageModel.getCurrentPage() + 1 : 0);
		}
	}

    /**
     * 在哪页点开，就记到那页
     */
    private void addClickedRows(IFBITableCell press) {
        mClickValue = press.getValue();
        mYExpander.adjust(press);
        // The key is the widget's current page, not the page model's. No reload happens here; the
        // row click handler calls refreshData right after.
        pageArray.put(getCurrentPage(), mYExpander);
		setNeedExpand(true);
	}
	
	/**
	 * Builds {"x":{"type":openCol,"value":[]},"y":{"type":openRow,"value":[rowExpander]}}; the
	 * cross table fills "x" itself. A JSON error is logged and the partly filled object is
	 * returned.
	 */
	public JSONObject getExpander() {
		refreshExpander();
		JSONObject jo = new JSONObject();
		JSONObject ja = new JSONObject();
		try {
			ja.put("type", tableData.isOpenColNode());

			JSONArray jv = new JSONArray();
			ja.put("value", jv);

			JSONObject jy = new JSONObject();
			jy.put("type", tableData.isOpenRowNode());
			JSONArray jvy = new JSONArray();
			jvy.put(mYExpander.toJSONArray());

			jy.put("value", jvy);
			jo.put("x", ja);
			jo.put("y", jy);
		} catch (JSONException e) {
			IFLogger.error(e.getLocalizedMessage());
		}
		return jo;
	}

	/**
	 * If nothing is stored for the current page, the expander already held is kept.
	 */
	private void refreshExpander() {
		if(pageArray != null && pageArray.get(getCurrentPage()) != null) {
            mYExpander = pageArray.get(getCurrentPage());
        }
	}
	@Override
	public void setRelateInterface(final IFBIRelateInterface relateInterface) {
		super.setRelateInterface(relateInterface);
		((IFBIComplexTableView)tableView).setTableRelateInterface(new TableRelateInterface() {
			@Override
			public void doRelate(String key, IFBITableCell dimensionCell, IFBITableCell indicatorCell) {
				IFBIRelateUtils.doTableRelate(BIGroupTable.this, key, dimensionCell, indicatorCell, relateInterface, tableData);
			}
		});
	}

	@Override
	public void doFilterParameter(JSONObject parsedData) {
		/**参数联动的时候，要把expander清空*/
		clearExpander();
		// The clearing and the page reset come before the base handling, so any request built
		// after it starts unexpanded on page 1.
		mPageModel.setCurrentPage(1);
		super.doFilterParameter(parsedData);
	}

	protected void clearExpander() {
		mYExpander.clear();
	}
	
	public boolean isNeedExpand() {
		return isNeedExpand;
	}

	public void setNeedExpand(boolean isNeedExpand) {
		this.isNeedExpand = isNeedExpand;
	}

	@Override
	protected void updateOptions() {
		super.updateOptions();
		try {
			JSONObject options = getWidgetOptions();
			// getExpander runs here, so the per-page expander is restored before the options are
			// sent.
			options.put(keyCompat.realData, true);
			options.put("expander", getExpander());
			if(isNeedExpand()) {
				options.put("page", 5);
				setNeedExpand(false);
			} else {
				options.put("page", mPageModel.getPageOperator());
			}
			options.put("clickvalue", mClickValue);
			JSONObject pageJson = new JSONObject();
			pageJson.put("h", mPageModel.getLastColumnPage()); // last Column Page
			pageJson.put("v", mPageModel.getLastPage());  //last Page
			options.put("_page_", pageJson);
		} catch (JSONException e) {
			IFLogger.error("BIGroupTable updateOptions", e);
		}
	}
	

	@Override
	public void reset() {
		// Only expander state is cleared; the page model and the click value stay.
		clearExpander();
	}

	/**
	 * 告知上级模块发生了关联
	 */
	public interface TableRelateInterface {
		/**
		 * Receives the relate key with the dimension and indicator cells involved.
		 */
		public void doRelate(String key, IFBITableCell dimensionCell, IFBITableCell indicatorCell);
	}
}
