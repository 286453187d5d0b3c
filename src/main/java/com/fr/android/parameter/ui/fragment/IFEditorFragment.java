package com.fr.android.parameter.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.fr.android.parameter.convert.IFParameter;

/**
 * An editor shown over a report for one parameter widget. It remembers the orientation it was made
 * in, so the widget can make a new one after a rotation.
 */
public class IFEditorFragment extends Fragment {

    protected IFParameter widget;
    private int createdOrientation = -1;

    public void setWidget(IFParameter widget) {
        this.widget = widget;
        Context context = widget == null ? null : widget.getContext();
        if (context != null) {
            createdOrientation = context.getResources().getConfiguration().orientation;
        }
    }

    public IFParameter getWidget() {
        return widget;
    }

    public boolean hasChangeOrientation() {
        Context context = getContext();
        if (context == null && widget != null) {
            context = widget.getContext();
        }
        return context != null && createdOrientation != -1
                && createdOrientation != context.getResources().getConfiguration().orientation;
    }
}
