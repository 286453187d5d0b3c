/*
 * Collects the drill choices through setters and builds the dialog only in show(), so values set
 * before that call are the ones shown. Each section becomes rows from IFBIDrillTableListAdapter
 * stacked in one vertical body; the header row of a section takes no clicks. A click on any other
 * row closes the dialog and then calls that section's listener with the row's index among the
 * section's items.
 */
package com.fr.android.bi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.bi.utils.IFBIDrillTableListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The drill choices of a table cell in one dialog: a drill-up section (its title and the one
 * dimension to go back to) above a drill-down section (its title and the dimensions to go to).
 * A pick closes the dialog and tells the section's listener (the drill-up one with which 0).
 */
public class IFBIDrillDialog {

    private final Context context;
    private boolean hasDrillUp;
    private boolean hasDrillDown;
    private CharSequence drillUpTitle;
    private CharSequence drillUpItem;
    private DialogInterface.OnClickListener drillUpListener;
    private CharSequence title;
    /**
     * Starts as an empty list, so a drill-down section shown without a setItems call has only its
     * title row.
     */
    private List<CharSequence> items = new ArrayList<CharSequence>();
    private DialogInterface.OnClickListener itemsListener;

    public IFBIDrillDialog(Context context) {
        this.context = context;
    }

    public void setHasDrillUp(boolean hasDrillUp) {
        this.hasDrillUp = hasDrillUp;
    }

    public void setHasDrillDown(boolean hasDrillDown) {
        this.hasDrillDown = hasDrillDown;
    }

    public void setDrillUpTitle(CharSequence drillUpTitle) {
        this.drillUpTitle = drillUpTitle;
    }

    public void setDrillUpItem(CharSequence drillUpItem) {
        this.drillUpItem = drillUpItem;
    }

    public void setDrillUpListener(DialogInterface.OnClickListener listener) {
        this.drillUpListener = listener;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setItems(List<CharSequence> items, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.itemsListener = listener;
    }

    public void show() {
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        // The dialog is created before any section is added so that each row's click handler can
        // refer to it and dismiss it; rows added to the body afterwards still appear because the
        // body itself is the dialog's view.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(body).create();
        if (hasDrillUp) {
            // Drill-up is added first, so it sits above drill-down; with neither flag set the
            // dialog opens with an empty body.
            addSection(body, dialog, drillUpTitle, Collections.singletonList(drillUpItem), drillUpListener);
        }
        if (hasDrillDown) {
            // items must not be null while drill-down is on, because addSection loops over it.
            addSection(body, dialog, title, items, itemsListener);
        }
        dialog.show();
    }

    /**
     * A section: the rows of IFBIDrillTableListAdapter, its title first, then the items.
     */
    private void addSection(LinearLayout body, final AlertDialog dialog, CharSequence title, List<CharSequence> items,
                            final DialogInterface.OnClickListener listener) {
        JSONArray rows = new JSONArray();
        rows.put(new JSONObject(Collections.singletonMap("name", String.valueOf(title))));
        for (CharSequence item : items) {
            rows.put(new JSONObject(Collections.singletonMap("name", String.valueOf(item))));
        }
        IFBIDrillTableListAdapter adapter = new IFBIDrillTableListAdapter(context, rows);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built once, with no recycled view, and added straight into the body
            // rather than to a list view.
            View row = adapter.getView(i, null, body);
            // Row 0 is the section's header, so indexes shift by one: the third row (i = 2)
            // reports which = 1, the second item.
            final int which = i - 1;
            if (which >= 0) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses first and then tells the listener; with a null listener the
                        // click still closes the dialog.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                });
            }
            body.addView(row);
        }
    }
}
