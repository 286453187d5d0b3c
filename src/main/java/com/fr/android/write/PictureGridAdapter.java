/*
 * Feeds a GridView of pictures from maps whose "path" key holds a file path, and tracks the
 * selected positions. getView builds PictureGridItem cells and reuses them through a view holder.
 * It decodes each file, scales it to a square a quarter of the screen wide, and sets the selected
 * or unselected marker from selectedList. Selection changes show only when the grid next asks for
 * views.
 */
package com.fr.android.write;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fr.android.report.R;
import com.fr.android.stable.IFResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 多选图片的gridvie适配器
 *
 */
public class PictureGridAdapter extends BaseAdapter {

    private Context myContext;
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * Selected positions, in the order they were added; duplicates are kept.
     */
    private List<Integer> selectedList = new ArrayList<>();

    public PictureGridAdapter(Context context,
                              List<HashMap<String, String>> list) {
        this.myContext = context;
        this.list = list;
        selectedList.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Adding a position twice counts it twice in selectedNumber, and one removeSelected call drops
     * only one copy.
     */
    public void addSelected(int position) {
        selectedList.add(new Integer(position));
    }

    public void removeAllSelected() {
        selectedList.clear();
    }

    public void removeSelected(int position) {
        // Boxing makes this List.remove(Object), which removes the matching value rather than the
        // element at that index; an absent position changes nothing.
        selectedList.remove(new Integer(position));
    }
    public boolean isSelected(int position) {
        return selectedList.contains(new Integer(position));
    }

    public int selectedNumber() {
        return selectedList.size();
    }

    public List getSelectedList() {
        // Returns the live list, so changes by the caller alter the adapter's selection.
        return selectedList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureViewHolder holder = null;

        // A new cell stores its two ImageViews in a holder tag; a recycled cell reads them back
        // from the tag.
        if (convertView == null) {
            PictureGridItem itemView = new PictureGridItem(myContext);
            convertView = itemView;
            holder = new PictureViewHolder();
            holder.image = itemView.getImageView();
            holder.selectedImage = itemView.getIsSelectedView();
            convertView.setTag(holder);
        } else {
            holder = (PictureViewHolder) convertView.getTag();
        }

        // A missing or unreadable file clears the image, so a recycled view shows no stale bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(list.get(position).get("path"));
        if (bitmap != null) {
            // Shifting by 2 gives a quarter of the screen width, e.g. 1080 px gives a 270 px
            // square, without keeping the aspect ratio.
            int width = myContext.getResources().getDisplayMetrics().widthPixels >> 2;
            holder.image.setImageBitmap(Bitmap.createScaledBitmap(bitmap,
                    width, width, false));//压缩图片至指定宽度和高度
        } else {
            holder.image.setImageDrawable(null);
        }

        if (selectedList.contains(new Integer(position)))
            holder.selectedImage.setImageDrawable(IFResourceUtil.getDrawableById(R.drawable.fr_multi_select));
        else
            holder.selectedImage.setImageDrawable(IFResourceUtil.getDrawableById(R.drawable.fr_multi_unselect));

        return convertView;
    }

    public static final class PictureViewHolder {
        public ImageView image;
        public ImageView selectedImage;
    }

}
