/*
 * Settings screen with five cards: about, share, a QR-code popup, an update check and logout.
 * Network callbacks do no UI work; they post the raw reply to myHandler, using what 1 for the
 * update check and what 2 for logout, so parsing and dialogs run on the main thread. Both the
 * update dialog and the QR long-press confirm through showVersionUpdate, which requests storage
 * permissions 7 and 8. A grant of 8 then acts on the shared field strOperateType: it saves the QR
 * image when the field is "download_erweima", and otherwise starts UpdateService with
 * platDownloadUrl. A successful logout removes the push alias, opens the login screen in a fresh
 * task and blanks the saved credentials.
 */
package com.quarotro.oa.UI;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.utils.LogUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.joker.annotation.PermissionsDenied;
import com.joker.annotation.PermissionsGranted;
import com.joker.annotation.PermissionsRationale;
import com.joker.api.Permissions4M;
import com.quarotro.oa.R;
import com.quarotro.oa.common.MyAppLication;
import com.quarotro.oa.common.Utility;
import com.quarotro.oa.service.UpdateService;
import com.quarotro.oa.superactivity.CenterBaseActivity;
import com.quarotro.oa.utils.BitmapUtils;
import com.quarotro.oa.utils.Constants;
import com.quarotro.oa.utils.DES3;
import com.quarotro.oa.utils.HttpClientHandler;
import com.quarotro.oa.utils.HttpRequest;
import com.quarotro.oa.utils.MyAlertDialog;
import com.quarotro.oa.utils.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */

public class SettingsActivity extends CenterBaseActivity {

    @BindView(R.id.share_cardView)
    CardView shareCardView;
    @BindView(R.id.logout_cardView)
    CardView logoutCardView;
    @BindView(R.id.about_cardView)
    CardView aboutCardView;
    @BindView(R.id.update_cardView)
    CardView updateCardView;
    /**
     * 判断是否强制更新
     */
    private boolean isForcedUpdate = false;
    /**
     * Set to "download_erweima" by a long-press on the QR image and reset to "" when the grant
     * handler uses it. Any other value sends a storage grant to the APK download instead.
     */
    private String strOperateType = "";
    private Context context;
    /**
     * Filled by appUpdateVersion from PlatDownloadUrl; it stays null until an update reply has
     * parsed.
     */
    private String platDownloadUrl;
    /**
     * Installed versionName, read in onCreate. It stays null if the package lookup throws.
     */
    private String odlVerName;
    @BindView(R.id.share_cardView_erweima)
    CardView shareCardViewErweima;
    private ImageView imgV;
    /**
     * Replaced by a new window each time the QR popup opens. It is checked before opening another,
     * and dismissed once the download dialog is confirmed.
     */
    private PopupWindow imgWindow;
    /**
     * Created while the activity is constructed on the main thread, so messages posted from
     * network callbacks are handled there. what 1 carries the update-check reply and what 2 the
     * logout reply, both as raw strings.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    String response = (String) msg.obj;
                    try {
                        JSONObject jo = new JSONObject(response);
                        // Only ResultCode "1" goes on to the version comparison. A missing key
                        // throws JSONException, which lands in the catch and shows the same retry
                        // toast.
                        if (jo.getString("ResultCode").equals("1")) {
                            appUpdateVersion(response);
                        } else {
                            ToastUtil.showMessage(context, "请求数据异常，请重试！", 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showMessage(context, "请求数据异常，请重试！", 1000);
                    }

                    break;

                case 2:
                    String data = (String) msg.obj;
                    toOut(data);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 分享回调
     */
    private UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtils.d("platform" + platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                LogUtils.d("throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView, because the @BindView fields are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        imgV = (ImageView) findViewById(R.id.img_erweima);

        context = this;
        MyAppLication.getInstance().addActivity(this, "SettingsActivity");
        //android获取当前应用的版本名称
        getAppVersionName(context);
        setTitleData();
    }

    private void setTitleData() {
        TextView textView_center = (TextView) findViewById(R.id.textView_center);
        TextView tv_next = (TextView) findViewById(R.id.tv_next);
        textView_center.setText("设置");
        ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @OnClick({R.id.about_cardView, R.id.update_cardView, R.id.logout_cardView, R.id.share_cardView, R.id.share_cardView_erweima})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.about_cardView:

                Intent intent = new Intent(context, AboutUserActivity.class);
                startActivity(intent);
                break;
            case R.id.share_cardView:
                toShare();
                break;
            case R.id.share_cardView_erweima:
                // Tapping while the popup is showing does nothing, so popups never stack.
                if (imgWindow != null && imgWindow.isShowing()) {

                } else {
                    showErWeiMaPicWindow(view);
                }

                break;
            case R.id.update_cardView:
                getUpdateData();
                break;
            case R.id.logout_cardView:
                showLog();
                break;
            default:
                break;
        }
    }

