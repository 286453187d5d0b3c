/*
 * Builds a bottom sheet of tappable rows through a fluent chain. builder() inflates the layout and
 * creates the dialog, addSheetItem queues items, and show() turns the queue into rows and opens
 * the dialog. setCancelable, setCanceledOnTouchOutside and show() all use the dialog directly, so
 * they must come after builder(). The item list lives in this object, so items added after one
 * show() appear on the next.
 */
package com.quarotro.oa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quarotro.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单: the items added with addSheetItem, then a 取消 row. Pressing an item calls its
 * listener, then closes the sheet; the listener gets the item's position, counted from 1. Views:
 * R.id.action_sheet_items (the item rows, in order), R.id.action_sheet_cancel.
 */
public class ActionSheetDialog {

    private final Context context;
    /** The entries the sheet was opened for (the callers add one item per entry). */
    private final ArrayList<String> data;
    private Dialog dialog;
    private ScrollView sLayoutContent;
    private LinearLayout lLayoutContent;
    private final List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context) {
        this(context, null);
    }

    public ActionSheetDialog(Context context, ArrayList<String> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Stretches the view to the screen width and pins the window to the bottom-left with zero
     * offsets and full width, so the sheet spans the bottom edge. Calling it again replaces the
     * dialog and views held here.
     */
    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        sLayoutContent = (ScrollView) view.findViewById(R.id.action_sheet_scroll);
        lLayoutContent = (LinearLayout) view.findViewById(R.id.action_sheet_items);
        TextView txtCancel = (TextView) view.findViewById(R.id.action_sheet_cancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet without calling any item listener.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.AppClassesActionSheetStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Only queues the item; no view exists until show(). A null color means blue, and a null
     * listener just closes the sheet.
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    public void show() {
        setSheetItems();
        dialog.show();
    }

    private void setSheetItems() {
        // Cleared first, so a second show() rebuilds the rows instead of adding them twice.
        lLayoutContent.removeAllViews();
        int size = sheetItemList.size();
        int itemHeight = dp(48);
        // With 8 or more items (at least 384dp of rows), the scroll area gets a fixed height of
        // half the screen. With 7 or fewer, it keeps the layout's own height.
        if (size > 7) {
            // Long lists scroll inside half of the screen.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayoutContent.getLayoutParams();
            params.height = context.getResources().getDisplayMetrics().heightPixels / 2;
            sLayoutContent.setLayoutParams(params);
        }
        // Counting from 1 gives the listener positions 1 to size, while the list is read at i - 1.
        for (int i = 1; i <= size; i++) {
            final int index = i;
            final SheetItem sheetItem = sheetItemList.get(i - 1);
            TextView textView = new TextView(context);
            textView.setText(sheetItem.name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.appclasses_dialog_button_bg);
            SheetItemColor color = sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color;
            textView.setTextColor(Color.parseColor(color.getName()));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sheetItem.itemClickListener != null) {
                        sheetItem.itemClickListener.onClick(index);
                    }
                    // The sheet closes only after the listener returns, so the listener runs while
                    // the sheet is still showing.
                    dialog.dismiss();
                }
            });
            lLayoutContent.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
    }

    private int dp(int value) {
        // Converts dp to pixels rounded to the nearest whole pixel. For example, 18 dp at density
        // 1.33 is 23.94 + 0.5 = 24.44, cast to 24.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnSheetItemClickListener {
        /**
         * @param which position of the item, counted from 1
         */
        void onClick(int which);
    }

    private static class SheetItem {
        final String name;
        final SheetItemColor color;
        final OnSheetItemClickListener itemClickListener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    public enum SheetItemColor {
        /**
         * Each value carries a #RRGGBB string that Color.parseColor reads when the rows are built.
         */
        Blue("#037BFF"), Red("#FD4A2E");

        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
