/*
 * An empty placeholder widget whose renderer is a blank Space view; it loads and refreshes
 * nothing.
 */
package com.fr.android.bi.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Space;

import org.json.JSONObject;

public class IFBISpace extends BIBaseWidget {
    public IFBISpace(Context context, JSONObject widgetOptions, String sessionID, int entryInfoID, int showWidth, int showHeight, boolean appRelayout) {
        super(context, widgetOptions, sessionID, entryInfoID, showWidth, showHeight, appRelayout);
    }

    @Override
    protected void initData() {

    }

    @NonNull
    @Override
    protected View createRenderer() {
        return new Space(getContext());
    }

    @Override
    public void refreshData() {

    }

}
