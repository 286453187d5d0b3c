package com.fr.android.bi.widget.attacher;

import android.content.Context;

import com.fr.android.bi.parameter.widgetattach.IFAbsFormParaWidgetAttacher;
import com.fr.android.bi.parameter.widgetattach.IFFormParaTreeAttacher4Pad;

import org.json.JSONObject;

/**
 * A text, tree or date filter on a pad dashboard: the picked values in a box with a drop-down
 * button.
 */
public class BIComboFilterWidget4Pad extends BIBaseFilterWidget4Pad {

    public BIComboFilterWidget4Pad(Context context, JSONObject widgetOptions, String sessionID, int entryInfoID,
                                   int showWidth, int showHeight, boolean isAppRelayout) {
        super(context, widgetOptions, sessionID, entryInfoID, showWidth, showHeight, isAppRelayout);
    }

    @Override
    protected IFAbsFormParaWidgetAttacher createAttacher(Context context) {
        return new IFFormParaTreeAttacher4Pad(context);
    }
}
