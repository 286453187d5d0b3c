package com.quarotro.oa.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quarotro.oa.dialog.LoadingDialog;

/**
 * 公共方法: the shared loading dialog. Both calls may come from any thread (the HttpRequest
 * callbacks close it from OkHttp's thread); the dialog itself is always touched on the main thread.
 */
public class CommonFunction {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 显示加载框. Needs an Activity that is not finishing; any other context shows nothing.
     */
    public static void createProgressDialog(final Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) context).isFinishing()) {
                    LoadingDialog.creatDialog(context);
                }
            }
        });
    }

    /**
     * 关闭加载框
     */
    public static void closeProgressDiallog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.closeLoadingDiallog();
            }
        });
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
