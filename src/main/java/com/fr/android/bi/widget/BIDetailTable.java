/*
 * Shows a flat detail table paged by row count. Each request asks for real data at the current
 * page with a sort sequence, and each response updates the total page count and the title bar.
 */
package com.fr.android.bi.widget;

import android.content.Context;

import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.model.KeyCompat;
import com.fr.android.bi.model.dimension.IFBIDimensionModel;
import com.fr.android.stable.IFLogger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 明细表 Renderer
 */
public class BIDetailTable extends BIBaseTable {

	public BIDetailTable(Context context, JSONObject widgetModel, String sessionID, int entryInfoID, int showWidth, int showHeight, boolean needLogin) {
        super(context, widgetModel, sessionID, entryInfoID, showWidth, showHeight, needLogin);
	}

	@Override
	protected void onDataLoaded(JSONObject jo) {
		super.onDataLoaded(jo);
		// Both counts are floats so the division keeps its fraction: row 45 with size 20 gives
		// ceil(2.25) = 3 pages, and a response without "row" gives 0.
		float pageCount = jo.optInt("size", 1);
		float totalRow = jo.optInt("row");
		int newpage = (int) Math.ceil(totalRow / pageCount);
		setTotalPage(newpage);
		getTitleBar().refreshPageNum(getCurrentPage(), getTotalPage());
	}

	@Override
	protected void updateOptions() {
		super.updateOptions();
		try {
			KeyCompat kc = KeyCompat.get();
			JSONObject options = getWidgetOptions();
			options.put(kc.realData, true);
			options.put("page", getCurrentPage());
			setSortSequence(options, kc);
		} catch (JSONException e) {
			IFLogger.error(e.getLocalizedMessage());
		}
	}

	/**
	 * Lists the IDs of dimensions whose sort type is 0 or 1, in the iteration order of the first
	 * dimension group; other dimensions are left out.
	 */
	private void setSortSequence(JSONObject options, KeyCompat kc) {
		JSONArray sortSequence = new JSONArray();
		IFBIBaseWidgetModel widgetModel = getWidgetModel();
		
		List<IFBIDimensionModel> dimsModels = widgetModel.getDimension1().values();
		for (IFBIDimensionModel dsItem : dimsModels) {
			int sortType = dsItem.getSort().getType();
			if (sortType == 0 || sortType == 1) {
				sortSequence.put(dsItem.getID());
			}
		}
		
		try {
			options.put(kc.sortSequence, sortSequence);
		} catch (JSONException e) {
			IFLogger.error("Error in put value to JSONObject");
		}
	}
}
