package com.github.lzyzsd.jsbridge.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers of the JsBridge: the page-side script, the JavaScript that delivers a message to the
 * page, and the waiting dialog shown during requests.
 */
public class BridgeUtil {

    private static final String TAG = "BridgeUtil";

    /** Asset holding the page side of the bridge, injected when a page finishes loading. */
    public static final String BRIDGE_JS_ASSET = "WebViewJavascriptBridge.js";
    /** Name of the native object the page script calls (addJavascriptInterface). */
    public static final String NATIVE_INTERFACE_NAME = "WebViewJavascriptBridgeNative";
    /** Page function that receives every message from native code. */
    public static final String JS_HANDLE_MESSAGE_FROM_NATIVE = "WebViewJavascriptBridge._handleMessageFromNative";

    // Keys of a bridge message, the same on both sides.
    public static final String KEY_HANDLER_NAME = "handlerName";
    public static final String KEY_DATA = "data";
    public static final String KEY_CALLBACK_ID = "callbackId";
    public static final String KEY_RESPONSE_ID = "responseId";
    public static final String KEY_RESPONSE_DATA = "responseData";

    /**
     * Shows a waiting dialog (spinner and message) and returns it. The back key cancels it.
     */
    public Dialog showProgressBar(Context context, String message) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // A finishing activity has no window left to show a dialog in.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e(TAG, "showProgressBar: " + e.getMessage());
            }
        }
        return dialog;
    }

    /**
     * Reads a text asset as UTF-8; null when it cannot be read.
     */
    public static String assetFile2Str(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "assetFile2Str " + fileName + ": " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The JavaScript statement that hands a message to the page:
     * {@code WebViewJavascriptBridge._handleMessageFromNative({...});}
     */
    public static String messageToJs(JSONObject message) {
        // JSON is valid JavaScript except for the two line separators, which end a JS string.
        String json = message.toString().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        return JS_HANDLE_MESSAGE_FROM_NATIVE + "(" + json + ");";
    }
}
