package com.fr.android.form;

import com.fr.android.ui.IFWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * The widgets of a form shown for one session and entry, kept by IFFormViewCacheManager so a
 * rebuilt form can reuse them.
 */
public class IFCachedFormWidgets {

    private final String sessionID;
    private final int entryID;
    private final List<IFWidget> widgets;

    public IFCachedFormWidgets(String sessionID, int entryID, List<IFWidget> widgets) {
        this.sessionID = sessionID;
        this.entryID = entryID;
        this.widgets = widgets == null ? new ArrayList<IFWidget>() : new ArrayList<IFWidget>(widgets);
    }

    public String getSessionID() {
        return sessionID;
    }

    public int getEntryID() {
        return entryID;
    }

    public List<IFWidget> getWidgets() {
        return new ArrayList<IFWidget>(widgets);
    }
}
