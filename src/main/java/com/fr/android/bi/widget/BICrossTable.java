/*
 * Adds a column expander to the grouped table, so header nodes can be opened or closed as well as
 * rows. A header click adjusts the column expander, files it under the current page, flags a
 * pending expand and reloads. The next request's expander JSON then carries the column state under
 * "x", beside the row state the parent writes under "y". Clearing resets both expanders.
 */
package com.fr.android.bi.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.fr.android.bi.widget.table.model.IFBIComplexTableData;
import com.fr.android.bi.widget.table.model.IFBITableCell;
import com.fr.android.bi.widget.table.model.IFBITableData;
import com.fr.android.bi.widget.table.model.IFBITableExpander;
import com.fr.android.bi.widget.table.view.IFBIComplexTableView;
import com.fr.android.bi.widget.table.view.IFBITableCellView;
import com.fr.android.stable.IFLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交叉表Renderer
 */
public class BICrossTable extends BIGroupTable {
	
	/**
	 * Column expander. It is created in initData and is swapped for the one stored for the current
	 * page when getExpander runs.
	 */
	private IFBITableExpander mXExpander;

	/**
	 * Column expanders keyed by the page on which a header was clicked.
	 */
	private SparseArray<IFBITableExpander> expanderSparseArray;

	public BICrossTable(Context context, JSONObject widgetModel, String sessionID, int entryInfoID, int showWidth, int showHeight, boolean needLogin) {
        super(context, widgetModel, sessionID, entryInfoID, showWidth, showHeight, needLogin);
		((IFBIComplexTableView)tableView).setColHeadClickListener(new IFBITableCellView.OnCellClickListener() {
			@Override
			public void onClick(IFBITableCellView pressCellView, @NonNull IFBITableCell pressCell) {
				IFBIComplexTableData complexTableData = (IFBIComplexTableData) tableData;
				// Summary cells and the deepest column level are ignored: with a column level of
				// 2, only level-0 headers expand or collapse.
				if (!pressCell.isSummary() && pressCell.getLevel() < complexTableData.getColLevel() -1) {
					doExpandOrCollapseCol(pressCell);
				}
			}
		});
    }


	@Override
	protected void initData() {
		super.initData();
		mXExpander = new IFBITableExpander(tableData.isOpenColNode());
		expanderSparseArray = new SparseArray<>();
	}

	private void doExpandOrCollapseCol(IFBITableCell press) {
		mClickValue = press.getValue();
		mXExpander.adjust(press);
		expanderSparseArray.append(getCurrentPage(), mXExpander);
		setNeedExpand(true);
		refreshData();
	}

	@Override
	protected IFBITableData createTableData(JSONObject widgetModel) {
		return new IFBIComplexTableData(widgetModel);
	}

	@Override
	public JSONObject getExpander() {
		// The parent builds the row state first; its empty "x" entry is then replaced with this
		// table's column expander.
		JSONObject jo = super.getExpander();
		if (expanderSparseArray.get(getCurrentPage()) != null) {
			mXExpander = expanderSparseArray.get(getCurrentPage());
		}
		JSONObject ja = new JSONObject();
		try {
			ja.put("type", tableData.isOpenColNode());
			JSONArray jv = new JSONArray();
			jv.put(mXExpander.toJSONArray());
			ja.put("value", jv);

			jo.put("x", ja);
		} catch (JSONException jsonException) {
			IFLogger.error(jsonException.getLocalizedMessage());
		}
		return jo;
	}

	@Override
	protected void clearExpander() {
		super.clearExpander();
		mXExpander.clear();
	}
}
