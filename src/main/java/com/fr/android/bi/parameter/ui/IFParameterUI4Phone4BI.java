package com.fr.android.bi.parameter.ui;

import android.content.Context;

import com.fr.android.stable.IFReportShowType;

import org.json.JSONObject;

/**
 * The parameter panel of a BI dashboard on a phone, filling the screen.
 */
public class IFParameterUI4Phone4BI extends IFParameterUI {

    public IFParameterUI4Phone4BI(Context context, JSONObject data, String baseUrl, IFReportShowType showType, String entryId) {
        super(context, data, baseUrl, showType, entryId);
    }
}
