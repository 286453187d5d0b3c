package com.quarotro.oa.utils;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.ValueCallback;

import java.util.Properties;

/**
 * 全局常量与状态
 * <p>
 * The server addresses are read from assets/appconfig.properties: MyAppLication.onCreate passes the
 * loaded properties to {@link #init(Properties)}, which builds every address from server_url. Until
 * then the addresses are null.
 */
public class Constants {

    private static final String TAG = "Constants";

    /** 平台地址 (server_url), always ending with "/". */
    public static String SERVER_URL;
    /** 报表服务地址 (report_server_url). */
    public static String REPORT_SERVER;

    /** 版本更新 */
    public static String UPDATE_APP;
    /** 登录 */
    public static String USER_LOGING;
    /** 用户信息, the caller appends "?sid=" */
    public static String USER_INFO;
    /** 退出登录 */
    public static String LOGIN_OUT;
    /** 推送详情 */
    public static String PUSHGET;
    /** 附件下载 */
    public static String DOWNLOADURL;
    /** 资源包下载, the caller appends "<n>.zip" */
    public static String DOWNLOADRES;
    /** 待办 */
    public static String NEW_TASK;
    /** 已办 */
    public static String PROCESSED_TASK;
    /** 通讯录 */
    public static String CONTACT_LIST;
    /** 更多 */
    public static String MORE;
    /** 我 */
    public static String MY_PROFILE;
    /** Prefix of the relative page urls opened in a new page. */
    public static String NEWPAGE_URL;
    /** 应用二维码 */
    public static String APP_ERWEIMA;

    /** 终端类型 */
    public static final String TERMINAL_TYPE = "android";
    /** Key of the DES3 request bodies and of DesUtil (24 characters). */
    public static final String DES_KEY = "QuarotroOaDesedeKey24chr";
    /** 推送到达的广播 */
    public static final String ISPUSH = "com.quarotro.oa.action.ISPUSH";

    /** 底部菜单的标题 */
    public static final String[] TAB_TVARRAY = {"待办", "已办", "通讯录", "更多", "我"};

    /** 附件下载目录 */
    public static String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/app/download/file";
    /** SD卡根目录 (Utility.getSDPath prefers it when set). */
    public static String SDKPATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static boolean BENEFIT_FRESH = false;
    public static boolean MORE_PAGE_IS_FIRST_LOAD = true;
    public static boolean USERIMAG = false;
    public static boolean isBackRefresh = false;
    /** True while the to-do or done tab is shown; the to-do tab shows at start. */
    public static boolean tab2Refresh = true;
    public static boolean viewCloseRefresh = false;
    /** "1" asks the to-do page to call sublimtStart once. */
    public static String DATASTATUS = "0";
    /** "111" once the to-do tab has been shown; it shows at start. */
    public static String splushmessage2 = "111";
    public static String camera_url = "";
    public static String mCameraPhotoPath = null;

    public static Uri imageUri = null;
    public static ValueCallback<Uri> mUploadMessage = null;
    public static ValueCallback<Uri[]> mUploadCallbackAboveL = null;
    public static ValueCallback<Uri[]> mFilePathCallback = null;

    /**
     * Builds the server addresses from the settings (server_url, report_server_url) and refreshes
     * the storage paths.
     */
    public static void init(Properties props) {
        String server = props == null ? null : props.getProperty("server_url");
        if (server == null || server.trim().length() == 0) {
            Log.e(TAG, "server_url is missing in appconfig.properties");
            server = "";
        }
        server = server.trim();
        if (server.length() > 0 && !server.endsWith("/")) {
            server = server + "/";
        }
        SERVER_URL = server;
        String report = props == null ? null : props.getProperty("report_server_url");
        REPORT_SERVER = report == null ? "" : report.trim();

        UPDATE_APP = server + "app/update";
        USER_LOGING = server + "user/login";
        USER_INFO = server + "user/info";
        LOGIN_OUT = server + "user/logout";
        PUSHGET = server + "push/get";
        DOWNLOADURL = server + "file/download";
        DOWNLOADRES = server + "res/";
        NEW_TASK = server + "pages/newTask.html";
        PROCESSED_TASK = server + "pages/processedTask.html";
        CONTACT_LIST = server + "pages/contacts.html";
        MORE = server + "pages/more.html";
        MY_PROFILE = server + "pages/profile.html";
        NEWPAGE_URL = server + "pages/";
        APP_ERWEIMA = server + "img/erweima.png";

        DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/app/download/file";
        SDKPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
