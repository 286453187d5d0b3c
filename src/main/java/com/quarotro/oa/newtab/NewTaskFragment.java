/*
 * Shows the new-task tab as a bridged web page and passes a pending push notification into it.
 * initView inflates the tab layout and sets the first tab title. setWebview installs the WebView
 * handlers, registers the page-callable method names and a reload receiver, then loads NEW_TASK
 * through setURL. initData reads and clears the stored "pushId"; a non-empty id is sent encrypted
 * to PUSHGET, and the reply goes through myHandler, which adds userCode and terminalType and calls
 * the page's "pushMsg" handler. Page calls come back through getJsData, and onResume repeats the
 * push check and consumes the shared DATASTATUS and viewCloseRefresh flags.
 */
package com.quarotro.oa.newtab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.github.lzyzsd.jsbridge.view.BridgeWebView;
import com.github.lzyzsd.jsbridge.viewhandler.DefaultClientHandler;
import com.github.lzyzsd.jsbridge.viewhandler.DefaultHandler;
import com.github.lzyzsd.jsbridge.viewhandler.GetTitleHandler;
import com.github.lzyzsd.jsbridge.viewinterface.CallBackFunction;
import com.google.gson.Gson;
import com.quarotro.oa.R;
import com.quarotro.oa.View.BridgeWebChromeClient;
import com.quarotro.oa.common.DES3;
import com.quarotro.oa.common.Utility;
import com.quarotro.oa.superfragment.CenterBaseFragment;
import com.quarotro.oa.utils.CommonFunction;
import com.quarotro.oa.utils.Constants;
import com.quarotro.oa.utils.HttpClientHandler;
import com.quarotro.oa.utils.HttpRequest;
import com.quarotro.oa.utils.RegisterMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTaskFragment extends CenterBaseFragment {
    Context context;
    private View rootView;
    String TAG = "NewTaskFragment";
    private BridgeWebView bridgeWebView;
    //推送ID
    private static String pushId ;
    protected boolean isCreate = false;
    private boolean isPrepared;

    /**
     * Creates the fragment with an empty argument Bundle; all real setup happens later in
     * initView.
     */
    public static NewTaskFragment newInstance() {
        Bundle args = new Bundle();
        NewTaskFragment fragment = new NewTaskFragment();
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
        head_title.setText(Constants.TAB_TVARRAY[0]);
        // The WebView must be found before setWebview and initData run, since both, and the later
        // push reply, use bridgeWebView.
        bridgeWebView = (BridgeWebView) layouView.findViewById(R.id.webview);
        setWebview();
        initData();
    }

    private void initData() {
        //只有当有值时，才请求推送数据
        pushId = Utility.getSharedPreferences(context,"pushId");
        Utility.addSharedPreferences(context,"pushId","");
        Log.e("postDta", "9999-----" + pushId);
        // A null or empty id means no pending push, so no request is made.
        if (pushId!=null && !pushId.isEmpty()){
            postData(pushId, context);
            Log.e("postDta", "99991");
        }
    }


    //请求推送详情
    private void postData(String id, Context context) {
        // Builds the body {"id":"<id>"} with Gson, encrypts it with DES3.Encode and posts the
        // encrypted text to Constants.PUSHGET.
        Log.e("postDta", "99992");
        HttpRequest httpRequest = new HttpRequest(context, false);
        Map<String, String> post = new HashMap<>();
        post.put("id", id);
        Gson gson = new Gson();
        String postDta = gson.toJson(post);
        Log.e("postDta", postDta);
        String encryptedPostData = DES3.Encode(postDta);
        Log.e("postDtades", encryptedPostData);

        // The reply is not handled here; it is wrapped in a Message with what = 1, the only case
        // myHandler handles, so the WebView call runs on myHandler's thread.
        httpRequest.postRequest(Constants.PUSHGET, encryptedPostData, true, new HttpClientHandler() {

            @Override
            public void onResponse(String response) {
                Log.e("USER_LOGING", "id" + response);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = response;
                myHandler.sendMessage(msg);
            }
        });
    }


    /**
     * Handlers are installed first, then registJS, then loadUrl, so the method names and the
     * reload receiver are in place before the page starts loading.
     */
    void setWebview() {
        bridgeWebView.setDefaultHandler(new DefaultHandler());
        BridgeWebChromeClient bridgeWebChromeClient = new BridgeWebChromeClient();
        bridgeWebChromeClient.setBridgeWebChromeClient(bridgeWebView);
        // Both title hooks only log and then defer to the library's default behaviour.
        bridgeWebChromeClient.setTitleHandler(new GetTitleHandler() {
            @Override
            public void handlerTitle(String titles) {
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

            // On a load error the base class's webviewError runs; tapping layout_Network then
            // hides it, shows layout_body again and reloads, and this listener is set anew on each
            // error.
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
        registJS();
        Utility.getSharedPreferences(context, "LoginData");
        Log.e("loadurl", Constants.NEW_TASK);
        bridgeWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        Utility add = new Utility();
        // The loaded URL is NEW_TASK as rewritten by Utility.setURL with this context; the two log
        // lines print it before and after.
        String loadurl = add.setURL(Constants.NEW_TASK, context);
        Log.e("loadurl2", loadurl);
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
        //显示加载框
        setWebViewRegister(bridgeWebView, "APPShowLoadingHUD");

    }

    //注册广播
    private void registSplush() {
        // Listens for the "splushmessage0" action through the base class's
        // registerRefreshReceiver; ProcessedTaskFragment uses "splushmessage1", so each tab can be
        // reloaded on its own.
        SplushBroadcast broadcast = new SplushBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("splushmessage0");
        registerRefreshReceiver(broadcast, intentFilter);
    }

    //自定义广播接收者
    private class SplushBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast reloads the current page; the Intent's contents are ignored.
            bridgeWebView.reload();
        }
    }

    //刷新
    @Override
    protected void imageRefresh(int i) {
        // Refresh loads Constants.NEW_TASK after passing it through setURL.
        bridgeWebView.loadUrl(new Utility().setURL(Constants.NEW_TASK, context));
        // Loading the entry URL, unlike reload, returns the page to NEW_TASK even after in-page
        // navigation; the base class's imageRefresh then runs with the same argument.
        super.imageRefresh(i);
    }

    //注册实现方法
    @Override
    protected void getJsData(String data, String jsData) throws JSONException {
        Log.e("getJsData", jsData);
        // RegisterMethod handles every call first; only APPShowTotalRows gets extra work here.
        RegisterMethod.register(data, jsData, bridgeWebView, mActivity);
        //获取到数字
        if (data.equals("APPShowTotalRows")) {
            // The raw jsData string is rebroadcast unchanged as extra "totalRows" with action
            // "waitTask_totalRows".
            Intent intentNum = new Intent();
            intentNum.setAction("waitTask_totalRows");
            intentNum.putExtra("totalRows", jsData);

            context.sendBroadcast(intentNum);
            //如果有标题，要显示前面的Head
            try {
                // {"title":"Approvals"} shows "Approvals"; an empty title, a missing "title" key
                // (getString throws) or non-JSON text falls back to TAB_TVARRAY[0].
                JSONObject jsonObject = new JSONObject(jsData);
                String jsonTitle = jsonObject.getString("title");
                if (!Utility.isEmpty(jsonTitle)){
                    head_title.setText(jsonTitle);
                }else {
                    head_title.setText(Constants.TAB_TVARRAY[0]);
                }
            }catch (Exception e){
                e.printStackTrace();
                head_title.setText(Constants.TAB_TVARRAY[0]);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A push id stored while the tab was paused is picked up here; initData clears it again,
        // so the same id is not requested twice.
        String pushID = Utility.getSharedPreferences(context,"pushId");
        if (pushID!=null && !pushID.isEmpty()){
            initData();
        }
        // DATASTATUS "1" makes the page's "sublimtStart" handler run once with empty data; the
        // flag is reset to "0" right after, and the callback only logs the reply.
        if (Constants.DATASTATUS.equals("1")){
            bridgeWebView.callHandler("sublimtStart", "", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Log.e("sublimtStart","sublimtStart："+data);
                }

            });

            Constants.DATASTATUS = "0";
        }
        // The flag is cleared before reloading, so one set flag causes exactly one reload.
        if (Constants.viewCloseRefresh) {
            Constants.viewCloseRefresh = false;
            bridgeWebView.reload();
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        // Closes any progress dialog open through CommonFunction when the tab pauses.
        CommonFunction.closeProgressDiallog();
    }

    /**
     * Built without an explicit Looper, so messages run on the looper of the thread that created
     * the fragment.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String reponse = (String) msg.obj;
                    JSONObject jsonObject;

                    try {
                        //获取登陆值
                        String userCode = Utility.getSharedPreferences(context,"userCode");
                        // The push reply must be a JSON object; {"a":1} becomes
                        // {"a":1,"userCode":"<stored>","terminalType":TERMINAL_TYPE} and goes to
                        // the page's "pushMsg" handler. A non-JSON reply throws JSONException,
                        // which is only printed, so nothing reaches the page.
                        jsonObject = new JSONObject(reponse);
                        jsonObject.put("userCode",userCode);
                        jsonObject.put("terminalType",Constants.TERMINAL_TYPE);
                        Utility.addSharedPreferences(context,"pushId","");
                        Log.e("terminalType", jsonObject.toString());
                        bridgeWebView.callHandler("pushMsg", jsonObject.toString(), new CallBackFunction() {
                            @Override
                            public void onCallBack(String s) {
                                Log.e("2222","回传结果：" +s);
                            }

                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
