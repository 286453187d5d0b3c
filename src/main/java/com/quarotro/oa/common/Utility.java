/*
 * Groups static helpers: version comparison, screen and network checks, the private preferences
 * file "info", debug logging, status-bar colouring, and date and hex-code handling. Login state
 * comes from preferences: getLoginInfo parses the JSON under "loginData", isUserLogin grades it,
 * and showLogin turns the grade into a yes/no. setURL, the one instance method, appends the stored
 * session id and user code to a URL.
 */
package com.quarotro.oa.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarotro.oa.beans.LoginResult;
import com.quarotro.oa.beans.LoginResultObject;
import com.quarotro.oa.interfac.IAlert;
import com.quarotro.oa.utils.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类
 */
public class Utility {

    /**
     * Compares two versions by their dot-separated parts as numbers: 3.10.0 is newer than 3.9.2.
     */
    public static int compareVersions(String version, String other) {
        // Both versions are split on literal dots; every part must be a plain integer or parseInt
        // throws NumberFormatException.
        String[] parts = version.split("\\."), otherParts = other.split("\\.");
        int result = 0;
        // The loop stops at the first differing part, and a shorter version is padded with zeros,
        // so "1.2" equals "1.2.0". For 3.10.0 against 3.9.2, step 0 compares 3 with 3, then step 1
        // compares 10 with 9 and ends positive.
        for (int i = 0; result == 0 && i < Math.max(parts.length, otherParts.length); i++) {
            result = Integer.compare(i < parts.length ? Integer.parseInt(parts[i]) : 0,
                    i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0);
        }
        // Negative when version is older than other, zero when equal, positive when newer.
        return result;
    }

    public static Point getScreenPoint(Activity activity) {

        // 取得窗口属性
        WindowManager windowManager = activity.getWindowManager();
        // 窗口的宽度
        Display display = windowManager.getDefaultDisplay();
        // Size in pixels of the default display as the window manager reports it.
        Point point = new Point(display.getWidth(), display.getHeight());

        return point;
    }

    public static boolean isNetworkAvailable(Context mActivity) {

        boolean isExit = false;
        ConnectivityManager cm = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                // True as soon as any listed network is connected; a missing service, a null list
                // or no connected entry all give false.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return isExit;
    }

    public static void showAlert(Activity myActivity, String showString, IAlert listener) {
    }

    /**
     * 将数组中的值添加到默认的sharedPreferences
     *
     * @param keys   key值
     * @param value 要保持的值
     */
    public static void addSharedPreferences(Context context, String[] keys, String[] value) {
        // Every preference helper here uses the private file "info" (mode 0), so all keys share
        // one namespace.
        SharedPreferences info = context.getSharedPreferences("info", 0);
        // When the arrays differ in length nothing is written; otherwise key i is paired with
        // value i.
        if (keys.length == value.length) {
            for (int i = 0; i < value.length; i++) {
                // Each pair gets its own editor and its own synchronous commit.
                info.edit().putString(keys[i], value[i]).commit();
            }
        }
    }
    /**
     * 将键值添加到默认的sharedPreferences
     *
     * @param key   key值
     * @param value 要保持的值
     */
    public static void addSharedPreferences(Context context, String key, String value) {
        SharedPreferences info = context.getSharedPreferences("info", 0);
            info.edit().putString(key,value).commit();
    }
    /**
     * 键值添加到默认的sharedPreferences
     *
     * @param key   key值
     * @param value 要保持的值
     */
    public static void addSharedPreferences(Context context, String key, boolean value) {
        SharedPreferences info = context.getSharedPreferences("info", 0);
            info.edit().putBoolean(key,value).commit();
    }
    /**
     * @param keys 要键值列表
     * @return
     */
    public static String[] getSharedPreferences(Context context, String[] keys) {
        String[] value = new String[keys.length];
        SharedPreferences info = context.getSharedPreferences("info", 0);
        for (int i = 0; i < keys.length; i++) {
            // Missing keys come back as empty strings, and the result lines up index by index with
            // keys.
            value[i] = info.getString(keys[i], "");
        }
        return value;
    }
    /**
     * 取得对应的键值
     * @param key 键值
     * @return
     */
    public static String getSharedPreferences(Context context, String key) {
        SharedPreferences info = context.getSharedPreferences("info", 0);
        return info.getString(key, "");

    }
    /**
     * 取得对应的键值
     * @param key 键值
     * @return
     */
    public static boolean getSharedPreferences(Context context, String key, boolean value) {
        SharedPreferences info = context.getSharedPreferences("info", 0);
        // The caller's value is the default returned when the key is absent.
        return info.getBoolean(key, value);

    }

