/*
 * Login screen that restores the saved user code and, when the stored "remeber_pw" flag is "true",
 * the saved password, then logs in by itself. toLogin2 posts the credentials on a worker thread
 * and passes the reply to myHandler as message 2. toNextLogin stores the sid and requests user
 * info, which comes back as message 3, so saveSIDdata opens WelcomeActivity with the days since
 * the hire date. A resource path turns version bounds (message 1) into a queue of zips.
 * BroadReceiver downloads them one at a time, then they are unzipped and login runs.
 */
package com.quarotro.oa.UI;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.service.DownloadService;

import com.blankj.utilcode.utils.ZipUtils;
import com.github.lzyzsd.jsbridge.util.BridgeUtil;
import com.google.gson.Gson;
import com.quarotro.oa.R;
import com.quarotro.oa.common.DES3;
import com.quarotro.oa.common.MyAppLication;
import com.quarotro.oa.common.Utility;
import com.quarotro.oa.dialog.MyAlertDialog;
import com.quarotro.oa.utils.CommonFunction;
import com.quarotro.oa.utils.Constants;
import com.quarotro.oa.utils.HttpClient;
import com.quarotro.oa.utils.HttpClientHandler;
import com.quarotro.oa.utils.HttpRequest;
import com.quarotro.oa.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginActivity extends AppCompatActivity {

    @BindView(R.id.edit_userID)
    EditText editUserID;
    @BindView(R.id.edit_password)
    EditText editPassword;
    @BindView(R.id.button_login)
    TextView buttonLogin;
    @BindView(R.id.rememberUser)
    CheckBox rememberUser;
    @BindView(R.id.login_iPone_tv)
    TextView loginIPoneTv;
    @BindView(R.id.layout_button_login)
    LinearLayout layoutButtonLogin;

    private Context context;
    private BroadReceiver broadReceiver;
    private Dialog downloadDialog;
    /**
     * Values read from shared preferences in initView; the login methods shadow them with locals
     * read from the text fields.
     */
    private String name, pw;
    /**
     * Filled by getData from the version reply and later written back to preferences once every
     * zip has been downloaded.
     */
    private String platDownloadUrl = "";
    private int platMinVer = 0;
    private int platNewVer = 0;
    private String platUpdates = "";
    /**
     * Version numbers not yet requested; each download start takes and removes the head, so an
     * empty list means the last zip is in flight or done.
     */
    private ArrayList<Integer> downloadList;
    private TextView dilogMsg;
    /**
     * Zip names for the whole range; its size is the total shown as "current/total" and its order
     * is the order unZipData extracts them.
     */
    private ArrayList<String> arrayList;
    /**
     * Set to "11" by a button tap and reset to "00" after the empty-field warning, so editor
     * actions alone do not warn when no password is remembered.
     */
    private String clickLogin = "00";
    private boolean isLoadToLogin = false;
    private String res_userinfo = null;
    private String sp_remeber_pw;
    private String appSessionTimeOut;
    /**
     * Sid from the login reply, kept in a field so handler case 3 can pass it to saveSIDdata after
     * the user-info request returns.
     */
    private String responseObject;
    private static String path = Environment.getExternalStorageDirectory().getPath() + "/Allianture/";
    public Dialog progressDialog;
    private TextView textMessage;
    /**
     * One-based index of the zip being downloaded; the receiver increments it per started file,
     * and the retry button resets it to 1.
     */
    private int unloadNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        ButterKnife.bind(this);
        context = this;
        // A session-timeout launch calls Return_to_location and initView only, so the
        // editor-action listeners in initdata are not attached on that path.
        appSessionTimeOut = getIntent().getStringExtra("APPSessionTimeOut");
        if (appSessionTimeOut != null && appSessionTimeOut.equals("APPSessionTimeOut")) {
            MyAppLication.getInstance().Return_to_location("NewLoginActivity");
            initView();
        } else {
            initView();
            initdata();
        }
    }

    private void initView() {
        MyAppLication.getInstance().addActivity(this, "NewLoginActivity");
        // Writes the guide index "2" each time the screen is built.
        Utility.addSharedPreferences(context, "GUIDE_INDEX", "2");
        name = Utility.getSharedPreferences(context, "userCode");
        if (name != null) {
            editUserID.setText(name);
        }
        sp_remeber_pw = Utility.getSharedPreferences(context, "remeber_pw");
        // With a remembered password the login area is made unclickable until toNextLogin
        // re-enables it, and login starts without user input.
        if (sp_remeber_pw != null && sp_remeber_pw.equals("true")) {
            layoutButtonLogin.setClickable(false);
            pw = Utility.getSharedPreferences(context, "password");
            if (pw != null) {
                editPassword.setText(pw);
            }
            rememberUser.setChecked(true);
            //调用登录方法
            toLogin2();
        }

    }

    private void initdata() {
        //软键盘回车事件
        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME send or done, or a hardware Enter key-down, starts login; returning true
                // consumes every editor action, including other action ids.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {

                    //处理事件
                    Log.e("111111", "editPassword: ");
                    toLogin2();

                }
                return true;
            }
        });
        editUserID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {

                    //处理事件
                    Log.e("111111", "editUserID: ");
                    toLogin2();
                }
                return true;
            }
        });
    }

    /**
     * Created during activity construction on the main thread, so its messages run there: 1
     * carries the resource reply, 2 the login reply, 3 the user-info reply.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String response = (String) msg.obj;
                    getData(response);
                    break;
                case 2:
                    CommonFunction.closeProgressDiallog();
                    String res = (String) msg.obj;
                    toNextLogin(res);
                    break;
                case 3:
                    res_userinfo = (String) msg.obj;
                    // Only a non-null user-info body moves on to saving and navigation.
                    if (res_userinfo != null) {
                        saveSIDdata(responseObject, res_userinfo);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void toNextLogin(String res) {
        try {
            // Re-enables the login area that initView disabled for auto-login, whatever the reply
            // contains.
            layoutButtonLogin.setClickable(true);
            Log.e("toNextLogin", res);
            JSONObject jo = new JSONObject(res);
            // A missing key throws JSONException, which is only printed, so such a reply shows no
            // toast.
            String ResultCode = jo.getString("ResultCode");
            responseObject = jo.getString("ResponseObject");
            // Result code "1" means success: the sid is stored, the login fields are saved, and
            // user info is requested with that sid.
            if (ResultCode.equals("1") && responseObject != null) {
                Utility.addSharedPreferences(context, "sid", responseObject);
                saveLoginData();
                getUserInfo(responseObject);
            } else {
                Toast.makeText(context, jo.getString("ErrorMessage"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取登录用户信息
     */
    private void getUserInfo(String responseObject) {
        // The sid goes in the query string with an empty body; the reply is forwarded as message 3
        // so saveSIDdata runs on the main thread.
        new HttpRequest(context, "").postRequest(Constants.USER_INFO + "?sid=" + responseObject, "", false, new HttpClientHandler() {
            @Override
            public void onResponse(String response) {
                Log.e("55555", response);
                Message msg = new Message();
                msg.what = 3;
                msg.obj = response;
                myHandler.sendMessage(msg);
            }
        });
    }

    private void saveSIDdata(String responseObject, String res_userinfo) {
        // The raw user-info JSON is stored before parsing, so it is kept even when the flag below
        // cannot be read.
        Utility.addSharedPreferences(context, "res_userinfo", res_userinfo);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(res_userinfo);
            JSONObject jo = jsonObject.getJSONObject("BaseUser");
            // If BaseUser or IsignatureFlag is missing, the flag is not stored, but navigation
            // below still happens.
            String IsignatureFlag = jo.getString("IsignatureFlag");
            Utility.addSharedPreferences(context, "IsignatureFlag", IsignatureFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Finishing after starting WelcomeActivity removes the login screen from the back stack.
        Intent intent = new Intent(NewLoginActivity.this, WelcomeActivity.class);
        int day = getDate(res_userinfo);
        intent.putExtra("day", day);
        startActivity(intent);
        finish();
    }

    /**
     * Returns whole days from HireDate to now, or 0 when the field is missing, empty, or cannot be
     * parsed.
     */
    private int getDate(String res_userinfo) {
        int day = 0;
        try {
            String baseEmp = new JSONObject(res_userinfo).getJSONObject("BaseEmp").getString("HireDate");

            if (baseEmp != null && !baseEmp.isEmpty()) {
                // Keeps the part before the first space and strips dashes, so a "yyyy-MM-dd
                // HH:mm:ss" value becomes "yyyyMMdd" for the formatter.
                String[] split = baseEmp.split(" ");
                String date = split[0];
                String date2 = date.replaceAll("-", "");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                Date dateNow = new Date(System.currentTimeMillis());
                Date datePre = null;
                try {
                    datePre = formatter.parse(date2);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return day;
                }
                GregorianCalendar gre1 = new GregorianCalendar();
                GregorianCalendar gre2 = new GregorianCalendar();
                gre1.setTime(dateNow);
                gre2.setTime(datePre);
                // 24*60*60*1000 is 86,400,000 ms; integer division truncates, so a gap of
                // 172,800,000 ms gives 2 and one of 1.9 days gives 1.
                day = (int) ((gre1.getTimeInMillis() - gre2.getTimeInMillis()) / (24 * 60 * 60 * 1000));
                Log.e("2222222date2", dateNow + "------" + datePre + "----" + day);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * The user code is always saved; the password is saved only when the checkbox is ticked,
     * otherwise blanked with the flag set to "false" for initView to read.
     */
    private void saveLoginData() {
        boolean isChecked = rememberUser.isChecked();
        String name = editUserID.getText().toString().trim();
        String pw = editPassword.getText().toString().trim();
        Log.e("44444", name + isChecked);
        Utility.addSharedPreferences(context, "userCode", name);
        if (isChecked) {
            Utility.addSharedPreferences(context, "password", pw);
            Utility.addSharedPreferences(context, "remeber_pw", "true");
        } else {
            Utility.addSharedPreferences(context, "password", "");
            Utility.addSharedPreferences(context, "remeber_pw", "false");
        }
    }

    private void getData(String response) {
        // Both lists are rebuilt on every reply, so a retry does not append to an earlier range.
        downloadList = new ArrayList<Integer>();
        arrayList = new ArrayList<String>();
        JSONObject jo;
        try {
            jo = new JSONObject(response);
            String ResultCode = jo.getString("ResultCode");
            if (ResultCode.equals("1")) {
                platDownloadUrl = jo.getString("PlatDownloadUrl");
                platMinVer = getIntData(jo.getString("PlatMinVer"));
                platNewVer = getIntData(jo.getString("PlatNewVer"));
                platUpdates = jo.getString("PlatUpdates");
                // The range is inclusive: minimum 3 and newest 5 give versions 3, 4, 5 and names
                // "3.zip", "4.zip", "5.zip".
                for (int i = platMinVer; i < platNewVer + 1; i++) {
                    downloadList.add(i);
                    arrayList.add(i + ".zip");
                }
                //检查资源
                downLoadRes(platMinVer, platNewVer);

            } else {
                // Any result code other than "1", or a JSON error, opens the retry/exit dialog.
                showAgain("资源更新异常！");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showAgain("资源更新异常！");
        }
    }

    /**
     * Removes the dots and parses the joined digits, so "1.2.3" becomes 123 and "10.0" becomes
     * 100; null gives 0, and non-digit text throws NumberFormatException to the caller.
     */
    private int getIntData(String str) {
        int res;
        if (str == null) {
            res = 0;
        } else {
            String info = "";
            String[] strArray = null;
            strArray = str.split("\\.");//拆分字符为"." ,然后把结果交给数组strArray
            for (int i = 0; i < strArray.length; i++) //拼接各段
            {
                info += strArray[i];
            }
            res = Integer.parseInt(info);
        }
        return res;
    }

    /**
     * Decides between downloading and going straight to login, by comparing the received bounds
     * with those stored after the last full download.
     */
    private void downLoadRes(int platMinVer, int platNewVer) {
        String resoure_completed = Utility.getSharedPreferences(context, "resoure_completed");
        String sp_platMinVer = Utility.getSharedPreferences(context, "platMinVer");
        String sp_platNewVer = Utility.getSharedPreferences(context, "platNewVer");
        Log.e("2222222", resoure_completed + "login------" + sp_platMinVer + platMinVer + sp_platNewVer + platNewVer);
        // Both bounds must match the stored strings; a change in either one downloads the whole
        // range again.
        if ((platMinVer + "").equals(sp_platMinVer) && (platNewVer + "").equals(sp_platNewVer)) {
            // Matching bounds still download when the completed flag was never set or is "false".
            if (resoure_completed == null || resoure_completed.equals("false")) {
                Log.e("2222222", "login------" + sp_platMinVer + platMinVer + sp_platNewVer + platNewVer);
                downLoadIt();
            } else {
                Log.e("2222222", "login------");
                // Resources are current, so login only starts here when a password is remembered.
                if (sp_remeber_pw != null && sp_remeber_pw.equals("true")) {
                    toLogin2();
                }
            }
        } else {
            downLoadIt();
            Log.e("2222222", platMinVer + "downLoadIt------");
        }
    }

    /**
     * Starts the first zip, drops it from the queue so the receiver continues with the next one,
     * then shows the progress dialog at "1/total".
     */
    public void downLoadIt() {
        Intent updateIntent = new Intent(context, DownloadService.class);
        // The download URL is Constants.DOWNLOADRES followed by the version number and ".zip"; the
        // file name uses the same number.
        updateIntent.putExtra("apkUrl", Constants.DOWNLOADRES + downloadList.get(0) + ".zip");
        updateIntent.putExtra("apkName", downloadList.get(0) + ".zip");
        context.startService(updateIntent);
        downloadList.remove(0);
        // Must come before the setText calls, because creatDialog assigns textMessage and
        // dilogMsg.
        creatDialog();
        if (platUpdates != null && !platUpdates.isEmpty()) {
            textMessage.setText(unloadNum + "/" + arrayList.size());
        } else {
            textMessage.setText(unloadNum + "/" + arrayList.size());
        }
        if (platUpdates != null) {
            // The dialog body shows the update notes from the version reply.
            dilogMsg.setText(platUpdates);
        }
    }

    private void creatDialog() {
        // A new dialog is built on each call; dimAmount 0 leaves the screen behind it undimmed.
        downloadDialog = new Dialog(context, R.style.Custom_Progress);
        downloadDialog.setContentView(R.layout.progress_custom3);
        textMessage = (TextView) downloadDialog.findViewById(R.id.message);
        dilogMsg = (TextView) downloadDialog.findViewById(R.id.msg);
        downloadDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = downloadDialog.getWindow().getAttributes();
        lp.dimAmount = 0f;
        downloadDialog.getWindow().setAttributes(lp);
        downloadDialog.show();
    }

    @OnClick({R.id.button_login})
    public void onViewClicked() {
        // Marks the attempt as button-started so empty fields produce a warning in toLogin2.
        clickLogin = "11";
        toLogin2();
    }

    private void toLogin2() {
        final String name = editUserID.getText().toString().trim();
        final String pw = editPassword.getText().toString().trim();
        if (name != null && pw != null && !name.isEmpty() && !pw.isEmpty()) {
            // The progress dialog is shown before the thread starts and closed by handler case 2
            // or by the null-response branch.
            CommonFunction.createProgressDialog(context);
            // The HTTP call runs off the main thread, where Android does not allow network access;
            // its result is passed back through runOnUiThread or myHandler.
            new Thread() {
                public void run() {
                    try {
                        String response = HttpClient.requestByHttpPost(Constants.USER_LOGING, name, pw);
                        Log.e("response", "" + response);
                        // A null response means the request failed; the dialog is closed and a
                        // toast is shown on the main thread.
                        if (response == null) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    CommonFunction.closeProgressDiallog();
                                    Toast.makeText(context, "网络请求失败！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = response;
                            myHandler.sendMessage(msg);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    super.run();
                }
            }.start();
        } else {
            // With a remembered password, empty fields always warn; otherwise they warn only after
            // a button tap, and that tap marker is then cleared.
            if (sp_remeber_pw != null && sp_remeber_pw.equals("true")) {
                ToastUtil.showMessage(context, "用户名或者密码不能为空！", 1000);
            } else {
                if (clickLogin.equals("11") && (Utility.isEmpty(pw) || Utility.isEmpty(name))) {
                    ToastUtil.showMessage(context, "用户名或者密码不能为空！", 1000);
                    clickLogin = "00";
                }
            }
        }
    }

    private void toLogin() {
        String name = editUserID.getText().toString().trim();
        String pw = editPassword.getText().toString().trim();
        if (name != null && pw != null && !name.isEmpty() && !pw.isEmpty()) {
            // Sends the login request, then broadcasts action "222" with extra "111".
            loginData(name, pw);

            //发送广播，相当于在这里传送数据
            Intent mIntent = new Intent("222");
            mIntent.putExtra("111", "发送广播，相当于在这里传送数据");
            //发送广播
            sendBroadcast(mIntent);

        } else {
            Toast.makeText(context, "用户名或者密码不能为空！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the credentials to the login URL as the map's toString form, for example
     * "{userCode=..., password=...}", and forwards the reply as message 2.
     */
    private void loginData(String name, String pw) {
        HttpRequest httpRequest = new HttpRequest(context, false);
        Map<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("userCode", name);
        postDataMap.put("password", pw);
        Log.e("22222", name);

        Gson gson = new Gson();
        String postDta = gson.toJson(postDataMap);
        String postDta_encode = DES3.Encode(postDta);
        httpRequest.postRequest2(Constants.USER_LOGING, postDataMap.toString(), true, new HttpClientHandler() {
            @Override
            public void onResponse(String s) {
                Log.e("USER_LOGING", s);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = s;
                myHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Asks the update endpoint for resource versions, sending a DES3-encoded JSON of terminal
     * type, app name "7" and app version; the reply becomes message 1 for getData.
     */
    private void updateResData() {
        HttpRequest httpRequest = new HttpRequest(context, false);
        Map<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("terminalType", Constants.TERMINAL_TYPE);
        postDataMap.put("appName", "7");
        postDataMap.put("version", getVersionName());
        Gson gson = new Gson();
        String postDta = gson.toJson(postDataMap);
        String postDta_encode = DES3.Encode(postDta);
        httpRequest.postRequest2(Constants.UPDATE_APP, postDta_encode, true, new HttpClientHandler() {
            @Override
            public void onResponse(String s) {
                Log.e("22222", s);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = s;
                myHandler.sendMessage(msg);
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
        // Closes both kinds of progress dialog so neither stays up while the activity is not in
        // front.
        CommonFunction.closeProgressDiallog();
        dismissProgress();
    }

    @Override
    public void onDestroy() {
        // Unregisters only when a receiver object was assigned.
        if (broadReceiver != null) {
            context.unregisterReceiver(broadReceiver);
        }
        super.onDestroy();
    }

    /**
     * Extracts every zip in arrayList from "/app/download/" into "/app/download/try" on external
     * storage, then starts login and hides the progress bar.
     */
    private void unZipData() {
        File output = new File(Environment.getExternalStorageDirectory(), "/app/download/" + "try");

        for (int i = 0; i < arrayList.size(); i++) {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/app/download/", arrayList.get(i));
            boolean unZipFile = false;
            try {
                unZipFile = ZipUtils.unzipFile(file, output);
            } catch (IOException e) {
                e.printStackTrace();
                showAgain("资源更新异常！");
            }
            Log.e("unZipData", arrayList.get(i) + "---------unZipData--------" + unZipFile);
        }
        toLogin2();
        dismissProgress();
    }

    /**
     * A non-cancelable dialog: retry asks for the versions again and resets the counter to 1,
     * while exit ends the process with System.exit(0).
     */
    private void showAgain(String msg) {
        new MyAlertDialog(context).builder().setCancelable(false).setTitle("提示").setMsg(msg).setNegativeButton("重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateResData();
                unloadNum = 1;

            }
        }).setPositiveButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
            }
        }).show();
    }

    public void showProgressBar() {
        // A dialog is created only when none is held; the key listener returns false, so keys keep
        // their default handling.
        if (progressDialog == null) {
            BridgeUtil bridgeUtil = new BridgeUtil();
            progressDialog = bridgeUtil.showProgressBar(context, "努力加载中");
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    return false;
                }
            });
        }
    }

    public void dismissProgress() {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog.cancel();
            // Clearing the field lets the next showProgressBar build a new dialog.
            progressDialog = null;
        }
    }

    private String getVersionName() {
        String versionName = null;
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            // Reads versionName for package "com.quarotro.oa" and saves it as "odlVerName"; any
            // exception falls back to the fixed string below.
            PackageInfo pi = pm.getPackageInfo("com.quarotro.oa", 0);
            versionName = pi.versionName;
            Utility.addSharedPreferences(this, "odlVerName", versionName);
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "10.0.1";
        }
        return versionName;
    }

    /**
     * Drives the download queue from "DownloadService" broadcasts: extra data "1" means the last
     * zip succeeded. With three zips, downLoadIt shows 1/3, the first success starts the second at
     * 2/3, the second starts the third at 3/3, and the third success finds the queue empty.
     */
    public class BroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getStringExtra("data");
            Log.e("BroadReceiver", "BroadReceiver--------" + str);
            if (intent.getAction().equals("DownloadService")) {
                if (str != null && str.equals("1")) {

                    if (downloadList.size() > 0) {
                        Intent updateIntent = new Intent(context, DownloadService.class);
                        updateIntent.putExtra("apkUrl", Constants.DOWNLOADRES + downloadList.get(0) + ".zip");
                        updateIntent.putExtra("apkName", downloadList.get(0) + ".zip");
                        Log.e("BroadReceiver", "BroadReceiver--------" + downloadList.get(0) + ".zip");
                        context.startService(updateIntent);
                        downloadList.remove(0);
                        // Incremented only when another file actually starts, so the count never
                        // exceeds the total.
                        unloadNum = unloadNum + 1;
                        if (platUpdates != null && !platUpdates.isEmpty()) {

                            textMessage.setText(unloadNum + "/" + arrayList.size());
                        } else {
                            textMessage.setText(unloadNum + "/" + arrayList.size());
                        }
                        if(platUpdates != null){
                            dilogMsg.setText(platUpdates);
                        }

                    } else {
                        downloadDialog.dismiss();
                        // Unzipping runs first, and only then are the bounds and the completed
                        // flag stored, so downLoadRes can skip the download next time.
                        unZipData();
                        Utility.addSharedPreferences(context, "platMinVer", "" + platMinVer);
                        Utility.addSharedPreferences(context, "platNewVer", "" + platNewVer);
                        Utility.addSharedPreferences(NewLoginActivity.this.getApplicationContext(), "resoure_completed", "true");
                    }
                } else {
                    // Any data value other than "1" closes the download dialog and offers retry or
                    // exit.
                    downloadDialog.dismiss();
                    showAgain("资源更新异常！");
                }
            }

        }
    }

    /*
     * 当activity已经存在于内存时，重启activity会调用onNewIntent()方法，而不是调用其onCreat()方法！
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent; onCreate does not run
        // again, so its timeout check is not repeated.
        setIntent(intent);
    }

}
