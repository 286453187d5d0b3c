/*
 * Grid cell layout holding the picture and, aligned to the right edge, a selection marker that
 * starts with the unselected drawable. PictureGridAdapter fetches both views through the getters
 * to set the image and switch the marker.
 */
package com.fr.android.write;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fr.android.report.R;
import com.fr.android.stable.IFResourceUtil;

/**
 * 多选图片中gridview的item布局
 *
 */
public class PictureGridItem extends RelativeLayout {
    private ImageView imageView;
    private ImageView isSelectedView;

    public PictureGridItem(Context context) {
        super(context);

        imageView = new ImageView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(lp);

        isSelectedView = new ImageView(context);

        isSelectedView.setImageDrawable(IFResourceUtil.getDrawableById(R.drawable.fr_multi_unselect));
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        isSelectedView.setLayoutParams(lp1);

        // The marker is added second, so it draws above the picture.
        addView(imageView);
        addView(isSelectedView);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ImageView getIsSelectedView() {
        return isSelectedView;
    }
}
