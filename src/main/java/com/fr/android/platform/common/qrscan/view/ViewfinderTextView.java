/*
 * Viewfinder variant that differs from ViewfinderView only in its caption below the scan frame,
 * which is read from a string resource asking the user to place the barcode inside the frame.
 */
package com.fr.android.platform.common.qrscan.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fr.android.platform.R;
import com.fr.android.stable.IFResourceUtil;

/**
 * 显示条形码的Viewfinder
 */
public class ViewfinderTextView extends ViewfinderView {

    public ViewfinderTextView(Context context) {
        this(context, null);
    }

    public ViewfinderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getBottomText() {
        return IFResourceUtil.getStringById(R.string.fr_qrcode_barcode_in_frame);
    }
}
