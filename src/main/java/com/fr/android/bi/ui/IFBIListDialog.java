/*
 * Wraps an AlertDialog.Builder: the setters configure it and show() creates a new dialog from it
 * each time. The listener's index is the picked item's position in the list passed to setItems.
 */
package com.fr.android.bi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * A titled list to pick one item from (drill targets, linked targets).
 */
public class IFBIListDialog {

    private final AlertDialog.Builder builder;

    public IFBIListDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setTitle(CharSequence title) {
        builder.setTitle(title);
    }

    public void setItems(List<CharSequence> items, DialogInterface.OnClickListener listener) {
        builder.setItems(items.toArray(new CharSequence[items.size()]), listener);
    }

    public void show() {
        builder.create().show();
    }
}
