/*
 * Decodes camera frames for the scan screen. A DECODE message carries one raw frame, which is
 * passed to a ZBar decoder, and the outcome is posted as DECODE_SUCCEEDED or DECODE_FAILED to the
 * Handler from activity.getHandler(). A QUIT message stops the Looper of the thread that handles
 * it, which ends this handler's message loop.
 */
package com.fr.android.platform.common.qrscan.decoding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dtr.zbar.build.ZBarDecoder;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.platform.common.qrscan.ViewFinderActivity;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;

import java.util.Hashtable;

/**
 * 实现接收消息进行扫描
 */
class DecodeHandler extends Handler {

    private static final String TAG = DecodeHandler.class.getSimpleName();

    private static final int DECODE = 1;
    private static final int DECODE_FAILED = 2;
    private static final int DECODE_SUCCEEDED = 3;
    private static final int QUIT = 7;
    private final ViewFinderActivity activity;

    private final MultiFormatReader multiFormatReader;

    DecodeHandler(final ViewFinderActivity activity, Hashtable<DecodeHintType, Object> hints) {
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE:
                // A DECODE sender must put the frame bytes in obj and the frame width and height
                // in arg1 and arg2; the cast fails if obj is not a byte array.
                byte[] data = (byte[]) message.obj;
                int width = message.arg1;
                int height = message.arg2;
                decode(data, width, height);
                break;
            case QUIT:
                // myLooper is the Looper of the thread running this handler, so after this call
                // the thread stops processing any messages still queued.
                Looper.myLooper().quit();
                break;
        }
    }

    private void decode(byte[] data, int width, int height) {
        try {
            // A new decoder is built for each frame, so no decoder state carries over between
            // frames.
            ZBarDecoder decoder = new ZBarDecoder();
            String qrcode = decoder.decodeRaw(data, width, height);

            // A null or empty decode result counts as failure, so each frame that completes
            // decoding produces exactly one reply to the activity.
            if (IFStringUtils.isNotEmpty(qrcode)) {
                Bundle bundle = new Bundle();
                // The decoded text travels in the message Bundle under the key "result", not in
                // obj.
                bundle.putString("result", qrcode);
                Message msgObj = Message.obtain(activity.getHandler(), DECODE_SUCCEEDED);

                msgObj.setData(bundle);
                msgObj.sendToTarget();
            } else {
                Message msgObj = Message.obtain(activity.getHandler(), DECODE_FAILED);
                msgObj.sendToTarget();
            }
        } catch (UnsatisfiedLinkError ule) {
            // If the native decoder library cannot be linked, only the stack trace is printed and
            // no reply message is sent for that frame.
            ule.printStackTrace();
        }
    }


}
