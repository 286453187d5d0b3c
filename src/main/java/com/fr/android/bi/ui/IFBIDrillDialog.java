package com.fr.android.bi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

import java.util.ArrayList;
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
        ScrollView scroll = new ScrollView(context);
        scroll.addView(body);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(scroll).create();
        if (hasDrillUp) {
            body.addView(header(drillUpTitle));
            body.addView(item(dialog, drillUpItem, drillUpListener, 0));
        }
        if (hasDrillDown) {
            body.addView(header(title));
            for (int i = 0; i < items.size(); i++) {
                body.addView(item(dialog, items.get(i), itemsListener, i));
            }
        }
        dialog.show();
    }

    private TextView header(CharSequence text) {
        TextView header = new TextView(context);
        header.setText(text);
        header.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        int padding = IFHelper.dip2px(context, 8);
        header.setPadding(padding, padding, padding, padding / 2);
        return header;
    }

    private TextView item(final AlertDialog dialog, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        item.setMinHeight(IFHelper.dip2px(context, 40));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });
        return item;
    }
}
