package com.fr.android.bi.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fr.android.stable.IFHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 目标指标表格
 */
public class IFBIDrillTableListAdapter extends BaseAdapter {
    private Context context;
    private JSONArray drillArray;

    public IFBIDrillTableListAdapter(Context context, JSONArray drillList) {
        this.context = context;
        this.drillArray = drillList;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list, and a non-null array's first entry fills the header
        // row.
        return drillArray == null ? 0 : drillArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Always null; a row's data is reached through its position, which getItemId returns as
        // is.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder stored in the tag lets recycled views skip the common setup. Width -1 is
        // MATCH_PARENT.
        DrillItemHolder holder;
        if (convertView != null && convertView.getTag() != null) {
            holder = (DrillItemHolder) convertView.getTag();
        } else {
            View itemLayout;
            holder = new DrillItemHolder();
            itemLayout = new TextView(context);
            holder.textView = (TextView) itemLayout;
            holder.textView.setSingleLine();
            holder.textView.setEllipsize(TextUtils.TruncateAt.END);
            holder.textView.setTextSize(11F);
            holder.textView.setBackgroundColor(Color.WHITE);
            itemLayout.setTag(holder);
            convertView = itemLayout;
        }
        // Position 0 is a 20 dp left-aligned header row, and every other row is 40 dp and
        // centred; set on every call, as a recycled view may come from the other kind of row.
        if (position == 0) {
            holder.textView.setLayoutParams(new AbsListView.LayoutParams(-1, IFHelper.dip2px(context, 20)));
            holder.textView.setGravity(Gravity.LEFT);
        } else {
            holder.textView.setLayoutParams(new AbsListView.LayoutParams(-1, IFHelper.dip2px(context, 40)));
            holder.textView.setGravity(Gravity.CENTER);
        }
        // An entry that is not a JSON object shows empty text, which also clears a name left on a
        // recycled row.
        JSONObject dimen = drillArray.optJSONObject(position);
        if (dimen != null) {
            holder.textView.setText(dimen.optString("name"));
        } else {
            holder.textView.setText("");
        }
        return convertView;
    }

    private class DrillItemHolder {
        public TextView textView;
    }
}
