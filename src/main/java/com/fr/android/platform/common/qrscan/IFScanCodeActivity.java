/*
 * Scan screen: it shows a black full-screen view with the viewfinder overlay on top, and while
 * resumed it owns a CaptureActivityHandler that feeds camera preview frames to a decode thread.
 * Decoded text comes back through handleDecode. It is returned as the activity result under RESULT
 * and, when the starter supplied EXTRA_RESULT_ACTION, also broadcast with that action before the
 * screen finishes. The handler is created in onResume and torn down in onPause, so decoding runs
 * only while the screen is in front.
 */
package com.fr.android.platform.common.qrscan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.platform.R;
import com.fr.android.platform.common.qrscan.camera.IFCameraManager;
import com.fr.android.platform.common.qrscan.decoding.CaptureActivityHandler;
import com.fr.android.platform.common.qrscan.view.ViewfinderTextView;
import com.fr.android.platform.common.qrscan.view.ViewfinderView;
import com.fr.android.utils.IFBroadCastManager;

/**
 * 扫码界面: 相机预览之上是扫码框 (提示放入条形码, 二维码也解), 预览帧交给解码线程, 解出的文字作为结果 ("result") 返回;
 * 启动时给了 EXTRA_RESULT_ACTION 的, 结果也以该 action 广播给启动方.
 */
public class IFScanCodeActivity extends ViewFinderActivity {

    /**
     * Intent extra naming the broadcast action for the result; IFFormParaScanClickListener
     * registers a receiver for such an action before starting this screen.
     */
    public static final String EXTRA_RESULT_ACTION = "resultAction";
    public static final String RESULT = "result";

    private final IFCameraManager cameraManager = new IFCameraManager();
    private ViewfinderView viewfinderView;
    private CaptureActivityHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fr_qrcode_scan_title);
        FrameLayout root = new FrameLayout(this);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View preview = new View(this);
        preview.setBackgroundColor(Color.BLACK);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewfinderView = new ViewfinderTextView(this);
        root.addView(viewfinderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A handler still present is reused. onPause clears it, so each resume after a pause
        // builds a new handler with its own decode thread.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, cameraManager);
        }
    }

    @Override
    protected void onPause() {
        // Stopping the handler first shuts down the preview and the decode thread. Nulling it
        // makes getHandler return null until the next onResume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        super.onPause();
    }

    /**
     * 预览帧的来源 (相机).
     */
    public IFCameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void handleDecode(String result) {
        // Empty results are ignored, and the screen stays open.
        if (IFStringUtils.isEmpty(result)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(RESULT, result);
        setResult(RESULT_OK, data);
        String action = getIntent().getStringExtra(EXTRA_RESULT_ACTION);
        if (IFStringUtils.isNotEmpty(action)) {
            Intent broadcast = new Intent();
            broadcast.putExtra(RESULT, result);
            IFBroadCastManager.sendBroadCast(this, broadcast, action);
        }
        finish();
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }
}
