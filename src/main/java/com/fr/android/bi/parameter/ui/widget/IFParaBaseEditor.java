package com.fr.android.bi.parameter.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The body of a BI filter editor: it shows the choices of one filter widget and gives the picked
 * value as the widget keeps it (a JSON text). Editors whose choices come from the server get the
 * server's address and the dashboard session through setNetworkPara.
 */
public abstract class IFParaBaseEditor extends LinearLayout {

    public IFParaBaseEditor(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public abstract String getValue();

    public void setNetworkPara(String serverUrl, String sessionID) {
    }
}