    /**
     * 显示用户数据
     *
     * @param info 要显示的数据
     */
    public static void show(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    public static boolean isPro() {
        // The two literals never match, so this always returns false and the logging methods below
        // always log.
        return (!"UAT".equals("PRO")) ? false : true;
    }

    /**
     * 输出调试信息
     */
    public static  void outPutLog(String tag, String msg) {
        if (!isPro()) {
            Log.v(tag, msg);
        }
    }

    /**
     * 输出调试信息
     */
    public static void outPutLog( String msg) {
        if (!isPro()) {
            Log.v("app日志输出：    ", msg);
        }
    }

    /**
     * 设置标题栏颜色
     */
    @SuppressLint("NewApi")
	public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        try {
            //5.0修改状态栏
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = activity.getWindow();
                // The status bar colour only shows when the window draws the system bar
                // backgrounds, so the flag is set first; below API 21 nothing changes.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(colorResId));

            }
        } catch (Exception e) {
            // Any failure, such as an unknown colour resource, is only printed, and the window
            // keeps its colour.
            e.printStackTrace();
        }
    }

    /**
     * for dialog 设置标题栏颜色
     */
    @SuppressLint("NewApi")
	public static void setWindowStatusBarColor(Dialog dialog, int colorResId) {
        try {
            //5.0修改状态栏
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = dialog.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(dialog.getContext().getResources().getColor(colorResId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static String getSDPath(){

        // 获取SD卡根目录
        String sdkpath;
        // A non-empty configured path wins; otherwise the external storage root is used if
        // mounted, and an empty string if not.
        if(Constants.SDKPATH != null&& !Constants.SDKPATH.equals("")){
            sdkpath = Constants.SDKPATH;
        }else{
            File sdDir = null;
            boolean sdCardExist = Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
            if (sdCardExist) {
                sdDir = Environment.getExternalStorageDirectory();//获取根目录
            }
            sdkpath = sdDir != null ? sdDir.toString() : "";
        }
        return sdkpath;
    }

    public static void activityPrompt(Context context,  String promptStr){
        if (promptStr != null && promptStr.equals("")) {

        }
    }

    /**
     * 取得当前系统时间
     * @return 格式如(2013-02-20 09:25:49)
     */
    @SuppressLint("SimpleDateFormat")
	public static String getCurrentTime(){
        // A new formatter is built on each call, and the time uses the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }
    /**
     * 时间比较
     * @param DATE1  被比较的时间
     * @param DATE2  比较的时间
     * @return DATE1晚于DATE2时返回1，否则返回0
     */
    @SuppressLint("SimpleDateFormat")
	public static int compare_date(String DATE1, String DATE2) {
        int res=0;
        // Both inputs must match this pattern; a string that fails to parse makes the method
        // return 0, the same as for equal or earlier times.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            // For example "2013-02-20 09:25:49" against "2013-02-20 09:25:48" gives 1, while the
            // reverse order gives 0.
            if (dt1.getTime() > dt2.getTime()) {
                res=1;
            } else if (dt1.getTime() < dt2.getTime()) {
            }
        } catch (Exception exception) {
        }
        return res;
    }
    /**
     * 取得保存的登录信息
     * @return
     */
    public static LoginResult getLoginInfo(Activity mActivity){
        Gson gson = new Gson();
        String userInfo= getSharedPreferences(mActivity, "loginData");
        LoginResult object = null;
        // An empty or absent "loginData" entry yields null instead of a parse.
        if (userInfo!=null &&  !userInfo.equals("") ) {
            object=	gson.fromJson (userInfo, LoginResult.class);
        }
        return object;
    }

    /**
     * unicode码转汉字
     * @param unicode
     * @return string
     */
    public static String getStrFromUniCode(String unicode){
        String s="";

        //每4位16进制数转为一个字符
        for(int x=0;x<unicode.length();x+=4){
            String tempStr=null;
            String strHex="";
            // Each group of four characters is read as one hex number and becomes one UTF-16 char,
            // so "00410042" gives "AB". The input length must be a multiple of four, or charAt
            // runs past the end.
            for (int j = x; j<x+4; j++) {
                tempStr=String.valueOf(unicode.charAt(j));
                strHex=strHex+tempStr;
            }
            int in=Integer.valueOf(strHex,16);
            s=s+(char)in;
        }
        return s;
    }
    /**
     * 判断用户是否是登陆状态
     * @return 0用户没有登陆 ,1普通用户,2认证用户
     *
     */
    public static int isUserLogin(Activity mActivity){
            int userLoginType = 0;
        LoginResult loginResult = getLoginInfo(mActivity);
        if (loginResult!=null) {
            LoginResultObject loginResultObject = loginResult.getRequestObject();
            String loginName = loginResultObject.getLoginName();
            String rz_type = loginResultObject.getCertification();

            // A stored login without a login name counts as logged out (0). With a name, a
            // certification value of exactly "1" gives 2, and anything else, including null, gives
            // 1.
            if (loginName != null && !loginName.equals("")) {
                if (rz_type != null && rz_type.equals("1")) {
                    userLoginType = 2;
                } else {
                    userLoginType = 1;
                }
            } else {
                userLoginType = 0;
            }
        }
        return userLoginType;
    }

    public static boolean showLogin(Activity mActivity){
        // True only when isUserLogin reports 0, the logged-out state.
        return isUserLogin(mActivity)==0;
    }


    /**
     * Null and zero length both count as empty; whitespace does not.
     */
    public static boolean isEmpty(CharSequence s) {
        if (s == null) {
            return true;
        } else {
            return s.length() == 0;
        }
    }

    public String setURL(String url, Context context){
        String newURL;
        // Missing preferences become empty strings, so the parameters are still appended, as in
        // "sid=&userCode=".
        String userCode = getSharedPreferences(context, "userCode");
        String sid = getSharedPreferences(context, "sid");
        String IsignatureFlag=getSharedPreferences(context,"IsignatureFlag");
        // The separator depends on an existing query: "a.html" becomes "a.html?sid=S&userCode=U",
        // while "a.html?x=1" gets "&sid=S&userCode=U".
        if (url.contains("?")){
            newURL=url+"&sid="+sid+"&userCode="+userCode;
        }else {
            newURL=url+"?sid="+sid+"&userCode="+userCode;
        }
        // Only URLs containing "Approval.html" also get the stored IsignatureFlag appended.
        if (newURL.contains("Approval.html")){
            newURL=newURL+"&IsignatureFlag="+IsignatureFlag;
        }
        return newURL;
    }
}
