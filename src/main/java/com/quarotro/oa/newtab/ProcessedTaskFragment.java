/*
 * Shows the processed-task tab as a bridged web page, set up like NewTaskFragment but without push
 * handling. initView inflates the shared fragment_tab_1 layout and uses the second tab label as
 * the title. setWebview installs the handlers, registers the page-callable names and a reload
 * receiver, then loads PROCESSED_TASK through setURL. Page calls come back through getJsData,
 * which hands each to RegisterMethod, and onPause closes any open progress dialog.
 */
package com.quarotro.oa.newtab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.github.lzyzsd.jsbridge.view.BridgeWebView;
import com.github.lzyzsd.jsbridge.viewhandler.DefaultClientHandler;
import com.github.lzyzsd.jsbridge.viewhandler.DefaultHandler;
import com.github.lzyzsd.jsbridge.viewhandler.GetTitleHandler;
import com.quarotro.oa.R;
import com.quarotro.oa.View.BridgeWebChromeClient;
import com.quarotro.oa.common.Utility;
import com.quarotro.oa.superfragment.CenterBaseFragment;
import com.quarotro.oa.utils.CommonFunction;
import com.quarotro.oa.utils.Constants;
import com.quarotro.oa.utils.RegisterMethod;

import org.json.JSONException;

public class ProcessedTaskFragment extends CenterBaseFragment {
    Context context;
    private View rootView;
    String TAG = "NewTaskFragment";
    private BridgeWebView bridgeWebView;
    public static ProcessedTaskFragment newInstance() {
        Bundle args = new Bundle();
        ProcessedTaskFragment fragment = new ProcessedTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        mActivity = getActivity();
        context = getActivity();
        inflateLaout(getActivity(), R.layout.fragment_tab_1);
        Head_hide_display(mActivity, false, false, false, false);
        // Index 1 of TAB_TVARRAY, where NewTaskFragment uses index 0.
        head_title.setText(Constants.TAB_TVARRAY[1]);
        bridgeWebView = (BridgeWebView) layouView.findViewById(R.id.webview);
        setWebview();
        initData();
    }

    /**
     * Empty, so this tab never reads or sends a push id.
     */
    private void initData() {

    }


    /**
     * Handlers are installed first, then registJS, then loadUrl, so the names and the receiver
     * exist before the page loads.
     */
    void setWebview() {
        bridgeWebView.setDefaultHandler(new DefaultHandler());
        BridgeWebChromeClient bridgeWebChromeClient = new BridgeWebChromeClient();
        bridgeWebChromeClient.setBridgeWebChromeClient(bridgeWebView);
        bridgeWebChromeClient.setTitleHandler(new GetTitleHandler() {
            @Override
            public void handlerTitle(String titles) {
                // Both title hooks only log and then defer to the library's default behaviour.
                Log.e("handlerTitle+tab1", titles);
                super.handlerTitle(titles);

            }

            @Override
            public void htmlLoadEnd() {
                Log.e("check", "11111");
                super.htmlLoadEnd();

            }
        });
        bridgeWebChromeClient.setBridgeWebChromeClient(bridgeWebView);
        bridgeWebView.setdDefaultClientHandler(new DefaultClientHandler() {
            @Override
            public void shouldOverrideUrlLoading(String url) {
                super.shouldOverrideUrlLoading(url);

            }

            // On a load error webviewError runs; a tap on layout_Network then hides it, shows
            // layout_body and reloads, and the listener is set anew on each error.
            @Override
            public void onReceivedError() {
                super.onReceivedError();
                webviewError();
                Log.e("error", "error");
                layout_Network.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        layout_Network.setVisibility(View.GONE);
                        layout_body.setVisibility(View.VISIBLE);
                        bridgeWebView.reload();
                    }
                });
            }
        });
        // registJS registers APPShowTotalRows, APPAlert, APPSelectFlash, APPSessionTimeOut, the
        // two loading-HUD names and APPPushViewDetail, and it sets up the reload receiver.
        registJS();
        Utility.getSharedPreferences(context, "LoginData");
        Log.e("loadurl", Constants.PROCESSED_TASK);
        bridgeWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        Utility add = new Utility();
        String loadurl = add.setURL(Constants.PROCESSED_TASK, context);
        // The loaded URL is PROCESSED_TASK as rewritten by Utility.setURL with this context.
        bridgeWebView.loadUrl(loadurl);
    }
    //js方法注册
    private void registJS() {
        //接受广播
        registSplush();
        //代办数字
        setWebViewRegister(bridgeWebView, "APPShowTotalRows");
        //oa状态提示
        setWebViewRegister(bridgeWebView, "APPAlert");
        //注册 APPSelectFlash 方法
        setWebViewRegister(bridgeWebView, "APPSelectFlash");
        //超时
        setWebViewRegister(bridgeWebView, "APPSessionTimeOut");
        //显示加载框
        setWebViewRegister(bridgeWebView, "APPShowLoadingHUD");
        //隐藏加载框
        setWebViewRegister(bridgeWebView, "APPHiddenLoadingHUD");
        //跳转到详情
        setWebViewRegister(bridgeWebView, "APPPushViewDetail");

    }

    //注册广播
    private void registSplush() {
        // Action "splushmessage1" differs from NewTaskFragment's "splushmessage0", so such a
        // broadcast reloads only this tab.
        SplushBroadcast broadcast = new SplushBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("splushmessage1");
        registerRefreshReceiver(broadcast, intentFilter);
    }

    //自定义广播接收者
    private class SplushBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads whatever page is current; the Intent's contents are ignored.
            bridgeWebView.reload();
            Log.e("111", "111");
        }
    }

    //刷新
    @Override
    protected void imageRefresh(int i) {
        // Refresh loads Constants.PROCESSED_TASK after passing it through setURL.
        bridgeWebView.loadUrl(new Utility().setURL(Constants.PROCESSED_TASK, context));
        // Loading the entry URL, unlike reload, returns to PROCESSED_TASK after in-page
        // navigation; the base class's imageRefresh then runs.
        super.imageRefresh(i);
    }

    //注册实现方法
    @Override
    protected void getJsData(String data, String jsData) throws JSONException {
        Log.e("getJsData", jsData);
        RegisterMethod.register(data, jsData, bridgeWebView, mActivity);
        // No name gets extra handling here; "backPage" is only logged after RegisterMethod has
        // run.
        if (data.equals("backPage")) {
            Log.e("backPage", jsData);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Closes any progress dialog open through CommonFunction when the tab pauses.
        CommonFunction.closeProgressDiallog();
    }
}
