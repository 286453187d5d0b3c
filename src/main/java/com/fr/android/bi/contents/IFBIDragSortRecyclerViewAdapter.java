/*
 * Shows a flat list of section titles and setting rows, held by an IFBISettingStrategy, in a
 * RecyclerView whose rows can be selected, dragged and given a sort order. The strategy owns all
 * the state. The adapter asks it for the size, the items and whether a move is allowed, forwards
 * selections, moves and sort changes to it, and then refreshes the views. Tapping a row's order
 * icon opens IFBISortActivity with the row's id, its sort JSON and the strategy's targets for that
 * row. refreshSort writes a new sort into the strategy by row key.
 */
package com.fr.android.bi.contents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fr.android.bi.R;
import com.fr.android.bi.contents.setting.IFBISettingStrategy;
import com.fr.android.bi.contents.setting.helper.IFBIItemTouchHelperAdapter;
import com.fr.android.bi.contents.setting.helper.IFBISettingItem;
import com.fr.android.bi.model.setting.IFBISettingItemModel;
import com.fr.android.bi.model.setting.IFBISettingTitleModel;
import com.fr.android.stable.IFUIConstants;

import org.json.JSONObject;

public class IFBIDragSortRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFBIItemTouchHelperAdapter {

    /**
     * These are the view type codes returned by getItemViewType. An item whose isDimension() is
     * true becomes a TYPE_ITEM row, and any other item becomes a TYPE_TITLE header.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM = 1;

    private Context mContext;
    private IFBISettingStrategy mData;

    public IFBIDragSortRecyclerViewAdapter(@NonNull Context context, IFBISettingStrategy data) {
        mContext = context;
        mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are attached once per holder and look up the model through getAdapterPosition
        // at click time. This keeps them pointing at the right item after rows are dragged or the
        // holder is rebound.
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ITEM) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.fr_bi_setting_item, parent, false);
            final ItemViewHolder itemViewHolder = new ItemViewHolder(item);
            holder = itemViewHolder;

            itemViewHolder.orderIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast to IFBISettingItemModel holds because only TYPE_ITEM holders get
                    // this listener.
                    IFBISettingItemModel model = (IFBISettingItemModel) mData.getItem(itemViewHolder.getAdapterPosition());
                    showOrder(model);
                }
            });
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mData.onSelectItem(itemViewHolder.getAdapterPosition());
                    // After the strategy handles the selection, every row is rebound, so the used
                    // ticks and section colours are redrawn from its current state.
                    notifyDataSetChanged();
                }
            });
        } else {
            View sectionHead = LayoutInflater.from(mContext).inflate(R.layout.fr_bi_setting_section_head, parent, false);
            final TitleViewHolder titleViewHolder = new TitleViewHolder(sectionHead);
            sectionHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mData.onSelectTitle(titleViewHolder.getAdapterPosition());
                    notifyDataSetChanged();
                }
            });
            holder = titleViewHolder;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch on holder class mirrors getItemViewType. The position must hold an item model
        // for an ItemViewHolder and a title model otherwise, or the cast fails.
        if (holder instanceof ItemViewHolder) {
            IFBISettingItemModel item = (IFBISettingItemModel) mData.getItem(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            itemViewHolder.title.setText(item.getName());
            // INVISIBLE rather than GONE keeps the tick's space reserved, so titles stay aligned
            // whether or not a row is used.
            itemViewHolder.selectIcon.setVisibility(item.isUsed() ? View.VISIBLE : View.INVISIBLE);
            setOrderIcon(item, itemViewHolder);

        } else {
            IFBISettingTitleModel item = (IFBISettingTitleModel) mData.getItem(position);
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;

            titleViewHolder.sectionHead.setText(item.getTitleText());
            // The header background colour tells target sections apart from dimension sections.
            titleViewHolder.itemView.setBackgroundColor(item.isTarget() ? IFUIConstants.BACKGROUND_COLOR_FIELD_TARGET : IFUIConstants.BACKGROUND_COLOR_FIELD_DIMENSION);
        }
    }

    /**
     * Target rows and rows without a sort object get no order icon, since resource 0 clears the
     * image. For example, a sort of {"type":1} shows the z2a icon, and a type of 2 falls to
     * default and clears the icon.
     */
    private void setOrderIcon(IFBISettingItemModel item, ItemViewHolder itemViewHolder) {
        JSONObject sort = item.getSort();
        if (item.isTarget() || sort == null) {
            itemViewHolder.orderIcon.setImageResource(0);
        } else {
            // The fallback of -1 lands in default, so a sort object with no "type" shows no icon.
            int order = sort.optInt("type", -1);

            // 0: 升序, 1: 降序, 3: 不排序
            switch (order) {
                case 0:
                    itemViewHolder.orderIcon.setImageResource(R.drawable.fr_icon_order_a2z);
                    break;
                case 1:
                    itemViewHolder.orderIcon.setImageResource(R.drawable.fr_icon_order_z2a);
                    break;
                case 3:
                    itemViewHolder.orderIcon.setImageResource(R.drawable.fr_icon_no_order);
                    break;
                default:
                    itemViewHolder.orderIcon.setImageResource(0);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null strategy gives an empty list.
        return mData == null ? 0 : mData.getSize();
    }

    @Override
    public int getItemViewType(int position) {
        IFBISettingItem item = mData.getItem(position);
        return item.isDimension() ? TYPE_ITEM : TYPE_TITLE;
    }

    /**
     * The strategy is updated first and the move animated second, so later binds read the new
     * order. The method always returns true; moves are refused in canMove instead.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        mData.onItemMove(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public boolean canMove(int source, int target) {
        // Title rows can never be dragged. For other rows, the strategy decides whether the source
        // may move to the target.
        return getItemViewType(source) == TYPE_TITLE ? false : mData.canMove(source, target);
    }

    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();
    }

    /**
     * A row without a sort object does nothing. Sort and targets travel as JSON strings under
     * "key", "sort" and "targets", which IFBISortActivity reads back by the same names, so both
     * sides must change together.
     */
    private void showOrder(IFBISettingItemModel model) {
        if (model.getSort() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mContext, IFBISortActivity.class);
        intent.putExtra("key", model.getID());
        intent.putExtra("sort", model.getSort().toString());
        intent.putExtra("targets", mData.getTargets(model).toString());

        // mContext must be an Activity, because the line below casts it to one.
        mContext.startActivity(intent);

        // 去掉activity切换动画
        ((Activity) mContext).overridePendingTransition(0, 0);
    }

    /**
     * Replaces the sort of the row with this key in the strategy, then rebinds all rows so the
     * order icon shows the new type.
     */
    public void refreshSort(String key, JSONObject sort) {
        mData.setSort(key, sort);
        notifyDataSetChanged();
    }

    /**
     * The child views are looked up once here, so binding a row does no findViewById calls.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView selectIcon;
        ImageView orderIcon;
        public ItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.fr_bi_setting_item_title);
            selectIcon = (ImageView) itemView.findViewById(R.id.fr_bi_setting_selected_icon);
            orderIcon = (ImageView) itemView.findViewById(R.id.fr_bi_setting_order_iv);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView sectionHead;
        public TitleViewHolder(View itemView) {
            super(itemView);
            sectionHead = (TextView) itemView.findViewById(R.id.fr_bi_setting_section_head);
        }
    }
}
