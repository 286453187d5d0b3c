package com.fr.android.bi.widget.table.model;

import com.fr.android.bi.model.IFBIBaseWidgetModel;

import org.json.JSONObject;

/**
 * The model of a table widget. A detail table (type 4) knows its row count, so its pager shows
 * the total pages; the grouped tables only know whether a next page exists.
 */
public class IFBITableWidgetModel extends IFBIBaseWidgetModel {

    public IFBITableWidgetModel(JSONObject options) {
        super(options);
    }

    @Override
    public boolean showTotalPage() {
        return getType() == 4 || super.showTotalPage();
    }
}
