package com.fr.android.bi.widget.attacher;

import android.content.Context;

import com.fr.android.bi.widget.BIBaseWidget;
import com.fr.android.ui.layout.core.IFRelativeLayout4Pad;

import org.json.JSONObject;

/**
 * A filter widget shown on a pad dashboard itself (rather than in the parameter panel). The form
 * hands it the layout it sits in, so it can open its editor over the dashboard, and asks it to
 * show its value again after the parameters changed.
 */
public abstract class BIBaseFilterWidget4Pad extends BIBaseWidget {

    protected IFRelativeLayout4Pad fitLayout;

    public BIBaseFilterWidget4Pad(Context context, JSONObject widgetOptions, String sessionID, int entryInfoID,
                                  int showWidth, int showHeight, boolean isAppRelayout) {
        super(context, widgetOptions, sessionID, entryInfoID, showWidth, showHeight, isAppRelayout);
    }

    public void setFitLayout(IFRelativeLayout4Pad fitLayout) {
        this.fitLayout = fitLayout;
    }

    /**
     * Shows the widget's current value.
     */
    public abstract void refreshValue();
}