    private void showErWeiMaPicWindow(View view) {
        // 一个自定义的布局，作为显示的内容
        View popView = LayoutInflater.from(this).inflate(R.layout.popwindow_erweima_layout, null);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;

        // Half the screen width, e.g. 540 on a 1080-pixel screen. It is passed as the x offset to
        // showAtLocation with centre gravity.
        int offX = w_screen / 2;

        // 设置弹框的宽度和高度
        imgWindow = new PopupWindow(popView, w_screen, ViewGroup.LayoutParams.WRAP_CONTENT);


        imgWindow.setOutsideTouchable(true);
        imgWindow.setBackgroundDrawable(new ColorDrawable()); // 要为popWindow设置一个背景才有效

        // 设置弹出窗体显示时的动画
        imgWindow.setAnimationStyle(R.style.popScalAnimation);

        imgWindow.showAtLocation(view, Gravity.CENTER, offX, 0);//将PopupWindow显示在指定位置


        ImageView imgView = (ImageView) popView.findViewById(R.id.img_erweima);
        Glide.with(this).load(Constants.APP_ERWEIMA).into(imgView);
        imgView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Marks the pending action so the later storage grant saves the image rather than
                // downloading an update. Unlike the update dialog, this one is cancelable.
                strOperateType = "download_erweima";
                showVersionUpdate("是否下载二维码？", "确定", true);
                return true;
            }
        });

        // Dims the activity window to alpha 0.5 while the popup shows; the dismiss listener below
        // restores it to 1.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //当View显示PopWindow的时候 将透明度改变 看起来有种屏幕变暗的效果
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        //当PopWindow消失的时候 将透明度改变回来
        imgWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * 下载图片到本地
     */

    public void downLoadImage() {
        // The network save runs on a worker thread, and every outcome is reported through
        // runOnUiThread. A false result and an exception give different toasts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final boolean downResult = BitmapUtils.saveImageFromUrl(SettingsActivity.this, Constants.APP_ERWEIMA, "示例公司二维码");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (downResult) {
                                Toast.makeText(SettingsActivity.this, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SettingsActivity.this, "图片保存失败,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("SettingsActivity", "downLoadImage Exception: " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SettingsActivity.this, "下载失败,请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void head_leftBtnTow() {
        super.head_leftBtnTow();
        MyAppLication.getInstance().backFinishActivity(1);
    }

    private void toShare() {
        UMImage thumb = new UMImage(this, R.drawable.icon);
        UMImage image = new UMImage(this, R.drawable.icon);//资源文件
        UMWeb web = new UMWeb("https://www.company.example/");
        web.setTitle("欢迎使用【示例公司】移动办公App");//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription("欢迎使用【示例公司】移动办公App，出门在外随时随地办公，上班So Easy！");//描述


        // Opens the share panel for a web link with four targets. Results come back through
        // umShareListener, helped by onActivityResult, which forwards to UMShareAPI.
        new ShareAction(SettingsActivity.this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL, SHARE_MEDIA.WEIXIN_FAVORITE)
                .setCallback(umShareListener)
                .open();
    }

    /**
     * 注销账号
     */
    private void showLog() {

        // Not cancelable by back or outside touch. The "确定" button is attached through
        // setNegativeButton and starts the logout request, while "取消" only closes the dialog.
        new MyAlertDialog(context)
                .builder()
                .setCancelable(false)
                .setTitle("提示")
                .setMsg("注销登录？")
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        loginOut();
                    }
                })
                .setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * 退出登录
     */
    private void deleteJPushAlisas() {
        JPushInterface.deleteAlias(context, 1);
    }

    private void toOut(String data) {

        try {
            JSONObject jo = new JSONObject(data);
            String ErrorMessage = jo.getString("ErrorMessage");
            // ErrorMessage is read before ResultCode, so the reply must include it even on
            // success; if it is missing, JSONException is only printed. On success the steps run
            // in order: drop the push alias, open login with NEW_TASK and CLEAR_TASK, remove the
            // tracked activities, then blank userCode and password and set remeber_pw to "false".
            if (jo.getString("ResultCode").equals("1")) {
                deleteJPushAlisas();
                Intent intent = new Intent(context, NewLoginActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                MyAppLication.getInstance().removeAllActivity();
                Utility.addSharedPreferences(context, "userCode", "");
                Utility.addSharedPreferences(context, "password", "");
                Utility.addSharedPreferences(context, "remeber_pw", "false");
            } else {
                ToastUtil.showMessage(context, ErrorMessage, 1000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loginOut() {

        HttpRequest httpRequest = new HttpRequest(context, false);

        Log.e("LOGIN_OUT", Constants.LOGIN_OUT);
        // Posts an empty body. The raw reply goes to myHandler as what 2, so toOut runs on the
        // main thread.
        httpRequest.postRequest(Constants.LOGIN_OUT, "", true, new HttpClientHandler() {

            @Override
            public void onResponse(String response) {
                Log.e("22222LOGIN_OUT", response);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = response;
                myHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 更新
     */
    private void getUpdateData() {
        HttpRequest httpRequest = new HttpRequest(context, false);

        // Body fields are terminalType, appName "7" and the current version. Gson turns the map
        // into one JSON object, which DES3.Encode encrypts before it is posted.
        Map<String, String> postDataMap = new HashMap<String, String>();

        postDataMap.put("terminalType", Constants.TERMINAL_TYPE);

        postDataMap.put("appName", "7");
        postDataMap.put("version", getVersionName());

        Gson gson = new Gson();
        String postDta = gson.toJson(postDataMap);

        String str = DES3.Encode(postDta);

        // The reply is forwarded unparsed as what 1 and is checked for ResultCode in myHandler.
        httpRequest.postRequest2(Constants.UPDATE_APP, str, true, new HttpClientHandler() {
            @Override
            public void onResponse(String response) {
                Log.e("111111", response);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = response;
                myHandler.sendMessage(msg);
            }
        });
    }

    private void appUpdateVersion(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            // 0--无需强制应用升级   1--需强制应用升级
            String PlatForcedState = "0";
            // 升级文件的地址
            platDownloadUrl = jo.getString("PlatDownloadUrl");

            // 升级文件的版本号
            String newVersion = jo.getString("PlatNewVer");
            // 升级内容
            String updateContents = jo.getString("PlatUpdates");

            Log.e("1111", PlatForcedState + newVersion);
            // A negative result from compareVersions(installed, server) opens the update dialog.
            // Zero or positive shows the already-latest toast. If PlatDownloadUrl, PlatNewVer or
            // PlatUpdates is missing, the catch shows the retry toast instead.
            if (Utility.compareVersions(odlVerName, newVersion) < 0) {
                // 判断是否需要强制更新
                if (PlatForcedState.equals("1")) {
                    isForcedUpdate = true;
                    showVersionUpdate(updateContents, "更新", false);
                } else {
                    showVersionUpdate(updateContents, "更新", false);
                }
            } else {
                ToastUtil.showMessage(context, "已经是最新版本了！", 1000);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showMessage(context, "请求数据异常，请重试！", 1000);
        }
    }

    /**
     * Shared by the update check and the QR download; isCancelable only decides whether back or
     * outside touch closes the dialog. Confirming requests both storage permissions with codes 7
     * and 8, and the answer comes back through Permissions4M to the annotated methods below. It
     * then dismisses the QR popup if that is still showing.
     */
    private void showVersionUpdate(String message, String strPositiveDescribe, boolean isCancelable) {
        new MyAlertDialog(context)
                .builder()
                .setCancelable(isCancelable)
                .setTitle("提示")
                .setMsg(message)
                .setNegativeButton(strPositiveDescribe, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Permissions4M.get(SettingsActivity.this).requestPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                                .requestCodes(7, 8).requestPageType(1)
                                .requestForce(true)
                                .request();
                        if (imgWindow != null && imgWindow.isShowing()) {
                            imgWindow.dismiss();
                        }
                    }
                })
                .setPositiveButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * 获取当前应用程序的VERSION_NAME
     */
    public void getAppVersionName(Context context) {

        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            // Looks up this app's own package with no flags. On failure it only logs, leaving
            // odlVerName as it was.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            odlVerName = pi.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to Permissions4M first, so the granted, denied or rationale method for
        // the request code is called.
        Permissions4M.onRequestPermissionsResult(this, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @PermissionsGranted({7, 8})
    public void getPermissionsGranted(int code) {
        switch (code) {
            case 8: // 7 (read) and 8 (write) are each granted: act once, on the last
                // Clears the flag before the download, so a later grant of code 8 falls through to
                // the update path.
                if ("download_erweima".equals(strOperateType)) {
                    strOperateType = "";
                    downLoadImage();
                } else {
                    // The URL must be non-blank. It is passed to UpdateService as the "apkUrl"
                    // extra.
                    if (platDownloadUrl != null && platDownloadUrl.trim().toString().length() > 0) {
                        Intent updateIntent = new Intent(this, UpdateService.class);
                        updateIntent.putExtra("apkUrl", platDownloadUrl);
                        startService(updateIntent);
                        ToastUtil.showMessage(context, "后台更新中...", 0);
                    } else {
                        ToastUtil.showMessage(context, "获取下载路径失败,请检查后重试", 1500);
                    }
                }
                break;
            default:
                break;
        }
    }

    @PermissionsDenied({7, 8})
    public void permDenied(int code) {
        // Shows the same hint for code 7 and code 8, so a refusal of both shows it twice.
        ToastUtil.showMessage(context, "请到手机设置中开启存储权限", 0);
    }

    @PermissionsRationale({7, 8})
    public void permRationale(int code) {
        ToastUtil.showMessage(context, "请到设置中心开启权限", 0);
    }


}
