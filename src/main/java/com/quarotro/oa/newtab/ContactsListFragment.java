/*
 * Shows the contacts list as a web page in a bridge web view and turns the page's phone requests
 * into calls. A call can start two ways: the page navigates to a tel: URL, which is kept in
 * phoneUrl, or the page sends APPShowSheetAlert, whose JSON is kept in phoneData. Either way, the
 * CALL_PHONE permission is requested with code 3. When it is granted, getPermissionsGranted shows
 * an action sheet of numbers, and tapping one places the call with ACTION_CALL. A page load error
 * shows a network view that reloads the page when tapped.
 */
package com.quarotro.oa.newtab;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.view.BridgeWebView;
import com.github.lzyzsd.jsbridge.viewhandler.DefaultClientHandler;
import com.github.lzyzsd.jsbridge.viewhandler.DefaultHandler;
import com.github.lzyzsd.jsbridge.viewhandler.GetTitleHandler;
import com.joker.annotation.PermissionsDenied;
import com.joker.annotation.PermissionsGranted;
import com.joker.annotation.PermissionsRationale;
import com.joker.api.Permissions4M;
import com.quarotro.oa.R;
import com.quarotro.oa.View.BridgeWebChromeClient;
import com.quarotro.oa.common.Utility;
import com.quarotro.oa.dialog.ActionSheetDialog;
import com.quarotro.oa.superfragment.CenterBaseFragment;
import com.quarotro.oa.utils.CommonFunction;
import com.quarotro.oa.utils.Constants;
import com.quarotro.oa.utils.RegisterMethod;
import com.quarotro.oa.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsListFragment extends CenterBaseFragment {
    /**
     * Request code for the call permission; the proxy class switches on the literal 3, so the two
     * values must stay equal.
     */
    public static final int CODE_CALL_PHONE = 3;

    Context context;
    String TAG = "ContactsListFragment";
    private BridgeWebView bridgeWebView;
    private View rootView;
    /**
     * JSON text from the last APPShowSheetAlert call, held while the permission request is
     * pending; on grant it is checked before phoneUrl.
     */
    private String phoneData;
    /**
     * The tel: URL last intercepted from the page, held until the permission is granted and its
     * sheet is shown.
     */
    private String phoneUrl;
    public static ContactsListFragment newInstance() {
        Bundle args = new Bundle();
        ContactsListFragment fragment = new ContactsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // mActivity and context must be set here before setWebview runs, because its handlers and
        // the Utility calls use context.
        mActivity = getActivity();
        context = getActivity();
        inflateLaout(getActivity(), R.layout.fragment_tab_1);
        Head_hide_display(mActivity, false, false, false, false);
        head_title.setText(Constants.TAB_TVARRAY[2]);
        // The web view is looked up in the layout that inflateLaout has just inflated, so that
        // call must come first; setWebview then uses the view directly.
        bridgeWebView = (BridgeWebView) layouView.findViewById(R.id.webview);
        setWebview();
        initData();
    }

    private void initData() {
    }

    void setWebview() {
        bridgeWebView.setDefaultHandler(new DefaultHandler());
        BridgeWebChromeClient webChromeClient = new BridgeWebChromeClient();
        webChromeClient.setBridgeWebChromeClient(bridgeWebView);
        webChromeClient.setTitleHandler(new GetTitleHandler() {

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
        webChromeClient.setBridgeWebChromeClient(bridgeWebView);
        // Intercepts navigation to send tel: and mailto links to phone and mail actions; super is
        // still called for every URL, whether handled here or not.
        bridgeWebView.setdDefaultClientHandler(new DefaultClientHandler() {
            @Override
            public void shouldOverrideUrlLoading(String url) {
                // The scheme check ignores case, so TEL:123 also matches. phoneData is cleared so
                // the grant callback uses this URL rather than an older sheet request.
                if ("tel".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                    phoneUrl = url;
                    phoneData = null;
                    Permissions4M.get(ContactsListFragment.this).requestPermissions(Manifest.permission.CALL_PHONE).requestCodes(CODE_CALL_PHONE)
                            .requestPageType(1).requestForce(true).request();
                } else if (url.contains("mailto")) {
                    // Any URL containing mailto reaches here, not only URLs that start with it;
                    // ACTION_SENDTO with the mailto URI as data opens a mail composer with the
                    // fixed subject and body below.
                    Intent data = new Intent(Intent.ACTION_SENDTO);
                    data.setData(Uri.parse(url));
                    data.putExtra(Intent.EXTRA_SUBJECT, "这是单方发送的邮件主题");
                    data.putExtra(Intent.EXTRA_TEXT,
                            "这是单方发送的邮件内容");
                    startActivity(data);
                }
                super.shouldOverrideUrlLoading(url);
            }

            @Override
            public void onReceivedError() {
                super.onReceivedError();
                webviewError();
                Log.e("error", "error");
                // Each error sets a new click listener that replaces the earlier one; a tap hides
                // layout_Network, shows layout_body again and reloads the current page.
                layout_Network.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //点击重新刷新
                        layout_Network.setVisibility(View.GONE);
                        layout_body.setVisibility(View.VISIBLE);
                        bridgeWebView.reload();
                    }
                });
            }

        });
        registJS();
        Utility.getSharedPreferences(context, "LoginData");

        Log.e("loadurl", Constants.CONTACT_LIST);
        // The page is loaded through Utility.setURL, here and in imageRefresh below.
        String path = (new Utility()).setURL(Constants.CONTACT_LIST, context);
        bridgeWebView.loadUrl(path);
    }

    /**
     * 注册js列表
     */
    private void registJS() {
        // Each name registered here is one the page may send; getJsData singles out
        // APPShowSheetAlert among them.
        setWebViewRegister(bridgeWebView, "APPShowTotalRows");
        setWebViewRegister(bridgeWebView, "APPAlert");
        setWebViewRegister(bridgeWebView, "APPSelectFlash");
        setWebViewRegister(bridgeWebView, "APPSessionTimeOut");
        setWebViewRegister(bridgeWebView, "APPShowLoadingHUD");
        setWebViewRegister(bridgeWebView, "APPHiddenLoadingHUD");
        setWebViewRegister(bridgeWebView, "APPPushViewDetail");
        setWebViewRegister(bridgeWebView, "APPShowSheetAlert");

    }

    @Override
    protected void imageRefresh(int TabId) {
        // Loads the start URL rather than calling reload(), so a refresh goes back to the list
        // page even after navigating inside the web view.
        bridgeWebView.loadUrl(new Utility().setURL(Constants.CONTACT_LIST, context));
        super.imageRefresh(TabId);
    }

    @Override
    protected void getJsData(String jsstring, String jsdata) throws JSONException {
        Log.e("getJsData", jsdata);

        // Every bridge call goes through RegisterMethod.register first; APPShowSheetAlert then
        // also starts the call flow.
        RegisterMethod.register(jsstring, jsdata, bridgeWebView, mActivity);

        if (jsstring.equals("APPShowSheetAlert")) {
            // Stored before request() so it is already set whenever the grant callback runs.
            phoneData = jsdata;
            Permissions4M.get(this).requestPermissions(Manifest.permission.CALL_PHONE).requestCodes(CODE_CALL_PHONE)
                    .requestPageType(1).requestForce(true).request();

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to Permissions4M, which reports back through the proxy class to the
        // annotated methods below.
        Permissions4M.onRequestPermissionsResult(this, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs when code 3 is granted. A pending sheet JSON is served before a pending tel: URL, and
     * if neither is set nothing is shown.
     */
    @PermissionsGranted(CODE_CALL_PHONE)
    public void getPermissionsGranted(int code) {
        switch (code) {
            case CODE_CALL_PHONE: {
                // phoneData is cleared once its sheet is shown, whether or not a number is picked.
                if (phoneData != null) {
                    showDial(phoneData);
                    phoneData = null;
                } else {
                    if (!TextUtils.isEmpty(phoneUrl)) {
                        showDialUrl(phoneUrl);
                        phoneUrl=null;

                    }
                }
            }
            break;
        }
    }

    /**
     * Denial and rationale both show the same toast asking the user to turn on the permission in
     * settings; no sheet or call follows, and phoneData and phoneUrl keep their values.
     */
    @PermissionsDenied(CODE_CALL_PHONE)
    public void permDenied(int code) {
        ToastUtil.showMessage(context, "请到手机设置中心开启权限", Toast.LENGTH_SHORT);

    }

    @PermissionsRationale(CODE_CALL_PHONE)
    public void permRationale(int code) {
        ToastUtil.showMessage(context, "请到手机设置中心开启权限", Toast.LENGTH_SHORT);
    }

    /**
     * Reads the numbers from the JSON's data array. For example, {"data":["123","456"]} gives a
     * two-item sheet, and tapping the second item calls tel:456. Only arrays of length 1 or 2 are
     * used; an empty or longer array, a missing data key or invalid JSON leaves the list empty,
     * and no sheet appears.
     */
    private void showDial(String jsdata) {

        final ArrayList<String> dialArray = new ArrayList<String>();
        try {
            JSONObject jsons = new JSONObject(jsdata);
            JSONArray data = jsons.getJSONArray("data");

            if (data.length() == 1) {
                dialArray.add(data.getString(0));
            } else if (data.length() == 2) {
                dialArray.add(data.getString(0));
                dialArray.add(data.getString(1));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The sheet items repeat the list built above; each item's listener clears phoneData again
        // and prefixes tel: to its number.
        if (dialArray.size() == 2) {
            new ActionSheetDialog(context, dialArray)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(dialArray.get(0),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    phoneData = null;
                                    startCall("tel:" + dialArray.get(0));


                                }
                            })
                    .addSheetItem(dialArray.get(1),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    phoneData = null;
                                    startCall("tel:" + dialArray.get(1));

                                }
                            }).show();
        } else if (dialArray.size() == 1) {
            new ActionSheetDialog(context, dialArray)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(dialArray.get(0),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {

                                @Override
                                public void onClick(int which) {
                                    phoneData = null;
                                    startCall("tel:" + dialArray.get(0));
                                }
                            }).show();


        }
    }

    /**
     * Takes the number from the tel: URL (tel:123 gives 123) and offers it as a single sheet item;
     * a URL with no number after the scheme shows nothing. A tap calls the original URL, not the
     * extracted number.
     */
    private void showDialUrl(final String url) {
        String number = Uri.parse(url).getSchemeSpecificPart();
        if (TextUtils.isEmpty(number)) {
            return;
        }
        ArrayList<String> items = new ArrayList<String>();
        items.add(number);
        new ActionSheetDialog(context, items)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(number,
                        ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(int which) {
                                startCall(url);
                            }
                        }).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        CommonFunction.closeProgressDiallog();
    }

    /**
     * ACTION_CALL places the call directly and needs CALL_PHONE, so this is reached only from
     * sheets shown after the grant; a null URL is ignored.
     */
    private void startCall(String url) {
        if (url != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData((Uri.parse(url)));//url:统一资源定位符
            startActivity(intent);
        }

    }
}
