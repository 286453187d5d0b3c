package com.fr.android.bi.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fr.android.core.base.BaseActivity;
import com.fr.android.utils.IFFileDealer;

import java.io.File;

/**
 * An image of a BI image widget, full screen on black. Extras: "name", the file the widget saved
 * the image under (IFFileDealer.getViewImage), and "url", the widget's link. A tap closes it.
 */
public class BIViewImageActivity extends BaseActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        String name = getIntent().getStringExtra("name");
        if (name != null) {
            File file = IFFileDealer.getViewImage(this, name);
            Bitmap bitmap = file.canRead() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
