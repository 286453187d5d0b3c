/*
 * Hosts the annotation screen: it loads a saved screenshot as the background of a comment layer
 * and stacks a share bar above it and a colour layout below it. The share bar's cancel button,
 * back and one activity result all go through onBackPressed, which stops editing, resets the layer
 * and closes the screen when the layer's draw-show flag is set.
 */
package com.fr.android.platform.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.core.base.BaseActivity;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.utils.IFFileDealer;

import java.io.File;

public class IFShareActivity extends BaseActivity {
    private LinearLayout root;
    private IFCommentLayer draw;
    private IFShareBar shareBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        root = new LinearLayout(this);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);
        draw = new IFCommentLayer(this);
        // Weight 1 lets the comment layer fill the height left between the two bars.
        draw.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        File file = IFFileDealer.getFile(this, "share", "share");
        Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
        // decodeFile returns null for a missing or undecodable file, and the layer then paints a
        // white background.
        if (bmp != null) {
            draw.setCaptureBitmap(bmp);
        }
        draw.setDrawShow(true);
        shareBar = new IFShareBar(this, draw);
        shareBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFDeviceUtils.getActionBarHeight(this)));
        shareBar.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Runs before the layer is attached, so no draw thread exists yet; the thread starts when
        // the surface is created.
        draw.setEdit(true);
        View shaderView = shareBar.getColorLayout();
        shaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFDeviceUtils.getActionBarHeight(this)));
        root.addView(shareBar);
        root.addView(draw);
        root.addView(shaderView);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && shareBar != null) {
            // The colour selector is shown each time the window gains focus.
            shareBar.showColorSelector();
        }
    }

    @Override
    public void onBackPressed() {
        if (draw.isDrawShow()) {
            // Editing is stopped before finishing so the draw thread's loop ends.
            draw.setEdit(false);
            draw.reset();
            finish();
        }
        if (shareBar != null) {
            draw.setDrawShow(true);
            draw.postInvalidate();
        }
        overridePendingTransition(0, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 106 closes the screen the same way as back.
        if (requestCode == 106) {
            onBackPressed();
        }
    }
}
