// Stand-in for the camera device (there is none here): frames are handed in through onPreviewFrame.
package com.fr.android.platform.common.qrscan.camera;

import android.os.Handler;

/**
 * 相机的替身 (这里没有相机设备): 预览帧由设备一方交给 onPreviewFrame, 解码一方用
 * requestPreviewFrame 要下一帧, 像一次性的预览回调. 每帧只交出一次; 要帧时还没有新帧, 就等下一帧
 * 到来再交出.
 */
public class IFCameraManager {

    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;

    public synchronized void startPreview() {
        previewing = true;
    }

    public synchronized void stopPreview() {
        previewing = false;
        previewHandler = null;
        frame = null;
    }

    /**
     * 下一帧到来时发给 handler: what 为 message, arg1 宽, arg2 高, obj 为帧数据.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (!previewing) {
            return;
        }
        previewHandler = handler;
        previewMessage = message;
        deliverFrame();
    }

    /**
     * 一帧预览画面 (NV21 等 YUV 格式, 前 width*height 字节为亮度).
     */
    public synchronized void onPreviewFrame(byte[] data, int width, int height) {
        if (!previewing) {
            return;
        }
        frame = data;
        frameWidth = width;
        frameHeight = height;
        deliverFrame();
    }

    private void deliverFrame() {
        if (previewHandler != null && frame != null) {
            previewHandler.obtainMessage(previewMessage, frameWidth, frameHeight, frame).sendToTarget();
            previewHandler = null;
            frame = null;
        }
    }
}
