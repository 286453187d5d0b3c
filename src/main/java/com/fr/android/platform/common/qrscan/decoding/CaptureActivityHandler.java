/*
 * Runs on the main looper and drives the scan loop. The constructor starts the decode thread and
 * the preview, then asks for one frame. Each failed decode asks for another frame while scanning
 * is true, and a success stops the loop and hands the text to the activity. quitSynchronously
 * stops the loop and drops result messages still queued.
 */
package com.fr.android.platform.common.qrscan.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fr.android.platform.common.qrscan.ViewFinderActivity;
import com.fr.android.platform.common.qrscan.camera.IFCameraManager;

/**
 * 扫码界面的 Handler (界面线程): 把预览帧交给解码线程, 解不出就要下一帧接着扫, 解出即交给界面.
 * 消息号与 DecodeHandler 的一致.
 */
public final class CaptureActivityHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODE_FAILED = 2;
    private static final int DECODE_SUCCEEDED = 3;
    private static final int QUIT = 7;
    private static final long QUIT_WAIT_MILLIS = 500L;

    private final ViewFinderActivity activity;
    private final IFCameraManager cameraManager;
    private final DecodeThread decodeThread;
    private boolean scanning;

    public CaptureActivityHandler(ViewFinderActivity activity, IFCameraManager cameraManager) {
        // Bound to the main looper, so results are handled on the UI thread whichever thread
        // builds the handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(activity);
        decodeThread.start();
        cameraManager.startPreview();
        // The first frame is asked for once the activity has taken this handler (its getHandler()
        // is where DecodeHandler sends the results).
        post(new Runnable() {
            @Override
            public void run() {
                requestNextFrame();
            }
        });
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE_SUCCEEDED:
                scanning = false;
                activity.handleDecode(message.getData().getString("result"));
                break;
            case DECODE_FAILED:
                // 这一帧没有码: 接着扫下一帧
                if (scanning) {
                    cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
                }
                break;
            default:
                break;
        }
    }

    private void requestNextFrame() {
        // The activity stores this handler only after the constructor returns, in onResume. If
        // onPause has since cleared it or another handler has replaced it, no frame is asked for.
        if (activity.getHandler() != this) {
            return;
        }
        scanning = true;
        cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
        activity.drawViewfinder();
    }

    /**
     * 停止预览和解码线程; 已排队的结果不再处理.
     */
    public void quitSynchronously() {
        scanning = false;
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            // Waits at most 500 ms for the decode thread to end, so shutdown cannot block the
            // caller longer than that on it.
            decodeThread.join(QUIT_WAIT_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
