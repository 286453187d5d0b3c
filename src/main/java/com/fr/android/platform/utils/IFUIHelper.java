package com.fr.android.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.fr.android.platform.share.IFShareActivity;
import com.fr.android.platform.share.IFShareActivityHorizontal;
import com.fr.android.utils.IFFileDealer;

import java.io.File;

/**
 * Screen helpers of the viewer: sharing a picture of what a view shows.
 */
public class IFUIHelper {

    public static final String SHARE_DIR = "share";
    public static final String SHARE_FILE = "share";

    private IFUIHelper() {
    }

    /**
     * A picture of everything view draws (its full size, white behind).
     */
    public static Bitmap capture(View view) {
        int width = Math.max(view.getWidth(), view.getMeasuredWidth());
        int height = Math.max(view.getHeight(), view.getMeasuredHeight());
        if (width <= 0 || height <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = Math.max(1, view.getMeasuredWidth());
            height = Math.max(1, view.getMeasuredHeight());
            view.layout(0, 0, width, height);
        }
        return capture(view, width, height);
    }

    private static Bitmap capture(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The file the picture to share is kept in (share/share, IFFileDealer); the share screen reads
     * it from there.
     */
    public static File getShareFile(Context context) {
        return IFFileDealer.getFile(context, SHARE_DIR, SHARE_FILE);
    }

    /**
     * Captures view and opens it in the share screen (drawing on it, then sharing); the landscape
     * screen when the device is held sideways.
     */
    public static void sharePicture(View view) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        openShareScreen(context, capture(view), landscape ? IFShareActivityHorizontal.class : IFShareActivity.class);
    }

    /**
     * Captures width x height of view (its own size when either is 0) and opens the share screen.
     */
    public static void doShareScreen(int width, int height, Context context, View view) {
        if (view == null) {
            return;
        }
        openShareScreen(context, width > 0 && height > 0 ? capture(view, width, height) : capture(view), IFShareActivity.class);
    }

    /**
     * As doShareScreen, for a landscape screen.
     */
    public static void doShareScreenHorizontal(int width, int height, Context context, View view) {
        if (view == null) {
            return;
        }
        openShareScreen(context, width > 0 && height > 0 ? capture(view, width, height) : capture(view), IFShareActivityHorizontal.class);
    }

    private static void openShareScreen(Context context, Bitmap bitmap, Class<? extends Activity> screen) {
        File file = getShareFile(context);
        if (!IFFileDealer.writePng(bitmap, file)) {
            return;
        }
        Intent intent = new Intent(context, screen);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Width of a shot of the screen less the given margin.
     */
    public static int getShareWidth(Context context, int margin) {
        return context.getResources().getDisplayMetrics().widthPixels - margin;
    }

    /**
     * Height of a shot of the screen less the given bar height.
     */
    public static int getShareHeight(Context context, int barHeight) {
        return context.getResources().getDisplayMetrics().heightPixels - barHeight;
    }
}
