/*
 * Hosts a JavaScript-bridged web page whose URL, startup JS call, title and header visibility come
 * from the JSON string in the launching intent's "data" extra. initView parses that JSON, sets up
 * URL interception and error handling, registers native handler names, and loads the URL as
 * rewritten by Utility.setURL. getJsData then answers calls from the page, such as opening a
 * select page, configuring up to two header buttons per side, or fetching an attachment. An
 * attachment download waits for storage permission, posts a DES3-encoded request, and on success
 * broadcasts "GB001"; the receiver, registered in onResume and removed in onPause, then calls back
 * into the page and opens the file by its extension. Results from child pages, file choosers and
 * the camera arrive in onActivityResult and go back to the page or to the WebView upload callbacks
 * held in Constants.
 */
package com.quarotro.oa.UI;

import android.Manifest;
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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.view.BridgeWebView;
import com.github.lzyzsd.jsbridge.viewhandler.DefaultClientHandler;
import com.github.lzyzsd.jsbridge.viewhandler.GetTitleHandler;
import com.github.lzyzsd.jsbridge.viewinterface.CallBackFunction;
import com.google.gson.Gson;
import com.joker.annotation.PermissionsDenied;
import com.joker.annotation.PermissionsGranted;
import com.joker.annotation.PermissionsRationale;
import com.joker.api.Permissions4M;
import com.quarotro.oa.R;
import com.quarotro.oa.View.BridgeWebChromeClient;
import com.quarotro.oa.View.MySwiperefreshLayout;
import com.quarotro.oa.beans.CameraResponse;
import com.quarotro.oa.beans.NewNavigationInfoBean;
import com.quarotro.oa.beans.PageFreshItem;
import com.quarotro.oa.common.Camera;
import com.quarotro.oa.common.DES3;
import com.quarotro.oa.common.MyAppLication;
import com.quarotro.oa.common.SelfPermission;
import com.quarotro.oa.common.ToastUtils;
import com.quarotro.oa.common.UMShare;
import com.quarotro.oa.common.Utility;
import com.quarotro.oa.dialog.MyAlertDialog;
import com.quarotro.oa.superactivity.CenterBaseActivity;
import com.quarotro.oa.utils.Base64;
import com.quarotro.oa.utils.CommonFunction;
import com.quarotro.oa.utils.Constants;
import com.quarotro.oa.utils.HttpClientDownloadHandler;
import com.quarotro.oa.utils.HttpRequest;
import com.quarotro.oa.utils.RegisterMethod;
import com.quarotro.oa.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import exocr.engine.EngineManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewPageActivity2 extends CenterBaseActivity {
    private final int REQUEST_CODE_CAMERA = 1000;
    private final int REQUEST_CODE_GALLERY = 1001;



    private final String TAG = "NewPageActivity";
    /**
     * url starts as the intent value and, after initView, holds the absolute address (a relative
     * value gets Constants.NEWPAGE_URL prepended); method and str_jo are the JS handler and
     * payload sent once at startup.
     */
    private String url, title, method, intentData;

    BridgeWebView bridgeWebView = null;
    private MySwiperefreshLayout swipeRefresh;
    /**
     * Button beans stored by the init*Button methods and read by the matching head_* click
     * overrides; null means the page never configured that slot.
     */
    private NewNavigationInfoBean.ButtonBean head_right_btnTow_Click = null;
    private NewNavigationInfoBean.ButtonBean head_right_btnOne_Click = null;
    private NewNavigationInfoBean.ButtonBean head_left_btnTow_Click = null;
    private NewNavigationInfoBean.ButtonBean head_left_btnOne_Click = null;


    private Context context;
    private String str_jo;

    private Intent intent;
    private String activityName;

    /**
     * what-codes for mHandler: 1 and 2 reload the page, and 3 loads the URL carried in msg.obj.
     */
    private static final int SDK_PAY_FLAG = 1;

    private static final int REFRESH_ACTIVITY = 2;
    private static final int REFRESH_URL = 3;

    /**
     * 和 h5 约定的请求码
     **/
    public static final int INPUT_FILE_REQUEST_CODE = 1004;        // 5.0 以上图片选择的待确定请求码
    /**
     * 和 h5 约定的返回码
     **/
    private static final int FILECHOOSER_RESULTCODE = 1005;        // 5.0 一下图片选择的待确定请求码


    /**
     * tel: URL kept between the dial confirmation and the CALL_PHONE grant; getPermissionsGranted
     * then dials it through startCallPhone.
     */
    private String strTargetUrl;

    /**
     * Permission request codes; the annotations on getPermissionsGranted, permDenied and
     * permRationale, and the proxy's switches, use these same numbers.
     */
    public static final int CODE_RECORD_AUDIO = 0;
    public static final int CODE_GET_ACCOUNTS = 1;
    public static final int CODE_READ_PHONE_STATE = 2;
    public static final int CODE_CALL_PHONE = 3;
    public static final int CODE_CAMERA = 4;
    public static final int CODE_ACCESS_FINE_LOCATION = 5;
    public static final int CODE_ACCESS_COARSE_LOCATION = 6;
    public static final int CODE_READ_EXTERNAL_STORAGE = 7;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 8;
    public static final int MOUNT_UNMOUNT_FILESYSTEMS = 9;
    public static final int CODE_MULTI_PERMISSION = 100;

    /**
     * Address actually loaded, after Utility.setURL; it is also copied to Constants.camera_url,
     * and headButtonClick checks it for the interests page.
     */
    private String desUrl;
    static final int TAKE_REQUEST_CODE = 1002;
    public static final int REQUEST_CODE_WEBVIEW = 1003;

    private File updateDir = null;
    private File updateFile = null;

    /**
     * JSON from the page's APPShowAttachment call, kept until storage permission arrives;
     * fileMethod, fileNo and fileName are filled from it and read later by the GB001 receiver and
     * the open step.
     */
    private String APPShowAttachmentData = null;
    private String fileMethod;
    private String fileNo;
    private String fileName="";
    /**
     * Directory where a downloaded attachment is looked up by its name when it is opened.
     */
    String path = Constants.DOWNLOAD_DIR;

    private Uri fileURI;

    public NewPageActivity2() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this instance in the application's activity list; backFinishActivity and
        // checkIfRefresh work against that list.
        MyAppLication.getInstance().addActivity(this, "NewPageActivity2");
    }

    @SuppressLint("NewApi")
    @Override
    protected void initView() {
        // Sets a translucent window format before the layout is inflated.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        inflateLaout(mActivity, R.layout.activity_new_page, "NewPageActivity");
        Head_hide_display(mActivity, false, true, false, false);
        mActivity = this;
        context = this;
        intent = getIntent();
        // Expected keys are url, data, method, title and navigationBar; for an absolute url, only
        // url and navigationBar are read.
        intentData = getIntent().getStringExtra("data");

        try {
            JSONObject jo = new JSONObject(intentData);
            url = jo.getString("url");
            // A url without "http" is treated as a page of the app, and only then are data, method
            // and title read; getString throws if data or method is missing, which also skips the
            // navigationBar check below.
            if (!url.contains("http")) {
                str_jo = jo.getString("data");
                method = jo.getString("method");
                // The presence test runs on the raw JSON text, not on the key set.
                if (intentData.contains("title")) {
                    title = jo.getString("title");
                } else {
                    title = "";
                }
                head_title.setText(title);
            }

            // Any value containing "hidden" hides the header include; a missing key throws, and
            // the header stays visible.
            String navigationBar = jo.getString("navigationBar");
            if (!Utility.isEmpty(navigationBar) && navigationBar.contains("hidden")) {
                include.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        bridgeWebView = (BridgeWebView) findViewById(R.id.bridgeWebView);
        swipeRefresh = (MySwiperefreshLayout) findViewById(R.id.swipeRefresh);

        BridgeWebChromeClient bridgeWebChromeClient=new BridgeWebChromeClient();
        // Records the page title so that onPause and onResume report it as the analytics page
        // name.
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
        bridgeWebChromeClient.setBridgeWebChromeClient(bridgeWebView, swipeRefresh,this);
        bridgeWebView.setdDefaultClientHandler(new DefaultClientHandler() {
            @Override
            public void shouldOverrideUrlLoading(String url) {
                if (url.startsWith("mailto:")) {
                    showMailWindow(url);// 如点击邮箱地址进入到邮件程序
                } else if (url.startsWith("tel:")) {
                    showDialWindow(url);
                } else if (url.contains("viewCloseRefresh")) {// 刷新首页
                    finish();
                    Constants.viewCloseRefresh = true;
                } else if (url.contains("viewClose")) {
                    finish();
                } else {
                    // Any other URL loads in this same WebView rather than in a new page.
                    bridgeWebView.loadUrl(url);
                }
                Log.e("url--------", desUrl + "-----/n" + url);
                super.shouldOverrideUrlLoading(url);
            }

            @Override
            public void onReceivedError() {
                super.onReceivedError();
                webviewError();
                Log.e("url--------", "error-----" + url);
                layout_Network.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout_Network.setVisibility(View.GONE);
                        layout_body.setVisibility(View.VISIBLE);
                        bridgeWebView.reload();
                    }
                });
            }
        });
        // Handler registration and the optional startup JS call happen before the first loadUrl
        // below.
        registJS();
        setBridgeWebViewHandler(bridgeWebView);
        Log.e("NewPageActivity1", url + "加密---1111-" + desUrl);

        // Example: "a/b.html" becomes Constants.NEWPAGE_URL + "a/b.html"; an absolute URL passes
        // through unchanged.
        if (!url.contains("http")) {
            url = Constants.NEWPAGE_URL + url;
        }
        // setURL returns the address actually loaded; imageRefresh repeats the same rewrite from
        // url.
        String newURL = new Utility().setURL(url, context);
        desUrl = newURL;
        bridgeWebView.loadUrl(newURL);
        Constants.camera_url = desUrl;
        super.initView();
    }

    // 注册js方法
    private void registJS() {
        setWebViewRegister(bridgeWebView, "APPShowTotalRows");
        setWebViewRegister(bridgeWebView, "APPAlert");
        setWebViewRegister(bridgeWebView, "APPSelectFlash");
        setWebViewRegister(bridgeWebView, "APPSessionTimeOut");
        setWebViewRegister(bridgeWebView, "APPShowLoadingHUD");
        setWebViewRegister(bridgeWebView, "APPHiddenLoadingHUD");
        setWebViewRegister(bridgeWebView, "APPPushViewDetail");

        // The startup JS call is skipped when the intent gave no method; a missing payload is sent
        // as an empty string.
        if (method != null && !method.isEmpty()) {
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
     * js回调方法 返回string
     *
     * @param jsName
     * @param data
     * @throws JSONException*/
    @Override
    protected void getJsData(String jsName, String data) throws JSONException {
        // <!----注册方法---->
        Gson gson = new Gson();
        // Every call is first offered to RegisterMethod.register, and the names below are then
        // handled here as well.
        RegisterMethod.register(jsName, data, bridgeWebView, this);
        // Opens NewPageActivity3 with the raw data; its result comes back through onActivityResult
        // under REQUEST_CODE_WEBVIEW.
        if (jsName.equals("APPPushSelectView")) {
            Intent intent = new Intent(context, NewPageActivity3.class);// 選択画面
            intent.putExtra("data", data);
            startActivityForResult(intent, REQUEST_CODE_WEBVIEW);
        } else if (jsName.equals("APPSelectDismiss")) {
            finish();
        } else if (jsName.equals("APPPushReportView")) {
            jumpToFR(data);
        } else if (jsName.equals("APPShowAttachment")) {
            // The download itself starts only in getPermissionsGranted for code 7 (read storage);
            // a grant for code 8 only shows a toast.
            APPShowAttachmentData = data;
            Permissions4M.get(this).requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).requestCodes(CODE_READ_EXTERNAL_STORAGE, CODE_WRITE_EXTERNAL_STORAGE).requestPageType(1).requestForce(true).request();
        } else if (jsName.equals("pushViewController")) {
            Log.e("111", data);
            // The header layout follows the button counts: one or two per side picks a flag set
            // for Head_hide_display and fills the buttons. A side with more than two buttons
            // matches no branch, so the header stays as it was. Example: right=2, left=1 calls
            // Head_hide_display(true,false,true,true).
            NewNavigationInfoBean newNavigationInfoBean = gson.fromJson(data, NewNavigationInfoBean.class);
            List<NewNavigationInfoBean.ButtonBean> right = null;
            List<NewNavigationInfoBean.ButtonBean> left = null;
            right = newNavigationInfoBean.getRight();
            left = newNavigationInfoBean.getLeft();
            int rightButtonNum = 0;
            int leftButtonNum = 0;
            rightButtonNum = right.size();
            leftButtonNum = left.size();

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



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permissions4M turns the raw results into calls on the proxy, which then invokes the
        // annotated methods below.
        Permissions4M.onRequestPermissionsResult(this, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The annotation lists the codes the proxy forwards here: 3, 7, 8 and 9.
     */
    @PermissionsGranted({7, 8, 9, 3})
    public void getPermissionsGranted(int code) {
        switch (code) {
            case CODE_RECORD_AUDIO:
                ToastUtil.showMessage(context, "权限授权成功", 1500);
                break;
            case CODE_GET_ACCOUNTS:
                ToastUtil.showMessage(context, "权限授权成功", 1500);
                break;
            case CODE_READ_PHONE_STATE:
                ToastUtil.showMessage(context, "权限授权成功", 1500);
                break;
            // Completes the dial flow started in showDialWindow, using the stored tel: URL.
            case CODE_CALL_PHONE:
                startCallPhone(strTargetUrl);
                break;
            case CODE_ACCESS_FINE_LOCATION:
                ToastUtil.showMessage(context, "权限授权成功", 1500);
                break;
            case CODE_WRITE_EXTERNAL_STORAGE:
                ToastUtil.showMessage(context, "权限授权成功", 1500);
                break;
            // Builds the download request from the stored APPShowAttachment JSON. method and
            // data.No are kept for the callback after the download, while data.filePath and
            // data.fileName go into the request together with the saved userCode.
            case CODE_READ_EXTERNAL_STORAGE:
                if (APPShowAttachmentData != null) {
                    try {
                        JSONObject jo = new JSONObject(APPShowAttachmentData);
                        fileMethod = jo.getString("method");
                        JSONObject jodata = jo.getJSONObject("data");
                        fileNo = jodata.getString("No");

                        String filePath = jodata.getString("filePath");
                        fileName = jodata.getString("fileName");
                        String userCode = Utility.getSharedPreferences(context, "userCode");

                        JSONObject RqJO = new JSONObject();
                        RqJO.put("fileUrl", filePath);
                        RqJO.put("fileName", fileName);
                        RqJO.put("userCode", userCode);

                        getUpdateData(RqJO.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showMessage(context, "数据异常,请稍后重试！", 1000);
                }
                break;
            case MOUNT_UNMOUNT_FILESYSTEMS:
                ToastUtil.showMessage(context, "权限授权成功", 1500);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the same toast for every code; the request is not repeated.
     */
    @PermissionsDenied({0, 1, 2, 3, 5, 6, 7, 8, 9})
    public void permDenied(int code) {
        ToastUtil.showMessage(context, "请到手机设置中开启权限", Toast.LENGTH_SHORT);

    }

    @PermissionsRationale({0, 1, 2, 3, 5, 6, 7, 8, 9})
    public void permRationale(int code) {
        ToastUtil.showMessage(context, "请到手机设置中开启权限", Toast.LENGTH_SHORT);
    }


    /**
     * The JSON body is DES3-encoded before it is posted to Constants.DOWNLOADURL; HttpRequest
     * receives fileName, and the open step later looks for that name under path.
     */
    private void getUpdateData(final String postDta) {
        HttpRequest httpRequest = new HttpRequest(context, false,fileName);
        Log.e("stone", "getUpdateData fileName: " + fileName);
        String str = DES3.Encode(postDta);
        httpRequest.postDownloadFileRequest(Constants.DOWNLOADURL, str, false, new HttpClientDownloadHandler() {
            @Override
            public void onResponse(int code, String response) {
                // Code 0 means success: the GB001 broadcast reaches mBroadcastReceiver, which
                // notifies the page and opens the file. dealFileData sends the same broadcast.
                if (code == 0) {
                    Intent intentSuc = new Intent("GB001");
                    intentSuc.putExtra("data", "1");
                    sendBroadcast(intentSuc);
                } else {
                    // Any other code shows a failure toast through runOnUiThread.
                    showToastChildThread();
                }
            }
        });
    }

    /**
     * 跳转到报表
     *
     * @param data*/
    private void jumpToFR(String data) {
        // Opens LoaderNormalUrlActivity with the url and title from the data. An empty url does
        // nothing, and a missing key throws and is only logged; the title field is overwritten
        // here.
        try {
            JSONObject jo = new JSONObject(data);
            title = jo.getString("title");
            String url = jo.getString("url");
            if (!TextUtils.isEmpty(url)) {
                Intent intentset = new Intent();
                intentset.putExtra("url", url);
                if (title == null || title.isEmpty()) {
                    title = "";
                }
                intentset.putExtra("title", title);
                intentset.setClass(context, LoaderNormalUrlActivity.class);
                context.startActivity(intentset);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // This local name shadows the fileName field used by the attachment flow; it is the name
        // reported to the page for camera and album images.
        String fileName = "user.jpg";
        Gson gson = new Gson();
        // Result of the select page opened for APPPushSelectView.
        if (requestCode == REQUEST_CODE_WEBVIEW) {
            if (data != null) {
                String str = data.getStringExtra("data");
                try {
                    JSONObject jo = new JSONObject(str);
                    String return_data = jo.getString("data");
                    // title and url are read only so that a result missing either key throws and
                    // skips the callHandler.
                    jo.getString("title");
                    jo.getString("url");
                    String method = jo.getString("method");
                    Log.e("return_data", method + "return_data：" + return_data + "");
                    // Passes the select page's data to the JS handler named by method.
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
            // Nothing is delivered when neither upload callback is waiting.
            if (Constants.mUploadMessage == null && Constants.mUploadCallbackAboveL == null) {

                return;
            }

            // A cancelled pick or an empty intent gives null here.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The Lollipop-and-later callback takes precedence over the legacy one.
            if (Constants.mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (Constants.mUploadMessage != null) {
                Log.e("result", result + "");
                // With no picked URI, the legacy callback receives Constants.imageUri instead,
                // which may itself be null; both fields are then cleared so that the callback
                // fires only once.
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
        } else if (requestCode == 1 && Constants.mFilePathCallback != null) {


            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                // No intent data with an OK result means the camera wrote its photo to
                // mCameraPhotoPath.
                if (data == null) {
                    // If there is not data, then we may have taken a photo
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
            // The callback is always answered, with null on failure, and is then cleared.
            Constants.mFilePathCallback.onReceiveValue(results);
            Constants.mFilePathCallback = null;
            Constants.imageUri = null;
        } else if (requestCode == 100) {
            bridgeWebView.reload();
        } else if( requestCode == Camera.REQUEST_ALBUM || requestCode == Camera.REQUEST_CAMERA){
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

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Guards a direct call; onActivityResult already ensures both conditions before calling.
        if (requestCode != FILECHOOSER_RESULTCODE || Constants.mUploadCallbackAboveL == null) {
            return;
        }

        Uri[] results = null;

        if (resultCode == RESULT_OK) {
            // No data with an OK result means a camera capture, which is reported as
            // Constants.imageUri.
            if (data == null) {
                results = new Uri[]{Constants.imageUri};
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Multiple selections fill one slot per clip item; for example, three picked
                // images give a three-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // When the intent also carries a single data URI, a one-element array with that
                // URI replaces the clip array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Both branches answer the callback, with null on cancel, and clear it so it cannot be
        // answered twice.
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
        // Recomputes the address with setURL from url rather than reusing desUrl.
        bridgeWebView.loadUrl(new Utility().setURL(url, context));
        super.imageRefresh(channel);
    }

    @Override
    protected void head_rightBtnTow() {
        // Runs the action the page defined, if it configured this slot; unlike head_rightBtnOne,
        // this method does not call super.
        if (head_right_btnTow_Click != null) {
            headButtonClick(head_right_btnTow_Click);
        }

    }


    @Override
    protected void head_rightBtnOne() {
        if (head_right_btnOne_Click != null) {
            headButtonClick(head_right_btnOne_Click);
        }
        super.head_rightBtnOne();
    }

    @Override
    protected void head_leftBtnTow() {
        // On the two result pages matched here, this button does nothing. On the interests page it
        // flags BENEFIT_FRESH and goes back one page. Elsewhere, an action defined by the page
        // wins over going back one page.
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


    @Override
    protected void head_leftBtnOne() {
        if (head_left_btnOne_Click != null) {
            headButtonClick(head_left_btnOne_Click);
        }
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with registering in onResume, so the GB001 receiver is active
        // only while this page is in the foreground.
        super.onPause();
        MobclickAgent.onPageEnd(activityName);
        MobclickAgent.onPause(this);
        if(mBroadcastReceiver!=null){
            context.unregisterReceiver(mBroadcastReceiver);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        registerBoradcastReceiver();
        MobclickAgent.onPageStart(activityName);
        MobclickAgent.onResume(this);
        // BENEFIT_FRESH forces a reload and is cleared so that it acts once; otherwise, a pending
        // back-refresh is checked.
        if (Constants.BENEFIT_FRESH) {
            bridgeWebView.reload();
            Constants.BENEFIT_FRESH = false;
        } else if (Constants.isBackRefresh) {
            checkIfRefresh();
        }
    }

    /**
     * Hides the soft keyboard from the focused view when the input method is active.
     */
    private void hintKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void checkIfRefresh() {
        Log.e("checkIfRefresh", Constants.isBackRefresh + "---" + MyAppLication.mList.size());
        // The flag is cleared first, so only one resume handles the request.
        Constants.isBackRefresh = false;
        PageFreshItem ritem = MyAppLication.getInstance().getRefreshPageItem();
        // The stored item applies only when needRefresh is not "NO" and its count equals the
        // current activity-list count. Example: count 2 with two listed activities triggers the
        // refresh, while with three listed it waits.
        if (ritem != null && ritem.getNeedRefresh().equals("NO") == false) {
            if (ritem != null && (ritem.getCount() == MyAppLication.getActivityListCount())) {
                Message msg = new Message();
                // A non-empty refresh URL is loaded; otherwise the current page reloads.
                if (!TextUtils.isEmpty(ritem.getRefreshUrl())) {
                    msg.what = REFRESH_URL;
                    msg.obj = ritem.getRefreshUrl();
                } else {
                    msg.what = REFRESH_ACTIVITY;
                    msg.obj = "";
                }
                // The item is cleared before posting, so no other page acts on it.
                MyAppLication.getInstance().setRefreshPageItem(null);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * A Handler created without a Looper binds to the thread that builds the activity, so the
     * WebView calls here run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    bridgeWebView.reload();
                    break;
                case REFRESH_URL:
                    bridgeWebView.loadUrl(msg.obj.toString());
                    break;
                case REFRESH_ACTIVITY:
                    bridgeWebView.reload();
                    break;
                // what 4: msg.obj is a JSON string with FileData (Base64) and FileName; non-empty
                // data is written out by dealFileData.
                case 4:
                    String response = (String) msg.obj;
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(response);
                        String fileData = jo.getString("FileData");
                        String fileName = jo.getString("FileName");
                        if (!Utility.isEmpty(fileData)) {
                            dealFileData(fileData,fileName);
                        } else {
                            ToastUtil.showMessage(context, "数据异常", 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showMessage(context, e.toString(), 1000);
                    }
                    return;
                // what 11: msg.obj is passed straight to JsCallBackFunction.
                case 11:
                    String str = (String) msg.obj;
                    JsCallBackFunction(str);
                    break;
            }
        }
    };

    /**
     * 导航栏加载
     *
     * @param listRightButtonBean
     * @param listLeftButtonBean*/
    private void initHeadButton(List<NewNavigationInfoBean.ButtonBean> listRightButtonBean, List<NewNavigationInfoBean.ButtonBean> listLeftButtonBean) {
        // In the right list, the first item fills the head_right_btnTow slot and the second fills
        // head_right_btnOne. In the left list, the first fills head_left_btnOne and the second
        // head_left_btnTow. Lists of any other size set nothing.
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

    private void initRightTowButton(NewNavigationInfoBean.ButtonBean buttonData) {
        head_right_btnTow_Click = buttonData;
        // A non-empty image name selects a drawable, and an unknown name leaves both the
        // background and the text unchanged; an empty name shows the button text instead. The bean
        // is stored first, so clicks work even without an image.
        if (!buttonData.getImageName().equals("")) {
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
            // This second chain runs even when the first one matched, but the two chains share no
            // names.
            if (buttonData.getImageName().equals("Common_Image_Switch")) {
                head_right_btnTow.setBackgroundResource(R.drawable.common_item);
            } else if (buttonData.getImageName().equals("Common_Image_Edit")) {
                head_right_btnTow.setBackgroundResource(R.drawable.common_note);
            }
        } else {
            head_right_btnTow.setText(buttonData.getButtonName());
        }
    }

    private void initRightOneButton(NewNavigationInfoBean.ButtonBean buttonData) {
        head_right_btnOne_Click = buttonData;
        // The same mapping as the right Tow slot, plus "search"; this slot has no Policylist
        // image.
        if (!buttonData.getImageName().equals("")) {
            if (buttonData.getImageName().equals(
                    "Common_Image_Share")) {
                head_right_btnOne
                        .setBackgroundResource(R.drawable.common_share);
            } else if (buttonData.getImageName().equals(
                    "Common_Image_Add")) {
                head_right_btnOne
                        .setBackgroundResource(R.drawable.common_add);
            } else if (buttonData.getImageName().equals(
                    "Common_Image_Map")) {
                head_right_btnOne
                        .setBackgroundResource(R.drawable.common_map);
            } else if (buttonData.getImageName().equals("To_Back")) {
                head_right_btnOne
                        .setBackgroundResource(R.drawable.common_back);
            } else if (buttonData.getImageName().equals(
                    "Common_Image_Switch")) {
                head_right_btnOne
                        .setBackgroundResource(R.drawable.common_item);
            } else if (buttonData.getImageName().equals(
                    "search")) {
                head_right_btnOne
                        .setBackgroundResource(R.drawable.search_butt);
            } else if (buttonData.getImageName().equals(
                    "Common_Image_Edit")) {
                head_right_btnOne
                        .setBackgroundResource(R.drawable.common_note);
            }
        } else {
            head_right_btnOne.setText(buttonData.getButtonName());
        }
    }

    private void initLeftTowButton(NewNavigationInfoBean.ButtonBean buttonData) {
        head_left_btnTow_Click = buttonData;
        // The left slots know Share, Add, Map, To_Back, search and Navigation_Image_Date; the
        // second chain again checks names the first one does not.
        if (!buttonData.getImageName().equals("")) {
            if (buttonData.getImageName().equals(
                    "Common_Image_Share")) {
                head_left_btnTow
                        .setBackgroundResource(R.drawable.common_share);
            } else if (buttonData.getImageName().equals(
                    "Common_Image_Add")) {
                head_left_btnTow
                        .setBackgroundResource(R.drawable.common_add);
            } else if (buttonData.getImageName().equals(
                    "Common_Image_Map")) {
                head_left_btnTow.setBackgroundResource(R.drawable.common_map);
            } else if (buttonData.getImageName().equals("To_Back")) {
                head_left_btnTow
                        .setBackgroundResource(R.drawable.common_back);
            }
            if (buttonData.getImageName().equals(
                    "search")) {
                head_left_btnTow
                        .setBackgroundResource(R.drawable.search_butt);
            } else if (buttonData.getImageName().equals(
                    "Navigation_Image_Date")) {
                head_left_btnTow
                        .setBackgroundResource(R.drawable.navigation_image_date);
            }
        } else {
            head_left_btnTow.setText(buttonData.getButtonName());
        }
    }

    private void initLeftOneButton(NewNavigationInfoBean.ButtonBean buttonData) {
        head_left_btnOne_Click = buttonData;
        if (!buttonData.getImageName().equals("")) {
            if (buttonData.getImageName().equals(
                    "Common_Image_Share")) {
                head_left_btnOne
                        .setBackgroundResource(R.drawable.common_share);
            } else if (buttonData.getImageName().equals(
                    "Common_Image_Add")) {
                head_left_btnOne
                        .setBackgroundResource(R.drawable.common_add);
            } else if (buttonData.getImageName().equals(
                    "Common_Image_Map")) {
                head_left_btnOne.setBackgroundResource(R.drawable.common_map);
            } else if (buttonData.getImageName().equals("To_Back")) {
                head_left_btnOne
                        .setBackgroundResource(R.drawable.common_back);
            }
            if (buttonData.getImageName().equals("search")) {
                head_left_btnOne
                        .setBackgroundResource(R.drawable.search_butt);
            } else if (buttonData.getImageName().equals(
                    "Navigation_Image_Date")) {
                head_left_btnOne
                        .setBackgroundResource(R.drawable.navigation_image_date);
            }
        } else {
            head_left_btnOne.setText(buttonData.getButtonName());
        }
    }

    /**
     * 头部按钮点击事件
     *
     * @param buttonData*/
    private void headButtonClick(NewNavigationInfoBean.ButtonBean buttonData) {
        // url is a command string. The checks run in order and the first match wins, so "toback_1"
        // takes priority even over an http URL that contains it.
        String url = buttonData.getUrl();
        String prompt = buttonData.getPrompt();
        // Goes back one page, first flagging BENEFIT_FRESH when this is the interests page and
        // hiding the keyboard.
        if (!url.isEmpty() && url.contains("toback_1")) {
            if (desUrl != null && desUrl.contains("jys/html/interestsDemo")) {
                Constants.BENEFIT_FRESH = true;
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            MyAppLication.getInstance().backFinishActivity(1);
        } else if (!url.isEmpty() && url.contains("http")) {
            // Opens a new instance of this activity with the URL and request code 1009.
            toActivity(mActivity, NewPageActivity2.class,true, url, 1009);
        } else if (!url.isEmpty() && url.contains("jsName_")) {
            // Drops the first 7 characters, the length of "jsName_", so "jsName_refresh" sends the
            // JS method "refresh"; the prefix is taken to sit at the start.
            String toUrl = url.substring(7, url.length());
            sendWebViewJs(bridgeWebView, toUrl, "");
        } else if (!url.isEmpty() && url.contains("DIALOG//")) {
            // Format: DIALOG//<left>&<right>#<action>. For example, "DIALOG//No&Yes#2" gives the
            // labels No and Yes and the action "2", and substring(8) removes "DIALOG//". Both '#'
            // and '&' are required, otherwise the index lookups throw.
            String dialogbutt = url.split("#")[0];// 前部分按钮命名
            final String dialogbuttType = url.split("#")[1];// 后部分跳转类型
            String[] dialogbuttStr = dialogbutt.substring(8, dialogbutt.length()).split("&");

            // The first label goes on the negative button, which only closes the dialog; the
            // second goes on the positive button, which runs the action.
            new MyAlertDialog(context).builder().setCancelable(false).setTitle("温馨提示").setMsg(prompt).setNegativeButton(dialogbuttStr[0], new OnClickListener() {

                @Override
                public void onClick(View v) {


                }
            }).setPositiveButton(dialogbuttStr[1], new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action kinds: text containing http// or https// opens a new page,
                    // jsName//<name> calls that JS method, and anything else is parsed as the
                    // number of pages to go back (for example, "2").
                    if (!dialogbuttType.isEmpty() && dialogbuttType.contains("http//") || dialogbuttType.contains("https//")) {
                        toActivity(mActivity, NewPageActivity2.class, true,dialogbuttType, 1010);
                    } else if (!dialogbuttType.isEmpty() && dialogbuttType.contains("jsName//")) {
                        sendWebViewJs(bridgeWebView, dialogbuttType.substring(8, dialogbuttType.length()), "");
                    } else if (!dialogbuttType.isEmpty()) {
                        MyAppLication.getInstance().backFinishActivity(Integer.parseInt(dialogbuttType));
                    }
                }
            }).show();


        } else if (!url.isEmpty() && url.contains("TOAST//")) {// 例子：TOAST//
            // 消息弹出
            ToastUtils.toast(context, prompt);
        } else if (!url.isEmpty() && url.contains("share")) {
            // Share needs the button's info object; its title, content, share URL and image URL
            // are passed to UMShare.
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
     * 发送广播
     */
    private void sendBC() {
        // Broadcasts FLUSH_MESSAGE with a fixed text extra under "yaner".
        Intent mIntent = new Intent("FLUSH_MESSAGE");
        mIntent.putExtra("yaner", "发送广播，相当于在这里传送数据");
        context.sendBroadcast(mIntent);
    }

    /**
     * 拨电话
     *
     * @param url*/
    private void showDialWindow(final String url) {
        new MyAlertDialog(context).builder().setCancelable(false).setTitle("提示")
                .setMsg("是否拨出此电话？")
                .setNegativeButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is stored because the permission result arrives later, in
                        // getPermissionsGranted, which dials it.
                        strTargetUrl = url;
                        Permissions4M.get(NewPageActivity2.this).requestPermissions(Manifest.permission.CALL_PHONE).requestCodes(CODE_CALL_PHONE).requestPageType(1).requestForce(true).request();
                    }
                }).setPositiveButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * 授权后拨打电话
     *
     * @param url*/
    private void startCallPhone(String url) {
        // An empty URL does nothing; ACTION_CALL places the call directly, which is why CALL_PHONE
        // is requested first.
        if (!TextUtils.isEmpty(url)) {
            // 授权成功连接系统拨号盘
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CALL");
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    /**
     * 发送邮件
     *
     * @param url*/
    private void showMailWindow(final String url) {
        new MyAlertDialog(context).builder().setCancelable(false).setTitle("提示")
                .setMsg("是否前往发送邮件？")
                .setNegativeButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // SENDTO with the mailto: URL hands the address to a mail app.
                        Intent intent = new Intent(
                                "android.intent.action.SENDTO");
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    }
                }).setPositiveButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Removes all WebView cookies and flushes the change through CookieSyncManager.
     */
    private void removeCookie(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Called from each onResume; onPause unregisters the same receiver.
     */
    public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("GB001");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Notifies the page through fileMethod with fileNo, closes the progress dialog, and
            // opens fileName when data is "1". These fields come from the last attachment request.
            if (intent.getAction().equals("GB001")){
                String data = intent.getStringExtra("data");
                Log.e("onReceive","onReceive");
                bridgeWebView.callHandler(fileMethod, fileNo, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        Log.e("2222", "stopAnimation："+data);

                    }
                });
                CommonFunction.closeProgressDiallog();
                if (data.equals("1")){
                    getDownLaodOpen(fileName);
                }else {
                    ToastUtil.showMessage(context,"文件打开失败！",1000);
                }
            }
        }
    };

    private void getDownLaodOpen(final String str){
        String type = null;
        Log.e("File-Name",fileName);
        // The PDF match is case-sensitive (only .pdf or .PDF), while the other checks lowercase
        // the name first; every branch looks for the file at path/str.
        if (str.endsWith(".pdf") || str.endsWith(".PDF")) {
            new File(this.path + "/" + str);
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                type = "application/pdf";
                fileURI = Uri.fromFile(new File(this.path + "/" + str));
                intent.setDataAndType(fileURI, type);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showMessage(context,"sorry附件不能打开，请下载相关软件！",1000);
            }
        } else if (str.toLowerCase().endsWith(".txt")
                || str.toLowerCase().endsWith(".java")
                || str.toLowerCase().endsWith(".log")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fileURI = Uri.fromFile(new File(this.path + "/" + str));
            intent.setDataAndType(fileURI, "text/plain");
            try {
                startActivity(intent);
            } catch (Exception e) {
                ToastUtil.showMessage(context,"sorry附件不能打开，请下载相关软件！",1000);
            }
        }else if (str.toLowerCase().endsWith(".xls")
                || str.toLowerCase().endsWith(".xlsx")
                || str.toLowerCase().endsWith(".doc")
                || str.toLowerCase().endsWith(".docx")) {
            // Word and Excel files get a choice dialog: an external viewer, the in-app reader
            // (hidden for .docx), or cancel.
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.custom_share_dialog);
            LinearLayout open_file_wps = (LinearLayout) window
                    .findViewById(R.id.open_file_wps);
            open_file_wps.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    fileURI = Uri.fromFile(new File(path
                            + "/" + str));
                    // The MIME type is picked by extension again inside the click, from the same
                    // str captured by the listener.
                    if (str.toLowerCase().endsWith(".xls") || str.toLowerCase().endsWith(".xlsx")) {
                        intent.setDataAndType(fileURI, "application/vnd.ms-excel");
                    } else if (str.toLowerCase().endsWith(".doc")) {
                        intent.setDataAndType(fileURI, "application/msword");
                    } else if (str.toLowerCase().endsWith(".docx")) {
                        intent.setDataAndType(fileURI, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                    }
                    try {
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                    alertDialog.dismiss();
                }
            });
            LinearLayout open_file_view = (LinearLayout) window
                    .findViewById(R.id.open_file_view);
            if(str.toLowerCase().endsWith(".docx")){
                open_file_view.setVisibility(View.GONE);
            }
            open_file_view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The in-app reader receives Constants.DOWNLOAD_DIR, the same directory as
                    // path.
                    openFile(Constants.DOWNLOAD_DIR, Constants.DOWNLOAD_DIR + "/" + str, "1",
                            "");
                    alertDialog.dismiss();
                }
            });
            LinearLayout open_file_cancle = (LinearLayout) window
                    .findViewById(R.id.open_file_cancle);
            open_file_cancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

        }else {
            // Any other extension goes straight to the in-app reader.
            openFile(path, this.path + "/" + str, "1", "");
        }
    }

    /**
     * Starts ReadFileActivity with the directory, full path, type and name as extras; attName is
     * sent under the key "url".
     */
    protected void openFile(String descPath, String filePath, String type,
                            String attName) {
        Intent intent = new Intent(this, ReadFileActivity.class);
        intent.putExtra("descPath", descPath);
        intent.putExtra("filePath", filePath);
        intent.putExtra("type", type);
        intent.putExtra("url", attName);
        startActivity(intent);
    }

    /**
     * Asks SelfPermission for CAMERA with the given request code and returns its result.
     */
    @SuppressWarnings("unused")
    private boolean setPermissionCamera(int REQ) {
        return SelfPermission.insertDummyContactWrapper(NewPageActivity2.this, Manifest.permission.CAMERA,
                new String[]{Manifest.permission.CAMERA}, REQ);
    }



    /**
     * Writes Base64 file data to app/download/file on external storage, but only when the storage
     * state is "mounted". It replaces any existing file with that name and, on success, broadcasts
     * GB001 just as a completed download does.
     */
    private void dealFileData(String fileData,String fileName) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            updateDir = new File(Environment.getExternalStorageDirectory(), "/app/download/file");
            if (!updateDir.exists()) {
                updateDir.mkdirs();
            }
            updateFile = new File(updateDir.getPath(), fileName);
            // The name is rejected when its canonical path leaves updateDir, for example
            // "../x.pdf".
            if (!isInsideDir(updateDir, updateFile)) {
                ToastUtil.showMessage(context, "数据异常", 1000);
                return;
            }
            if (updateFile.exists()) {
                updateFile.delete();
            }
            if (fileData != null) {
                byte[] data = null;
                try {
                    data = Base64.decode(fileData);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    if (!updateFile.exists()) {
                        updateFile.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(updateFile);
                    fos.write(data, 0, data.length);
                    fos.flush();
                    fos.close();
                    Intent intentSuc = new Intent("GB001");
                    intentSuc.putExtra("data", "1");
                    sendBroadcast(intentSuc);
                } catch (Exception e) {
                    ToastUtil.showMessage(context, "Exception--"+e.toString(), 1000);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The separator is appended so that a sibling such as .../file2 is not taken as inside
     * .../file; an IOException counts as outside.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public void showToastChildThread() {

        // runOnUiThread lets the download callback show the toast from whatever thread it runs on.
        runOnUiThread(new Runnable() {

            public void run() {
                ToastUtil.showMessage(context, "下载失败,请稍后重试！", 1000);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the EngineManager engine when the page is destroyed.
        EngineManager.getInstance().finishEngine();
    }
}
