/*
 * Splash screen that asks the server whether a newer app version exists before moving on. onCreate
 * reads the installed version name, saves any push id from the launch bundle and posts a
 * DES3-encoded update query. The response callback hands it to myHandler as message 1, which
 * either shows the update dialog or schedules message 2 to leave for the login or guide screen.
 * Choosing to update requests storage permissions with codes 7 and 8. Once they are granted,
 * UpdateService downloads the package while a broadcast receiver drives the progress dialog.
 */
package com.quarotro.oa.UI;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.joker.annotation.PermissionsDenied;
import com.joker.annotation.PermissionsGranted;
import com.joker.annotation.PermissionsRationale;
import com.joker.api.Permissions4M;
import com.quarotro.oa.R;
import com.quarotro.oa.common.MyAppLication;
import com.quarotro.oa.common.Utility;
import com.quarotro.oa.service.UpdateService;
import com.quarotro.oa.utils.Constants;
import com.quarotro.oa.utils.DES3;
import com.quarotro.oa.utils.HttpClientHandler;
import com.quarotro.oa.utils.HttpRequest;
import com.quarotro.oa.utils.MyAlertDialog;
import com.quarotro.oa.utils.NumberProgressBar;
import com.quarotro.oa.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Loding_Activity extends Activity {

    private Context context;
    /**
     * Filled by getAppVersionName in onCreate and compared with platNewVer; it stays null if the
     * package lookup fails.
     */
    private String            odlVerName;//当前版本号
    private String   platDownloadUrl;//平台更新下载地址
    private String   platNewVer;//更新的版本号
    private String   platUpdates;//更新的信息
    private TextView tvUpdateComplete;//下载完成
    /**
     * Set only when the server's ForceUpdate is "1". In that case cancelling the update dialog
     * exits the process, and a storage denial finishes the activity instead of moving on.
     */
    private boolean  isForcedUpdate     = false;//是否强制更新
    private String   forceUpdate         = "";


    /**
     * Created only when a download starts, so it can still be unregistered-never in onDestroy,
     * which catches the exception unregisterReceiver raises in that case.
     */
    private UpdateProgressReciever updateProgressReciever = null;

    /**
     * Message 1 carries the raw update response and message 2 leaves for the next screen; both
     * dialogs and the screen switch go through this one handler.
     */
    private Handler myHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    String response=(String) msg.obj;
                   try {
                       JSONObject jo = new JSONObject(response);
                       // Only ResultCode "1" counts as success; any other code, a missing key or
                       // malformed JSON shows the retry dialog.
                       String RequestCode=jo.getString("ResultCode");
                       if(RequestCode.equals("1")){
                           appUpdateVersion(response);
                       }else{
                          showAgain("请求数据异常，请重试！");
                       }
                   } catch (JSONException e) {
                       showAgain("请求数据异常，请重试！");
                   }
                break;
                case 2:
                    toNextActivity();
                break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loding);
         context= this;
        MyAppLication.getInstance().addActivity(this,"Loding_Activity");


        // Runs before initdata so odlVerName is set by the time the update response is compared.
        getAppVersionName(context);

         initdata();

        Intent intent = getIntent();
        // A launch carrying a "bundle" extra has its JPush id saved under pushId; without it,
        // nothing is stored.
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            String pushId = getId(bundle);
            Utility.addSharedPreferences(context, "pushId", pushId);
        }
    }

    /**
     * Returns the "id" field of the JPush extra JSON, or null when that key is absent or its JSON
     * cannot be parsed or has no id.
     */
    private String getId(Bundle bundle) {
        String id = null;
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                try {
                    id = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA)).getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return id;
    }



    /**
     * 版本比较
     */
    private void appUpdateVersion(String response) {
        // Re-parses the response; all four fields are required, and a missing one lands in the
        // catch and shows the retry dialog.
        try{
            JSONObject jo = new JSONObject(response);
            forceUpdate = jo.getString("ForceUpdate");
            platDownloadUrl = jo.getString("PlatDownloadUrl");
            platNewVer = jo.getString("PlatNewVer");
            platUpdates = jo.getString("PlatUpdates");

            // Only a negative comparison result shows the update dialog; any other result moves on
            // after one second.
            int updateType = Utility.compareVersions(odlVerName, platNewVer);
            Log.e("1111",forceUpdate+"-------"+platNewVer+"----------"+updateType+"---------"+odlVerName);
            if (updateType < 0) {
                //强制更新
                if (forceUpdate.equals("1")) {
                    // Both branches show the same dialog; the flag only changes what the cancel
                    // button does.
                    isForcedUpdate = true;
                    showVersionUpdate(platUpdates, platDownloadUrl);
                } else {
                    //需要更新
                    showVersionUpdate(platUpdates, platDownloadUrl);
                }
            } else {
                new Handler().postDelayed(delayedNextTask, 1000);
            }
        }catch(JSONException e){
            e.printStackTrace();
            showAgain("请求数据异常，请重试！");
        }
    }

    /**
     * 获取之前的版本
     */

    private void getPastVersion() {
        PackageManager pkManager = getPackageManager();
        try {
            PackageInfo packageInfo = pkManager.getPackageInfo("com.quarotro.oa", 0);
            odlVerName = packageInfo.versionName;
            Utility.addSharedPreferences(this,"odlVerName",odlVerName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }



    /**
     * 获取当前应用程序的版本号
     */
    public void getAppVersionName(Context context) {
        // Uses the running package's own name; on failure odlVerName keeps its previous value,
        // which is null on the first run.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            odlVerName = pi.versionName;
            Log.e("odlVerName","odlVerName"+odlVerName);
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
    }

    /**
     * @description 显示版本更新对话框
     */

    private void showVersionUpdate(String message,String downloadurl) {
        // Not cancelable, so the user must pick a button. Update sits in the negative slot and
        // cancel in the positive one, so any change to the buttons must follow the labels, not the
        // slots.
        new MyAlertDialog(context).builder()
                .setCancelable(false)
                .setTitle("提示")
                .setMsg(message)
                .setNegativeButton("更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Asks for read and write storage with codes 7 and 8; the results come
                        // back through onRequestPermissionsResult to the annotated handlers below.
                        Permissions4M.get(Loding_Activity.this)
                                .requestPermissions(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .requestCodes(7, 8)
                                .requestPageType(1)
                                .requestForce(true)
                                .request();
                    }
                })
                .setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isForcedUpdate) {
                            // A forced update cannot be skipped: cancelling ends the whole
                            // process, not just this activity.
                            System.exit(0);
                        } else {
                            new Handler().postDelayed(delayedNextTask, 1000);
                        }
                    }
                })
                .show();
    }

    private void initdata() {
        getUpdateData();
    }



    //延迟跳转
    Runnable delayedNextTask = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 2;
            myHandler.sendMessage(msg);
        }
    };

    private void toNextActivity() {
        // GUIDE_INDEX "2" sends the user to login; null or any other value shows the guide.
        String GUIDE_INDEX = Utility.getSharedPreferences(this,"GUIDE_INDEX");
        Intent intent = new Intent();
        if (GUIDE_INDEX != null && GUIDE_INDEX.equals("2")) {
            intent.setClass(this, NewLoginActivity.class);
            // 未登录时不带别名，登录后 MainActivity 设置本人的别名
            JPushInterface.deleteAlias(context,1);
        } else {
            intent.setClass(this, GuideActivity.class);
        }
        startActivity(intent);
        // finish removes the splash from the back stack, so pressing back on the next screen does
        // not return here.
        finish();
    }

    private void getUpdateData(){

        // Builds a JSON body of terminalType, appName and version with Gson, DES3-encodes it and
        // posts it to UPDATE_APP. The retry button calls this again, so each retry sends a fresh
        // request.
        HttpRequest httpRequest = new HttpRequest(context,false);

        Map<String,String> postDataMap = new HashMap<String, String>();

        postDataMap.put("terminalType", Constants.TERMINAL_TYPE);

        postDataMap.put("appName", "7");
        postDataMap.put("version", getVersionName());

        Gson gson = new Gson();

        String postDta = gson.toJson(postDataMap);

        String encryptedPostData = DES3.Encode(postDta);

        httpRequest.postRequest2(Constants.UPDATE_APP, encryptedPostData, true, new HttpClientHandler() {
            @Override
            public void onResponse(String response) {
                Log.e("111111",response);
                Message msg=new Message();
                msg.what=1;
                msg.obj=response;
                myHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取当前版本号
     * @return
     */
    private String getVersionName() {
        // Reads the versionName of package com.quarotro.oa and records it under odlVerName in
        // shared preferences. It falls back to "10.0.1" if the lookup throws.
        String resultVersion;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.quarotro.oa", 0);
            resultVersion = packageInfo.versionName;
            Utility.addSharedPreferences(this,"odlVerName",resultVersion);
        } catch (Exception e) {
            e.printStackTrace();
            resultVersion = "10.0.1";
        }
        return resultVersion;
    }


    /**
     * Error dialog with no way to dismiss it: retry repeats getUpdateData, and exit ends the
     * process.
     */
    private void showAgain(String msg) {
        new MyAlertDialog(context).builder()
                .setCancelable(false)
                .setTitle("提示")
                .setMsg(msg)
                .setNegativeButton("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getUpdateData();
                    }
                })
                .setPositiveButton("退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.exit(0);
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result to Permissions4M first, so the granted, denied and rationale handlers
        // below are driven by it.
        Permissions4M.onRequestPermissionsResult(this, requestCode, grantResults);//传递参数
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionsGranted({7, 8})
    public void getPermissionsGranted(int requestCode) {
        switch (requestCode) {
            case 8: // 7 (read) and 8 (write) are each granted: act once, on the last
                // A null or blank URL stops here with a toast. Otherwise the dialog and receiver
                // are set up before the service starts, so no early progress broadcast arrives
                // with nothing listening.
                if (platDownloadUrl != null && platDownloadUrl.trim().toString().length() > 0) {
                    Intent updateIntent = new Intent(this, UpdateService.class);
                    updateIntent.putExtra("apkUrl", platDownloadUrl);//下载路径
                    showProgressDialog();
                    registUpdateProgressBroad();//注册下载进度广播
                    startService(updateIntent);
                } else {
                    ToastUtil.showMessage(context, "获取下载路径失败,请检查后重试", 1500);
                }
                break;
        }
    }

    @PermissionsDenied({7, 8})
    public void permDenied(int requestCode) {
        if (requestCode != 8) { // 7 (read) and 8 (write) are each refused: act once, on the last
            return;
        }
        ToastUtil.showMessage(context, "在手机设置中开启存储权限才能更新哦...", 1);
        // When forced, the activity finishes without going to the next screen; otherwise it
        // continues after one second.
        if (isForcedUpdate) {
            finish();
        } else {
            new Handler().postDelayed(delayedNextTask, 1000);
        }
    }


    @PermissionsRationale({7, 8})
    public void permRationale(int requestCode) {
        // Called for each of codes 7 and 8, so this toast can appear twice.
        ToastUtil.showMessage(context, "请到设置中心开启权限", Toast.LENGTH_SHORT);
    }

    AlertDialog progressDialog = null;
    private NumberProgressBar progressBar = null;


    /**
     * 显示更新进度
     */
    private void showProgressDialog() {
        // Built once and reused; a later download only shows it again.
        if (progressDialog == null) {
            View progressLayout = LayoutInflater.from(this).inflate(R.layout.layout_progress_dialog, null);
            progressDialog = new AlertDialog.Builder(this).setView(progressLayout).create();
            progressDialog.setCanceledOnTouchOutside(false);
            progressBar = (NumberProgressBar) progressLayout.findViewById(R.id.progress_bar);
            tvUpdateComplete = (TextView) progressLayout.findViewById(R.id.tv_progress_title);
        }
        progressDialog.show();
    }

    public void registUpdateProgressBroad() {
        updateProgressReciever = new UpdateProgressReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction("updateProgress");
        // Registered on the activity context and paired with the unregister in onDestroy.
        context.registerReceiver(updateProgressReciever, filter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            context.unregisterReceiver(updateProgressReciever);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理下载进度的广播
     */
    public class UpdateProgressReciever extends BroadcastReceiver {
        public UpdateProgressReciever() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a progress extra are ignored. The value is an int percent and
            // drives the bar directly.
            if (intent != null && intent.hasExtra("progress")) {
                int currentProgress = intent.getIntExtra("progress", 0);
                if (progressBar != null) {
                    progressBar.setProgress(currentProgress);
                }
                // Only exactly 100 switches the title to the success text; for example, 99 only
                // moves the bar.
                if (currentProgress == 100 && tvUpdateComplete != null) {
                    tvUpdateComplete.setText("下载成功");
                }
            }
        }
    }
}
