/*
 * Builds a white vertical panel around a RecyclerView whose rows come from an
 * IFBIDragSortRecyclerViewAdapter over an IFBISettingStrategy for the model. An ItemTouchHelper
 * lets rows be dragged up and down, and a receiver for the "biDimensionConfig" broadcast passes
 * returned sort settings to the adapter. The receiver is registered in the constructor and
 * unregistered when the view leaves its window. Subclasses change only the layout manager.
 */
package com.fr.android.bi.contents;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.LinearLayout;

import com.fr.android.bi.contents.setting.IFBISettingStrategy;
import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of the target and dimension settings: the widget's dimensions and targets, switched on
 * and off by a tap, reordered by dragging, sorted through IFBISortActivity (whose answer comes
 * back as the "biDimensionConfig" broadcast).
 */
public class IFReportSettingUI extends LinearLayout {

    protected final RecyclerView list;
    protected final IFBIDragSortRecyclerViewAdapter adapter;
    /**
     * Kept so onDetachedFromWindow unregisters the same receiver instance the constructor
     * registered.
     */
    private final IFBroadcastReceiver sortReceiver;

    public IFReportSettingUI(Context context, IFBIBaseWidgetModel model) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        list = new RecyclerView(context);
        // The adapter is still null during this call, which is why the span lookup in
        // IFReportSettingUIHorizontal tests it for null.
        list.setLayoutManager(createLayoutManager(context));
        adapter = new IFBIDragSortRecyclerViewAdapter(context, new IFBISettingStrategy(model));
        list.setAdapter(adapter);
        // Drag flags allow only up and down, and the swipe flags are 0, so onSwiped has nothing to
        // handle.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int from = source.getAdapterPosition();
                int to = target.getAdapterPosition();
                // The adapter reorders only after its canMove accepts the pair; returning false
                // keeps the dragged row from swapping with this target.
                return adapter.canMove(from, to) && adapter.onItemMove(from, to);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(list);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        IFBroadCastManager.register(context, "biDimensionConfig", sortReceiver = new IFBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String result = intent.getStringExtra("result");
                // A broadcast carrying no result is ignored, leaving the current sort unchanged.
                if (result == null) {
                    return;
                }
                try {
                    // The key names the dimension the sort belongs to; a result that is not valid
                    // JSON is logged and applies no sort.
                    adapter.refreshSort(intent.getStringExtra("key"), new JSONObject(result));
                } catch (JSONException e) {
                    IFLogger.error(e.getMessage());
                }
            }
        });
    }

    /**
     * Closed settings no longer take the sort answers.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        IFBroadCastManager.unregister(getContext(), sortReceiver);
    }

    /**
     * Called from the constructor, so an override must not rely on fields its own class sets.
     */
    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }
}
