/*
 * Worker thread that prepares its own Looper, builds a DecodeHandler with the format hints and
 * then loops, so frames sent to getHandler() are decoded off the UI thread. A latch makes
 * getHandler wait until run has created the handler.
 */
package com.fr.android.platform.common.qrscan.decoding;

import android.os.Handler;
import android.os.Looper;

import com.fr.android.platform.common.qrscan.ViewFinderActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程: 在自己的 Looper 上运行 DecodeHandler, 预览帧在这里解码而不占界面线程.
 */
public final class DecodeThread extends Thread {

    private final ViewFinderActivity activity;
    /**
     * Passed to DecodeHandler; POSSIBLE_FORMATS limits decoding to the six formats added in the
     * constructor.
     */
    private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(ViewFinderActivity activity) {
        super("DecodeThread");
        this.activity = activity;
        Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.UPC_A);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
    }

    /**
     * 线程的 DecodeHandler; 线程刚启动时等它建好.
     */
    public Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored, and the handler is returned as it stands, which
            // may still be null.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
