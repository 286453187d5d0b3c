/*
 * Shows a full-screen tip: an image near the top and a button that closes the screen like Back.
 * The content is built only on a fresh launch. The size, gap and padding constants are raw pixels,
 * so their physical size depends on screen density; the text size is in sp.
 */
package com.fr.android.form;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fr.android.report.R;
import com.fr.android.stable.IFResourceUtil;

public class IFZoomTipActivity extends IFZoom {

    private static final int TIP_WIDTH = 400;
    private static final int TIP_HEIGHT = 470;

    private static final int BUTTON_HOR_PADDING = 10;
    private static final int BUTTON_VER_PADDING = 30;
    private static final float TEXT_SIZE = 15;

    private static final int TIP_TOP_GAP = 130;
    private static final int BUTTOO_BOTTOM_GAP = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The tip row is added first with a wrapped height, so the button row added after it
            // lies below the image.
            LinearLayout mainPane = createMainBackground();
            addTip(mainPane);
            addButton(mainPane);
        }
    }

    private void addTip(LinearLayout mainPane) {
        LinearLayout tipLayout = new LinearLayout(this);
        mainPane.addView(tipLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tipLayout.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.fr_zoom_tip);
        // 400 x 470 pixels, not dp, with a 130 px gap above the image.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(TIP_WIDTH, TIP_HEIGHT);
        layoutParams.setMargins(0, TIP_TOP_GAP, 0, 0);
        imageView.setLayoutParams(layoutParams);
        tipLayout.addView(imageView);
    }

    private void addButton(LinearLayout mainPane) {
        LinearLayout buttonLayout = new LinearLayout(this);
        // Because the button row's height is MATCH_PARENT, bottom gravity pushes the button to the
        // row's lower edge, BUTTOO_BOTTOM_GAP pixels above it.
        mainPane.addView(buttonLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        buttonLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER);

        Button button = new Button(this);
        button.setText(IFResourceUtil.getStringById(R.string.fr_tip_button));
        // The single-float setTextSize interprets 15 as scaled pixels.
        button.setTextSize(TEXT_SIZE);
        button.setTextColor(Color.WHITE);
        button.setBackgroundDrawable(IFResourceUtil.getDrawableById(R.drawable.fr_round_border_noback));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        button.setPadding(BUTTON_VER_PADDING, BUTTON_HOR_PADDING, BUTTON_VER_PADDING, BUTTON_HOR_PADDING);
        buttonParams.setMargins(0,0,0,BUTTOO_BOTTOM_GAP);
        button.setLayoutParams(buttonParams);
        buttonLayout.addView(button);
        // Tapping the button dismisses the tip as Back would.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IFZoomTipActivity.this.onBackPressed();
            }
        });
    }
}
