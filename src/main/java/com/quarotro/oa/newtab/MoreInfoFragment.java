/*
 * Shows the fourth tab as a bridge web view loaded from Constants.MORE, with the URL rewritten by
 * Utility.setURL. initView inflates the layout, sets the header and calls setWebview, which wires
 * the handlers, registers the page's callable names and a refresh receiver, and loads the page.
 * The page reloads on every resume after the first, on a splushmessage2 broadcast from
 * MainActivity's fourth tab, and after a load error when the error layout is tapped. Calls from
 * the page reach getJsData and go to RegisterMethod.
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

public class MoreInfoFragment extends CenterBaseFragment {

    String TAG = "NewTaskFragment";
    private boolean isPrepared;
    private View rootView;
    private BridgeWebView bridgeWebView;
    Context context;

    public static MoreInfoFragment newInstance() {

        Bundle args = new Bundle();

        MoreInfoFragment fragment = new MoreInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // MORE_PAGE_IS_FIRST_LOAD is a shared static flag: the first resume only clears it,
        // because setWebview has just loaded the page, and each later resume reloads.
        if(!Constants.MORE_PAGE_IS_FIRST_LOAD){//除了第一次加载不用更新外，其他跑回主菜单时都要更新
            bridgeWebView.reload();
        }
        if(Constants.MORE_PAGE_IS_FIRST_LOAD){
            Constants.MORE_PAGE_IS_FIRST_LOAD = false;
        }
        super.onResume();
    }

    //初始化界面
    @Override
    protected void initView() {
        mActivity = getActivity();
        context = getActivity();
        inflateLaout(getActivity(), R.layout.fragment_tab_1);
        Head_hide_display(mActivity, false, false, false, false);
        head_title.setText(Constants.TAB_TVARRAY[3]);
        bridgeWebView = (BridgeWebView) layouView.findViewById(R.id.webview);
        setWebview();
        initData();

    }

    private void initData() {

    }

    void setWebview() {

        bridgeWebView.setDefaultHandler(new DefaultHandler());
        BridgeWebChromeClient client = new BridgeWebChromeClient();
        client.setBridgeWebChromeClient(bridgeWebView);
        client.setTitleHandler(new GetTitleHandler() {
            @Override
            public void handlerTitle(String title) {
                Log.e("handlerTitle+tab1", title);
                super.handlerTitle(title);
            }

            @Override
            public void htmlLoadEnd() {
                Log.e("check", "11111");
                super.htmlLoadEnd();
            }
        });
        client.setBridgeWebChromeClient(bridgeWebView);
        bridgeWebView.setdDefaultClientHandler(new DefaultClientHandler() {

            @Override
            public void shouldOverrideUrlLoading(String url) {
                super.shouldOverrideUrlLoading(url);
            }

            // On a load error webviewError() runs, and a click on layout_Network hides it, shows
            // layout_body again and reloads the page.
            @Override
            public void onReceivedError() {
                super.onReceivedError();
                webviewError();
                Log.e("error", "error");
                layout_Network.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout_Network.setVisibility(View.GONE);
                        layout_body.setVisibility(View.VISIBLE);
                        bridgeWebView.reload();
                    }
                });
            }
        });

        // The handlers and the refresh receiver are set up before the page is loaded below.
        registJS();//注册JS

        Utility.getSharedPreferences(context, "LoginData");
        Log.e("loadurl", Constants.MORE);
        Utility u = new Utility();
        String newURL = u.setURL(Constants.MORE, context);
        bridgeWebView.loadUrl(newURL);

    }

    private void registJS() {
        registRefreshBdReciever();
        // Names the page may call; each goes through the base class's setWebViewRegister on this
        // web view.
        setWebViewRegister(bridgeWebView, "APPShowTotalRows");
        setWebViewRegister(bridgeWebView, "APPAlert");
        setWebViewRegister(bridgeWebView, "APPSelectFlash");
        setWebViewRegister(bridgeWebView, "APPSessionTimeOut");
        setWebViewRegister(bridgeWebView, "APPShowLoadingHUD");
        setWebViewRegister(bridgeWebView, "APPHiddenLoadingHUD");
        setWebViewRegister(bridgeWebView, "APPPushViewDetail");
    }

    @Override
    protected void imageRefresh(int channel) {
        // Loads the URL afresh instead of calling reload, so setURL rebuilds it each time.
        bridgeWebView.loadUrl(new Utility().setURL(Constants.MORE, context));
        super.imageRefresh(channel);
    }

    @Override
    protected void getJsData(String jsName, String data) throws JSONException {
        Log.e("getJsData", data);
        // Every page call is dispatched to RegisterMethod with the web view and activity; backPage
        // is additionally logged.
        RegisterMethod.register(jsName, data, bridgeWebView, mActivity);
        if (jsName.equals("backPage")) {
            Log.e("backPage", data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any progress dialog still open once the fragment is paused.
        CommonFunction.closeProgressDiallog();
    }

    private void registRefreshBdReciever() {

        RefreshReciever refreshReciever = new RefreshReciever();
        //创建IntentFilter对象
        IntentFilter filter = new IntentFilter();
        filter.addAction("splushmessage2");
        // Listens only for splushmessage2, which MainActivity sends whenever the fourth tab is
        // selected.
        registerRefreshReceiver(refreshReciever, filter);
    }

    private class RefreshReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again so a broadcast with another action does not trigger a
            // reload.
            if (intent.getAction().equals("splushmessage2")) {
                bridgeWebView.reload();
            }
        }

    }

}
