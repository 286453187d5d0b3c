/*
 * Dispatches calls made from the web page through the JS bridge, choosing an action by exact match
 * on jsName: a toast, a status flag, a session-timeout redirect to login, or opening a detail page
 * with the raw data. Names that match none of these are ignored.
 */
package com.quarotro.oa.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.github.lzyzsd.jsbridge.view.BridgeWebView;
import com.quarotro.oa.UI.NewLoginActivity;
import com.quarotro.oa.UI.NewPageActivity2;
import com.quarotro.oa.common.MyAppLication;
import com.quarotro.oa.common.Utility;

public class RegisterMethod {

    /**
     * 根据 jsName 处理网页端发起的调用
     *
     * @param jsName
     * @param data
     * @param webView
     * @param context
     */
    public static void register(String jsName, String data, BridgeWebView webView, Activity context) {
        if (jsName.equals("APPAlert")) {
            Log.e("backPage", data);
            // Removes every double quote, so the JSON string "\"Saved\"" is shown as Saved.
            data = data.replaceAll("\"", "");
            ToastUtil.showMessage(context, data, 1000);
        } else if (jsName.equals("APPSelectFlash")) {
            Constants.DATASTATUS = "1";
        } else if (jsName.equals("APPSessionTimeOut")) {
            // Only acts while a sid is stored, and clears it, so repeated timeout calls open the
            // login screen once.
            if (!Utility.getSharedPreferences(context, "sid").equals("")) {

                MyAppLication.getInstance().Return_to_location("NewLoginActivity");
                Utility.addSharedPreferences(context, "sid", "");
                Intent intent = new Intent(context, NewLoginActivity.class);
                intent.putExtra("APPSessionTimeOut", "APPSessionTimeOut");
                context.startActivity(intent);
            }

        } else if (jsName.equals("APPPushViewDetail")) {//APPPushViewDetail 跳转到详情页
            Intent mIntent = new Intent(context, NewPageActivity2.class);
            // The data string is passed on unchanged for the detail page to read.
            mIntent.putExtra("data", data);
            context.startActivity(mIntent);
        }
    }

}
