/*
 * Specialises the pad filter widget base by supplying a text area attacher, so the picked range is
 * shown as a line of text rather than in a box with a drop-down button.
 */
package com.fr.android.bi.widget.attacher;

import android.content.Context;

import com.fr.android.bi.parameter.widgetattach.IFAbsFormParaWidgetAttacher;
import com.fr.android.bi.parameter.widgetattach.IFFormParaTextAreaAttacher4Pad;

import org.json.JSONObject;

/**
 * A number range or slider filter on a pad dashboard: its range as text (e.g. "10<参数值≤20").
 */
public class BIRangeFilterWidget4Pad extends BIBaseFilterWidget4Pad {

    public BIRangeFilterWidget4Pad(Context context, JSONObject widgetOptions, String sessionID, int entryInfoID,
                                   int showWidth, int showHeight, boolean isAppRelayout) {
        super(context, widgetOptions, sessionID, entryInfoID, showWidth, showHeight, isAppRelayout);
    }

    @Override
    protected IFAbsFormParaWidgetAttacher createAttacher(Context context) {
        // A new attacher is built for each call and nothing is cached here.
        return new IFFormParaTextAreaAttacher4Pad(context);
    }
}
