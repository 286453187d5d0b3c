/*
 * Hosts a web page in a bridge WebView under a configurable header bar, and relays calls between
 * the page's JavaScript and native screens, dialogs and file viewers. initView parses the JSON
 * "data" extra for the url, an optional method and payload to send to the page, a title and a
 * navigationBar flag, then loads the rewritten url. Page calls reach getJsData, which opens nested
 * instances of this activity for a result, closes with a result, downloads attachments or rebuilds
 * the header buttons. onActivityResult sends child results back to the page or hands picked files
 * to chooser callbacks kept in Constants. Attachment fields set before a download are read when
 * the "GB001" broadcast arrives, and that receiver is registered in onResume and unregistered in
 * onPause.
 */
package com.quarotro.oa.UI;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;

import com.github.lzyzsd.jsbridge.view.BridgeWebView;
import com.github.lzyzsd.jsbridge.viewhandler.DefaultClientHandler;
import com.github.lzyzsd.jsbridge.viewhandler.GetTitleHandler;
import com.github.lzyzsd.jsbridge.viewinterface.CallBackFunction;
import com.google.gson.Gson;
import com.quarotro.oa.R;
import com.quarotro.oa.View.BridgeWebChromeClient;
import com.quarotro.oa.View.MySwiperefreshLayout;
import com.quarotro.oa.beans.CameraResponse;
import com.quarotro.oa.beans.NewNavigationInfoBean;
import com.quarotro.oa.beans.PageFreshItem;
import com.quarotro.oa.common.Camera;
import com.quarotro.oa.common.MyAppLication;
import com.quarotro.oa.common.ToastUtils;
import com.quarotro.oa.common.UMShare;
import com.quarotro.oa.common.Utility;
import com.quarotro.oa.dialog.MyAlertDialog;
import com.quarotro.oa.service.FileDownloadService;
import com.quarotro.oa.superactivity.CenterBaseActivity;
import com.quarotro.oa.utils.CommonFunction;
import com.quarotro.oa.utils.Constants;
import com.quarotro.oa.utils.RegisterMethod;
import com.quarotro.oa.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import exocr.engine.EngineManager;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewPageActivity3 extends CenterBaseActivity {

    /**
     * Adds this instance to the application's activity registry under a fixed name. checkIfRefresh
     * later compares a refresh item's count with MyAppLication.getActivityListCount(), so each
     * instance must be registered here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyAppLication.getInstance().addActivity(this, "NewPageActivity3");
    }

    /**
     * Header text for relative-url pages. jumpToFR also overwrites it with the title of the report
     * it opens.
     */
    private String title;
    private MySwiperefreshLayout swipeRefresh;
    private Context context;

    /**
     * Request codes for the file chooser, the upload input, nested pages and the camera.
     * REQUEST_CODE_WEBVIEW (1003) is used both as the request code for child pages and as the
     * result code a child sets in APPSelectDismiss.
     */
    private final static int FILECHOOSER_RESULTCODE = 1005;
    public static final int INPUT_FILE_REQUEST_CODE = 1004;
    public static final int REQUEST_CODE_WEBVIEW = 1003;
    /**
     * Message code that mHandler treats like REFRESH_ACTIVITY: both reload the current page.
     */
    private static final int SDK_PAY_FLAG = 1;
    static final int TAKE_REQUEST_CODE = 1002;

    private final int REQUEST_CODE_CAMERA = 1000;
    private final int REQUEST_CODE_GALLERY = 1001;
    private final String TAG = "NewPageActivity";

    /**
     * Builds the screen from the launching intent. Parsing comes first because the header title
     * and visibility depend on it. The WebView clients and JS handlers are then wired before the
     * first loadUrl, and super.initView runs last.
     */
    @Override
    @SuppressLint("NewApi")
    protected void initView() {

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        inflateLaout(mActivity, R.layout.activity_new_page, "NewPageActivity");

        // Initial header layout, applied before any pushViewController call from the page replaces
        // it with another flag combination.
        Head_hide_display(mActivity, false, true, true, false);

        // This button is labelled from the start; head_rightBtnOne always calls the page's
        // "sureButtonAction" handler when it is pressed.
        head_right_btnOne.setText("确定");
        head_right_btnOne.setTextColor(getResources().getColor(R.color.black));

        mActivity = this;
        context = this;

        // The "data" extra is a JSON string such as
        // {"url":"list.html","data":"{}","method":"init","title":"T","navigationBar":"hidden"}.
        intent = getIntent();
        intentData = getIntent().getStringExtra("data");

        // getString throws when a key is missing. A missing "data", "method" or "navigationBar"
        // therefore skips the rest of this block, and the catch only prints the stack trace, so
        // the header keeps its defaults.
        try {
            JSONObject jo = new JSONObject(intentData);
            url = jo.getString("url");

            // A url containing "http" anywhere is treated as absolute. Any other url is taken as
            // relative, gets its method and payload read here, and is given the NEWPAGE_URL prefix
            // further down.
            if (url.contains("http") == false) {
                str_jo = jo.getString("data");
                method = jo.getString("method");
                // The test runs on the raw JSON text, not on the key set. The title is read only
                // when that text contains "title"; otherwise the header shows empty text.
                if (intentData.contains("title")) {
                    title = jo.getString("title");
                } else {
                    title = "";

                }
                head_title.setText(title);
            }

            String navigationBar = jo.getString("navigationBar");
            if (Utility.isEmpty(navigationBar) == false) {
                // Any value containing "hidden", for example "hidden" or "isHidden", hides the
                // whole header include.
                if (navigationBar.contains("hidden")) {
                    include.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        bridgeWebView = (BridgeWebView) findViewById(R.id.bridgeWebView);
        swipeRefresh = (MySwiperefreshLayout) findViewById(R.id.swipeRefresh);


        // The title reported by the page is stored in activityName, which onResume and onPause
        // pass to the analytics agent as the page name.
        BridgeWebChromeClient bridgeWebChromeClient = new BridgeWebChromeClient();
        bridgeWebChromeClient.setTitleHandler(new GetTitleHandler() {
            @Override
            public void handlerTitle(String title) {
                activityName = title;
                super.handlerTitle(title);
            }

            @Override
            public void htmlLoadEnd() {
                super.htmlLoadEnd();
            }
        });
        bridgeWebChromeClient.setBridgeWebChromeClient(bridgeWebView, swipeRefresh, this);

        // Intercepts navigation from the page. "viewCloseRefresh" must be tested before
        // "viewClose" because the second string is a substring of the first. In the other order,
        // Constants.viewCloseRefresh would never be set.
        bridgeWebView.setdDefaultClientHandler(new DefaultClientHandler() {
            @Override
            public void shouldOverrideUrlLoading(String newUrl) {
                if (newUrl.startsWith("mailto:")) {
                    showMailWindow(newUrl);
                } else if (newUrl.startsWith("tel:")) {
                    showDialWindow(newUrl);
                } else if (newUrl.contains("viewCloseRefresh")) {
                    finish();
                    Constants.viewCloseRefresh = true;
                } else if (newUrl.contains("viewClose")) {
                    finish();
                } else {
                    // Every other url is rewritten by Utility.setURL and loaded in this same
                    // WebView instead of a new screen.
                    String newURL = (new Utility()).setURL(newUrl, context);
                    bridgeWebView.loadUrl(newURL);
                }
                Log.e("url--------", desUrl + "-----/n" + newUrl);
                super.shouldOverrideUrlLoading(newUrl);
            }

            // On a load error the network-error layout is shown. Tapping it hides that layout
            // again, shows the body and reloads. The listener is set again on each error.
            @Override
            public void onReceivedError() {
                super.onReceivedError();
                webviewError();
                Log.e("url--------", "error-----" + url);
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

        // Registers handler names and may push the initial method to the page before the bridge
        // handler and the first page load are set up.
        registJS();

        setBridgeWebViewHandler(bridgeWebView);

        Log.e("NewPageActivity1", url + "加密---1111-" + desUrl);
        // For example, a url of "page/list.html" becomes Constants.NEWPAGE_URL + "page/list.html".
        // The url field keeps this prefixed form, while desUrl keeps the setURL-rewritten form
        // that is actually loaded.
        if (url.contains("http") == false) {
            url = Constants.NEWPAGE_URL + url;
        }
        String newURL = (new Utility()).setURL(url, context);
        desUrl = newURL;
        bridgeWebView.loadUrl(newURL);

        // Shared static value; each new instance overwrites it with its own loaded url.
        Constants.camera_url = desUrl;


        super.initView();
    }

    /**
     * Registers seven native handler names with the page bridge through the base class. It then
     * sends the initial method only when one was parsed, which happens only for relative urls. A
     * null payload is sent as "".
     */
    private void registJS() {
        setWebViewRegister(bridgeWebView, "APPShowTotalRows");
        setWebViewRegister(bridgeWebView, "APPAlert");
        setWebViewRegister(bridgeWebView, "APPSelectFlash");
        setWebViewRegister(bridgeWebView, "APPSessionTimeOut");

        setWebViewRegister(bridgeWebView, "APPShowLoadingHUD");
        setWebViewRegister(bridgeWebView, "APPHiddenLoadingHUD");
        setWebViewRegister(bridgeWebView, "APPPushViewDetail");

        if (method != null && method.isEmpty() == false) {
            if (str_jo == null || str_jo.isEmpty()) {
                str_jo = "";
            }
            sendWebViewJs(bridgeWebView, method, str_jo);
        }

    }


    @Override
    protected void getSendJsResponse(String jsName, String data) {

        super.getSendJsResponse(jsName, data);
    }

    /**
     * Every page call first goes through RegisterMethod.register. Afterwards only the names below
     * get extra handling here; any other name is left to that shared registry.
     */
    @Override
    protected void getJsData(String jsName, String data) throws JSONException {
        Gson gson = new Gson();
        RegisterMethod.register(jsName, data, bridgeWebView, this);


        // Opens a child instance of this activity with the page's JSON as its "data" extra. The
        // child's answer returns through the REQUEST_CODE_WEBVIEW branch of onActivityResult.
        if (jsName.equals("APPPushSelectView")) {
            Intent intent = new Intent(context, NewPageActivity3.class);
            intent.putExtra("data", data);
            startActivityForResult(intent, REQUEST_CODE_WEBVIEW);

        } else if (jsName.equals("APPSelectDismiss")) {
            Intent mIntent = new Intent();
            mIntent.putExtra("data", data);
            setResult(REQUEST_CODE_WEBVIEW, mIntent);
            MyAppLication.getInstance().backFinishActivity(1);

        } else if (jsName.equals("APPPushReportView")) {
            jumpToFR(data);
        } else if (jsName.equals("APPShowAttachment")) {
            if (data != null) {
                try {
                    JSONObject jo = new JSONObject(data);
                    fileMethod = jo.getString("method");
                    JSONObject jodata = jo.getJSONObject("data");
                    fileNo = jodata.getString("No");
                    String filePath = jodata.getString("filePath");
                    String name = jodata.getString("fileName");
                    if (!isPlainFileName(name)) {
                        ToastUtil.showMessage(context, "数据异常！", 1000);
                        return;
                    }
                    fileName = name;
                    // An empty filePath starts no download and shows no message, so no progress
                    // dialog is opened either.
                    if (filePath != null && filePath.isEmpty() == false) {
                        final Intent updateIntent = new Intent(context, FileDownloadService.class);
                        // The receiver registered in onResume takes the "GB001" result.
                        updateIntent.putExtra("apkUrl", filePath);
                        updateIntent.putExtra("fileName", fileName);
                        startService(updateIntent);
                        Log.e("onReceive", data + "onReceive" + filePath);
                        CommonFunction.createProgressDialog(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                ToastUtil.showMessage(context, "数据异常！", 1000);
            }


        } else if (jsName.equals("pushViewController")) {
            Log.e("111", data);


            NewNavigationInfoBean newNavigationInfoBean = gson.fromJson(data, NewNavigationInfoBean.class);
            List<NewNavigationInfoBean.ButtonBean> right = newNavigationInfoBean.getRight();
            List<NewNavigationInfoBean.ButtonBean> left = newNavigationInfoBean.getLeft();
            int rightButtonNum = right.size();
            int leftButtonNum = left.size();

            if (rightButtonNum > 0 && leftButtonNum > 0) {
                if (rightButtonNum == 1 && leftButtonNum == 1) {
                    Head_hide_display(mActivity, true, false, false, true);
                    initHeadButton(right, left);
                } else if (rightButtonNum == 1 && leftButtonNum == 2) {
                    initHeadButton(right, left);
                    Head_hide_display(mActivity, true, true, false, true);

                } else if (rightButtonNum == 2 && leftButtonNum == 1) {
                    Head_hide_display(mActivity, true, false, true, true);
                    initHeadButton(right, left);
                } else if (rightButtonNum == 2 && leftButtonNum == 2) {
                    Head_hide_display(mActivity, true, true, true, true);
                    initHeadButton(right, left);
                }
            } else if (rightButtonNum > 0 && leftButtonNum == 0) {
                if (rightButtonNum == 1) {
                    Head_hide_display(mActivity, false, true, false, true);
                    initHeadButton(right, null);
                } else if (rightButtonNum == 2) {
                    Head_hide_display(mActivity, false, true, true, true);
                    initHeadButton(right, null);
                }

            } else if (rightButtonNum == 0 && leftButtonNum > 0) {
                if (leftButtonNum == 1) {
                    Head_hide_display(mActivity, true, false, false, false);
                    initHeadButton(null, left);
                } else if (leftButtonNum == 2) {
                    Head_hide_display(mActivity, true, true, false, false);
                    initHeadButton(null, left);
                }
            } else if (rightButtonNum == 0 && leftButtonNum == 0) {
                Head_hide_display(mActivity, false, false, false, false);
            }


        }
    }


    /**
     * Accepts a name only if it is one path component, so that path + "/" + name stays inside the
     * download folder. For example, "report.pdf" passes, while "..", "" and "a/b.pdf" are
     * rejected.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\0') < 0;
    }

    /**
     * Opens a report viewer. With serverURL "S" and path "p/q.cpt", the target is
     * "S?reportlet=p/q.cpt", and the path is appended without encoding. An empty path opens
     * nothing. The parsed title is stored in the title field and sent as "" if it is empty.
     */
    private void jumpToFR(final String data) {
        try {
            JSONObject jo = new JSONObject(data);
            title = jo.getString("title");
            JSONObject joData = jo.getJSONObject("data");

            String path = joData.getString("path");
            String serverURL = joData.getString("serverURL");

            if (path != null && path.isEmpty() == false) {
                String toUrl = serverURL + "?reportlet=" + path;
                Intent intent = new Intent();

                intent.putExtra("url", toUrl);
                if (title == null || title.isEmpty()) {
                    title = "";
                }
                context.startActivity(intent.putExtra("title", title).setClass(context, LoaderNormalUrlActivity.class));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Dispatches on the request code in the order shown. The final branch tests the result code
     * instead, so any other request whose child ends with result 1003 reloads this page.
     * super.onActivityResult runs for every case.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Fixed name reported to the page for camera or album images. It shadows the attachment
        // field of the same name.
        final String fileName = "user.jpg";
        Gson gson = new Gson();

        // Forwards a child's selection to this page. For example, a child result
        // {"method":"onPick","data":"42","title":"","url":""} calls the page handler "onPick" with
        // "42". "title" and "url" are read only so that a result missing them throws and is
        // dropped.
        if (requestCode == REQUEST_CODE_WEBVIEW) {
            if (data != null) {
                String str = data.getStringExtra("data");

                try {
                    JSONObject jo = new JSONObject(str);
                    final String return_data = jo.getString("data");
                    jo.getString("title");
                    jo.getString("url");
                    final String method = jo.getString("method");
                    Log.e("return_data", method + "return_data：" + return_data);
                    bridgeWebView.callHandler(method, return_data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            Log.e("return_data", "return_data:" + data);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (Constants.mUploadMessage == null && Constants.mUploadCallbackAboveL == null) {
                return;
            }
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (Constants.mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (Constants.mUploadMessage != null) {

                Log.e("result", result + "");
                if (result == null) {
                    Constants.mUploadMessage.onReceiveValue(Constants.imageUri);
                    Constants.mUploadMessage = null;
                    Constants.imageUri = null;
                    Log.e("imageUri", Constants.imageUri + "");
                } else {
                    Constants.mUploadMessage.onReceiveValue(result);
                    Constants.mUploadMessage = null;
                    Constants.imageUri = null;
                }
            }
        }
        //上传图片
        else if (requestCode == 1 && Constants.mFilePathCallback != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    if (Constants.mCameraPhotoPath != null) {
                        Log.e("camera_photo_path", Constants.mCameraPhotoPath);
                        results = new Uri[]{Uri.parse(Constants.mCameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    Log.e("camera_dataString", dataString);
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            Constants.mFilePathCallback.onReceiveValue(results);
            Constants.mFilePathCallback = null;
            Constants.imageUri = null;

        } else if (requestCode == 100) {
            bridgeWebView.reload();
        } else if (requestCode == Camera.REQUEST_ALBUM || requestCode == Camera.REQUEST_CAMERA) {
            Camera camera = new Camera(mActivity);
            String js_out = camera.getCameraIpc(requestCode, data);
            if (js_out != null && !js_out.equals("")) {
                CameraResponse cameraResponse = new CameraResponse();
                cameraResponse.setFileName(fileName);
                cameraResponse.setFileString(js_out);
                String str = gson.toJson(cameraResponse);
                JsCallBackFunction(str);
                Constants.USERIMAG = true;

            }
        } else if (resultCode == REQUEST_CODE_WEBVIEW) {
            bridgeWebView.reload();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * android 5.0以上
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILECHOOSER_RESULTCODE || Constants.mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data == null) {
                results = new Uri[]{Constants.imageUri};
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // When nothing was picked, including on cancel, the callback gets null.
        if (results != null) {
            Constants.mUploadCallbackAboveL.onReceiveValue(results);
            Constants.mUploadCallbackAboveL = null;
        } else {
            Constants.mUploadCallbackAboveL.onReceiveValue(results);
            Constants.mUploadCallbackAboveL = null;

        }
    }

    @Override
    protected void imageRefresh(int channel) {
        // Reloads the stored url, which has the NEWPAGE_URL prefix, through the setURL rewrite,
        // rather than the page currently shown.
        bridgeWebView.loadUrl(new Utility().setURL(url, context));
        super.imageRefresh(channel);
    }

    /**
     * Message codes handled by mHandler; SDK_PAY_FLAG (1) shares the reload case with
     * REFRESH_ACTIVITY.
     */
    private static final int REFRESH_ACTIVITY = 2;
    private static final int REFRESH_URL = 3;

    /**
     * Runs the action of the button stored for this slot. Nothing happens until a
     * pushViewController call has stored one.
     */
    @Override
    protected void head_rightBtnTow() {
        if (head_right_btnTow_Click != null) {
            headButtonClick(head_right_btnTow_Click);
        }
    }

    /**
     * Always notifies the page with "sureButtonAction" and empty data. Only after that does it run
     * any stored button action, then the base handler.
     */
    @Override
    protected void head_rightBtnOne() {

        bridgeWebView.callHandler("sureButtonAction", "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Log.e("2222", "回传结果：" + data);
            }
        });

        if (head_right_btnOne_Click != null) {
            headButtonClick(head_right_btnOne_Click);
        }

        super.head_rightBtnOne();
    }

    /**
     * Tests the prefixed url field, not desUrl. On the two matched result pages the button does
     * nothing. On the interestsDemo page it sets BENEFIT_FRESH so that a resumed instance reloads,
     * then pops one activity. Elsewhere it runs the stored action, or pops one activity when none
     * is stored.
     */
    @Override
    protected void head_leftBtnTow() {
        if (!url.contains("login/tochangepasswordsuccess") && !url.contains("Insurance/resultinfo")) {

            if (url.contains("jys/html/interestsDemo")) {
                Constants.BENEFIT_FRESH = true;
                MyAppLication.getInstance().backFinishActivity(1);
            } else {
                if (head_left_btnTow_Click != null) {
                    headButtonClick(head_left_btnTow_Click);
                } else {
                    MyAppLication.getInstance().backFinishActivity(1);
                }
            }
        }


    }

    /**
     * Acts only when pushViewController has stored a left-one button.
     */
    @Override
    protected void head_leftBtnOne() {
        if (head_left_btnOne_Click != null) {
            headButtonClick(head_left_btnOne_Click);
        }

    }

    /**
     * Hides the soft keyboard for the focused view when the input method is active.
     */
    private void hintKeyboard() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Unregisters the download receiver that onResume registered, so each resume and pause cycle
     * adds and removes it exactly once.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(activityName);
        MobclickAgent.onPause(this);
        if (mBroadcastReceiver != null) {
            context.unregisterReceiver(mBroadcastReceiver);
        }

    }

    /**
     * Registers the download receiver, then starts analytics for the page. BENEFIT_FRESH takes
     * priority: it forces a reload and is cleared, and isBackRefresh is left set for a later
     * resume. Otherwise a pending back-refresh request is checked.
     */
    @Override
    protected void onResume() {
        super.onResume();

        registerBoradcastReceiver();
        MobclickAgent.onPageStart(activityName);

        MobclickAgent.onResume(this);
        if (Constants.BENEFIT_FRESH) {
            bridgeWebView.reload();
            Constants.BENEFIT_FRESH = false;
        } else {
            if (Constants.isBackRefresh) {
                checkIfRefresh();
            }
        }

    }

    /**
     * Created during field initialization, so it is bound to the looper of the thread constructing
     * the activity. REFRESH_URL loads the url in obj, codes 2 and 1 reload, and 11 hands a string
     * in obj to JsCallBackFunction.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_URL:
                    bridgeWebView.loadUrl(msg.obj.toString());
                    break;
                case REFRESH_ACTIVITY:
                case SDK_PAY_FLAG:
                    bridgeWebView.reload();
                    break;
                case 11:
                    String call = (String) msg.obj;
                    JsCallBackFunction(call);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * isBackRefresh is cleared first, so one resume uses up the request. The stored item applies
     * only when its needRefresh is not "NO" and its count equals the number of registered
     * activities. For example, a count of 3 with three activities open refreshes this page and
     * clears the item. With four open, the item stays for another screen.
     */
    private void checkIfRefresh() {
        Log.e("checkIfRefresh",
                Constants.isBackRefresh + "---"
                        + MyAppLication.mList.size());
        Constants.isBackRefresh = false;

        PageFreshItem ritem = MyAppLication.getInstance().getRefreshPageItem();
        if (ritem != null) {
            if (!ritem.getNeedRefresh().equals("NO")) {
                if (ritem.getCount() == MyAppLication.getActivityListCount()) {
                    Message msg = new Message();
                    if (!TextUtils.isEmpty(ritem.getRefreshUrl())) {
                        msg.what = REFRESH_URL;
                        msg.obj = ritem.getRefreshUrl();
                    } else {
                        msg.what = REFRESH_ACTIVITY;
                        msg.obj = "";
                    }
                    MyAppLication.getInstance().setRefreshPageItem(null);
                    mHandler.sendMessage(msg);
                }
            }
        }


    }


    /**
     * Button descriptions from the last pushViewController call, read by the four header click
     * handlers.
     */
    private NewNavigationInfoBean.ButtonBean head_right_btnTow_Click = null;
    private NewNavigationInfoBean.ButtonBean head_right_btnOne_Click = null;
    private NewNavigationInfoBean.ButtonBean head_left_btnTow_Click = null;
    private NewNavigationInfoBean.ButtonBean head_left_btnOne_Click = null;

    /**
     * Maps the list order to slots: right[0] goes to the right "Tow" slot and right[1] to right
     * "One"; left[0] goes to left "One" and left[1] to left "Tow". A null list or a size other
     * than 1 or 2 fills nothing.
     */
    private void initHeadButton(List<NewNavigationInfoBean.ButtonBean> listRightButtonBean,
                                List<NewNavigationInfoBean.ButtonBean> listLeftButtonBean) {
        if (listRightButtonBean != null && listRightButtonBean.size() == 1) {
            initRightTowButton(listRightButtonBean.get(0));
        } else if (listRightButtonBean != null && listRightButtonBean.size() == 2) {
            initRightTowButton(listRightButtonBean.get(0));
            initRightOneButton(listRightButtonBean.get(1));
        }

        if (listLeftButtonBean != null && listLeftButtonBean.size() == 1) {
            initLeftOneButton(listLeftButtonBean.get(0));
        } else if (listLeftButtonBean != null && listLeftButtonBean.size() == 2) {
            initLeftOneButton(listLeftButtonBean.get(0));
            initLeftTowButton(listLeftButtonBean.get(1));
        }
    }


    /**
     * Stores the button, then picks an icon when imageName is non-empty; "Common_Image_Policylist"
     * maps to the search drawable. The two chains test distinct names, so at most one icon is set.
     * An unknown name sets neither icon nor text. An empty imageName shows buttonName as text.
     */
    private void initRightTowButton(NewNavigationInfoBean.ButtonBean buttonData) {
        head_right_btnTow_Click = buttonData;

        if (buttonData.getImageName().equals("") == false) {
            if (buttonData.getImageName().equals("Common_Image_Share")) {
                head_right_btnTow.setBackgroundResource(R.drawable.common_share);
            } else if (buttonData.getImageName().equals("Common_Image_Add")) {
                head_right_btnTow.setBackgroundResource(R.drawable.common_add);
            } else if (buttonData.getImageName().equals("Common_Image_Map")) {
                head_right_btnTow.setBackgroundResource(R.drawable.common_map);
            } else if (buttonData.getImageName().equals("Common_Image_Policylist")) {
                head_right_btnTow.setBackgroundResource(R.drawable.common_serach);
            } else if (buttonData.getImageName().equals("To_Back")) {
                head_right_btnTow.setBackgroundResource(R.drawable.common_back);
            }

            if (buttonData.getImageName().equals("Common_Image_Switch")) {
                head_right_btnTow.setBackgroundResource(R.drawable.common_item);
            } else if (buttonData.getImageName().equals("Common_Image_Edit")) {
                head_right_btnTow.setBackgroundResource(R.drawable.common_note);
            }
        } else {
            head_right_btnTow.setText(buttonData.getButtonName());
        }
    }

    /**
     * Same pattern as the right "Tow" slot with a different name set: it accepts "search" but not
     * "Common_Image_Policylist".
     */
    private void initRightOneButton(NewNavigationInfoBean.ButtonBean buttonData) {
        head_right_btnOne_Click = buttonData;
        if (buttonData.getImageName().equals("") == false) {
            if (buttonData.getImageName().equals("Common_Image_Share")) {
                head_right_btnOne.setBackgroundResource(R.drawable.common_share);
            } else if (buttonData.getImageName().equals("Common_Image_Add")) {
                head_right_btnOne.setBackgroundResource(R.drawable.common_add);
            } else if (buttonData.getImageName().equals("Common_Image_Map")) {
                head_right_btnOne.setBackgroundResource(R.drawable.common_map);
            } else if (buttonData.getImageName().equals("To_Back")) {
                head_right_btnOne.setBackgroundResource(R.drawable.common_back);
            } else if (buttonData.getImageName().equals("Common_Image_Switch")) {
                head_right_btnOne.setBackgroundResource(R.drawable.common_item);
            } else if (buttonData.getImageName().equals("search")) {
                head_right_btnOne.setBackgroundResource(R.drawable.search_butt);
            } else if (buttonData.getImageName().equals("Common_Image_Edit")) {
                head_right_btnOne.setBackgroundResource(R.drawable.common_note);
            }

        } else {
            head_right_btnOne.setText(buttonData.getButtonName());
        }
    }


    /**
     * Left slots accept the four common icons plus "search" and "Navigation_Image_Date". Any other
     * non-empty name leaves the button without icon or text.
     */
    private void initLeftTowButton(NewNavigationInfoBean.ButtonBean buttonData) {
        head_left_btnTow_Click = buttonData;
        if (buttonData.getImageName().equals("") == false) {
            if (buttonData.getImageName().equals("Common_Image_Share")) {
                head_left_btnTow.setBackgroundResource(R.drawable.common_share);
            } else if (buttonData.getImageName().equals("Common_Image_Add")) {
                head_left_btnTow.setBackgroundResource(R.drawable.common_add);
            } else if (buttonData.getImageName().equals("Common_Image_Map")) {
                head_left_btnTow.setBackgroundResource(R.drawable.common_map);
            } else if (buttonData.getImageName().equals("To_Back")) {
                head_left_btnTow.setBackgroundResource(R.drawable.common_back);
            }
            if (buttonData.getImageName().equals("search")) {
                head_left_btnTow.setBackgroundResource(R.drawable.search_butt);
            } else if (buttonData.getImageName().equals("Navigation_Image_Date")) {
                head_left_btnTow.setBackgroundResource(R.drawable.navigation_image_date);
            }
        } else {
            head_left_btnTow.setText(buttonData.getButtonName());
        }
    }

    /**
     * Same name mapping as initLeftTowButton, applied to the left "One" slot.
     */
    private void initLeftOneButton(NewNavigationInfoBean.ButtonBean buttonData) {
        head_left_btnOne_Click = buttonData;
        if (buttonData.getImageName().equals("") == false) {
            if (buttonData.getImageName().equals("Common_Image_Share")) {
                head_left_btnOne.setBackgroundResource(R.drawable.common_share);
            } else if (buttonData.getImageName().equals("Common_Image_Add")) {
                head_left_btnOne.setBackgroundResource(R.drawable.common_add);
            } else if (buttonData.getImageName().equals("Common_Image_Map")) {
                head_left_btnOne.setBackgroundResource(R.drawable.common_map);
            } else if (buttonData.getImageName().equals("To_Back")) {
                head_left_btnOne.setBackgroundResource(R.drawable.common_back);
            }
            if (buttonData.getImageName().equals("search")) {
                head_left_btnOne.setBackgroundResource(R.drawable.search_butt);
            } else if (buttonData.getImageName().equals("Navigation_Image_Date")) {
                head_left_btnOne.setBackgroundResource(R.drawable.navigation_image_date);
            }
        } else {
            head_left_btnOne.setText(buttonData.getButtonName());
        }
    }

    /**
     * 导航栏按钮被点击
     *
     * @param buttonData
     */
    private void headButtonClick(NewNavigationInfoBean.ButtonBean buttonData) {
        String url = buttonData.getUrl();
        String prompt = buttonData.getPrompt();

        // Marks the interestsDemo page for reload on resume, hides the keyboard, then pops one
        // activity.
        if (url.isEmpty() == false && url.contains("toback_1")) {

            if (desUrl.contains("jys/html/interestsDemo")) {
                Constants.BENEFIT_FRESH = true;
            }

            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }


            MyAppLication.getInstance().backFinishActivity(1);
        } else if (url.isEmpty() == false && url.contains("http")) {
            toActivity(mActivity, NewPageActivity3.class, true, url, 1009);
        } else if (url.isEmpty() == false && url.contains("jsName_")) {
            // Drops the first 7 characters, the length of "jsName_". For example,
            // "jsName_refreshList" sends "refreshList" to the page with empty data.
            String toUrl = url.substring(7, url.length());
            sendWebViewJs(bridgeWebView, toUrl, "");
        } else if (url.isEmpty() == false && url.contains("DIALOG//")) {
            // Format is "DIALOG//neg&pos#action", and substring(8) removes "DIALOG//". For
            // example, "DIALOG//No&Yes#2" shows buttons "No" and "Yes"; pressing "Yes" pops 2
            // activities. An action containing "http//" or "https//" opens a new page with code
            // 1010. "jsName//x" sends "x" to the page.
            String dialogbutt = url.split("#")[0];
            final String dialogbuttType = url.split("#")[1];
            String[] dialogbuttStr = dialogbutt.substring(8, dialogbutt.length()).split("&");
            new MyAlertDialog(context)
                    .builder()
                    .setCancelable(false)
                    .setTitle("温馨提示")
                    .setMsg(prompt)
                    .setNegativeButton(dialogbuttStr[0], new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setPositiveButton(dialogbuttStr[1], new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!dialogbuttType.isEmpty() && dialogbuttType.contains("http//") || dialogbuttType.contains("https//")) {
                                toActivity(mActivity, NewPageActivity3.class, true, dialogbuttType, 1010);
                            } else if (!dialogbuttType.isEmpty() && dialogbuttType.contains("jsName//")) {
                                sendWebViewJs(bridgeWebView, dialogbuttType.substring(8, dialogbuttType.length()), "");
                            } else if (!dialogbuttType.isEmpty()) {
                                MyAppLication.getInstance().backFinishActivity(Integer.parseInt(dialogbuttType));
                            }
                        }
                    })
                    .show();
        } else if (url.isEmpty() == false && url.contains("TOAST//")) {
            ToastUtils.toast(context, prompt);

        } else if (url.isEmpty() == false && url.contains("share")) {
            // Passes the share title, text, link and image from the button's info block to the
            // share helper.
            NewNavigationInfoBean.ButtonBean.InfoBean infoBean = buttonData.getInfo();
            String content = infoBean.getContent();
            String title = infoBean.getTitle();
            String imageUrl = infoBean.getImageUrl();
            String shareUrl = infoBean.getShareUrl();
            UMShare share = new UMShare(context, mActivity);
            share.showShare(mActivity, title, content, shareUrl, imageUrl);
        }

    }

    /**
     * Sends a "FLUSH_MESSAGE" broadcast with one string extra to any registered receiver.
     */
    private void sendBC()

    {
        Intent mIntent = new Intent("FLUSH_MESSAGE");
        mIntent.putExtra("yaner", "发送广播，相当于在这里传送数据");
        context.sendBroadcast(mIntent);
    }


    /**
     * Asks before dialling. The negatively registered button carries the call action, and
     * ACTION_CALL needs the CALL_PHONE permission granted to start. The other button has an empty
     * handler.
     */
    private void showDialWindow(final String url) {
        new MyAlertDialog(context)
                .builder()
                .setCancelable(false)
                .setTitle("提示")
                .setMsg("是否拨出此电话？")
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    }
                })
                .setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    /**
     * Asks before opening a mail app; ACTION_SENDTO with the mailto: Uri lets the system pick a
     * mail handler.
     */
    private void showMailWindow(final String url) {
        new MyAlertDialog(context)
                .builder()
                .setCancelable(false)
                .setTitle("提示")
                .setMsg("是否前往发送邮件？")
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    }
                })
                .setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    /**
     * Uses the deprecated cookie APIs: it creates the sync manager, removes all WebView cookies
     * and syncs so the removal is persisted.
     */
    @SuppressWarnings("deprecation")
    private void removeCookie(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Listens only for the "GB001" action that reports attachment download results.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("GB001");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    // 接收附件下载结果的广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("GB001")) {
                String data = intent.getStringExtra("data");
                Log.e("onReceive", "onReceive");

                bridgeWebView.callHandler(fileMethod, fileNo, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        Log.e("2222", "stopAnimation：" + data);
                    }
                });
                CommonFunction.closeProgressDiallog();
                if (data.equals("1")) {
                    getDownLaodOpen(fileName);
                } else {
                    ToastUtil.showMessage(context, "文件打开失败！", 1000);
                }
            }
        }
    };

    private Intent intent;

    BridgeWebView bridgeWebView = null;

    /**
     * url keeps the prefixed but unrewritten address used by imageRefresh and head_leftBtnTow.
     * desUrl keeps the rewritten address actually loaded, which headButtonClick tests.
     */
    private String url;
    private String desUrl;
    private String activityName;

    private String intentData;
    private String str_jo;
    private String method;

    private void getDownLaodOpen(String str) {

        Log.e("File-Name", fileName);

        // This check is case-sensitive, unlike the lowercased checks below.
        if (str.endsWith(".pdf") || str.endsWith(".PDF")) {
            File file = new File(path + "/" + str);

            Intent intent = null;
            try {
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                String type = "application/pdf";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //兼容android 7.0 也就是API24
                    fileURI = FileProvider.getUriForFile(context, getApplicationContext().getPackageName() + ".provider", file);
                } else {
                    fileURI = Uri.fromFile(file);
                }

                intent.setDataAndType(fileURI, type);
                context.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                ToastUtil.showMessage(context, "sorry附件不能打开，请下载相关软件！", 1000);
            }
        } else {

            // Plain-text extensions open in an external viewer as text/plain, with a toast if no
            // app accepts the intent.
            if (str.toLowerCase().endsWith(".txt") || str.toLowerCase().endsWith(".java") || str.toLowerCase().endsWith(".log")) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                File file = new File(path + "/" + str);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //兼容android 7.0 也就是API24
                    fileURI = FileProvider.getUriForFile(context, getApplicationContext().getPackageName() + ".provider", file);
                } else {
                    fileURI = Uri.fromFile(file);
                }
                intent.setDataAndType(fileURI, "text/plain");
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showMessage(context, "sorry附件不能打开，请下载相关软件！", 1000);
                }
            } else if (str.toLowerCase().endsWith(".xls") || str.toLowerCase().endsWith(".xlsx") || str.toLowerCase().endsWith(".doc") || str.toLowerCase().endsWith(".docx")) {
                // The dialog is shown before its window content is replaced with the custom
                // layout. It offers an external app, the in-app reader or cancel.
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(false);
                Window displayNotice = alertDialog.getWindow();
                displayNotice.setContentView(R.layout.custom_share_dialog);
                LinearLayout open_file_wps = (LinearLayout) displayNotice.findViewById(R.id.open_file_wps);
                open_file_wps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        File file = new File(path + "/" + str);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //兼容android 7.0 也就是API24
                            fileURI = FileProvider.getUriForFile(context, getApplicationContext().getPackageName() + ".provider", file);
                        } else {
                            fileURI = Uri.fromFile(file);
                        }

                        // The MIME type follows the extension: .xls and .xlsx use the Excel type,
                        // .doc the Word type and .docx the Open XML Word type.
                        if (str.toLowerCase().endsWith(".xls") || str.toLowerCase().endsWith(".xlsx")) {
                            intent.setDataAndType(fileURI, "application/vnd.ms-excel");
                        } else if (str.toLowerCase().endsWith(".doc")) {
                            intent.setDataAndType(fileURI, "application/msword");
                        } else if (str.toLowerCase().endsWith(".docx")) {
                            intent.setDataAndType(fileURI, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                        }

                        // If no app handles the intent, the dialog closes without any message.
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                        alertDialog.dismiss();
                    }
                });
                LinearLayout open_file_view = (LinearLayout) displayNotice.findViewById(R.id.open_file_view);
                open_file_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Uses Constants.DOWNLOAD_DIR directly; the path field starts with this
                        // value.
                        openFile(Constants.DOWNLOAD_DIR, Constants.DOWNLOAD_DIR + "/" + str, "1", "");
                        alertDialog.dismiss();
                    }
                });
                LinearLayout open_file_cancle = (LinearLayout) displayNotice.findViewById(R.id.open_file_cancle);
                open_file_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        alertDialog.dismiss();
                    }
                });

            } else {
                // Every extension not matched above is opened in the in-app reader.
                openFile(path, path + "/" + str, "1", "");
            }
        }
    }

    /**
     * Starts ReadFileActivity with the folder, the full file path, a type flag and an optional
     * url. Callers here always pass "1" and "".
     */
    protected void openFile(String descPath, String filePath, String type, String url) {
        Intent intent = new Intent(this, ReadFileActivity.class);
        intent.putExtra("descPath", descPath);
        intent.putExtra("filePath", filePath);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * fileURI is reused by each open attempt. fileName, fileNo and fileMethod link an
     * APPShowAttachment request to its later GB001 result.
     */
    private Uri fileURI;
    private String fileName;
    private String fileNo;
    private String fileMethod;
    String path = Constants.DOWNLOAD_DIR;

    /**
     * Releases the EngineManager singleton after the base class has finished its own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EngineManager.getInstance().finishEngine();
    }


}
