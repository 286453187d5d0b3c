/*
 * Hosts the app's five-tab main screen: a bottom navigation bar switches among five root fragments
 * that are loaded once into one container and then shown or hidden. Tab selection also toggles a
 * menu flag and sends refresh broadcasts, gated by shared flags in Constants. A local receiver
 * turns JPush custom messages into a new start of this activity carrying a pushId, which onCreate
 * or onNewIntent answers by jumping to the first tab. A second receiver, registered in onResume,
 * takes a JSON task total, sets the launcher icon badge and rebuilds the bar with a count badge on
 * the first tab.
 */
package com.quarotro.oa.newtab;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.ashokvarma.bottomnavigation.BadgeItem;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.quarotro.oa.R;
import com.quarotro.oa.common.MyAppLication;
import com.quarotro.oa.common.Utility;
import com.quarotro.oa.interfac.MainHandler;
import com.quarotro.oa.service.BadgeIntentService;
import com.quarotro.oa.utils.Constants;
import com.quarotro.oa.utils.JpushUtil;

import java.lang.reflect.Field;

import me.leolin.shortcutbadger.ShortcutBadger;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.helper.FragmentLifecycleCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SupportActivity {

    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.bottom_navigation_bar)
    BottomNavigationBar bottomNavigationBar;
    @BindView(R.id.content)
    FrameLayout content;
    private MenuItem item_camera;

    /**
     * Static and shared by every instance: set true in onResume and false in onPause, so other
     * code can check whether this screen is in front.
     */
    public static boolean isForeground = false;
    private String[] title;
    /**
     * True only while the fifth tab is selected; written in onTabSelected just before the options
     * menu is invalidated, so a rebuilt menu sees the new value.
     */
    boolean isMenuShuffle = false;
    /**
     * Indexed by the FIRST..FIFTH constants; the order must match the order of items added to the
     * bottom bar, because a tab position is used directly as the array index.
     */
    private SupportFragment[] mFragments = new SupportFragment[5];
    private long mExitTime;
    private Context context;
    private String pushId;
    /**
     * Static, so a handler given to setMainHandler outlives any single activity instance.
     */
    private static MainHandler mainHandler;

    /**
     * Tab positions 0 to 4, used both as bottom bar positions and as mFragments indexes.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FOURTH = 3;
    public static final int FIFTH = 4;
    //后台返回的任务总数
    public static final String TASK_TOTALROWS_NUMBER = "waitTask_totalRows";
    //为极光推送声明标识
    // for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;
    private TaskNumberBroadcast broadcast;
    /**
     * The JPush receiver is registered only with LocalBroadcastManager, so a sender must post this
     * exact action through that same local manager for it to arrive.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        // Binding has to follow setContentView so the @BindView fields find their views;
        // everything below relies on bottomNavigationBar.
        ButterKnife.bind(this);
        context = this;
        MyAppLication.getInstance().addActivity(this,"MainActivity");
        // The bar is built before the fragments because initFragments calls selectTab on it.
        initBottomNavigationBar();//底部导航菜单
        initFragments(savedInstanceState);//Fragment管理

        getIntent().getStringExtra("pushdata");
        //注册广播

        registerMessageReceiver();
        //极光推送设置别名
        setJPushAlisas();

        // A non-empty pushId means the start came from MessageReceiver, so the first tab is
        // forced; with a null or empty pushId the tab chosen by initFragments stays.
        pushId = getIntent().getStringExtra("pushId");
        if(pushId!=null && !pushId.isEmpty()){
            bottomNavigationBar.selectTab(FIRST);
            showHideFragment(mFragments[FIRST]);
        }

        // These callbacks only log fragment creation, resume and pause by class name.
        registerFragmentLifecycleCallbacks(new FragmentLifecycleCallbacks() {

            @Override
            public void onFragmentCreated(SupportFragment fragment, Bundle savedInstanceState) {

                Log.e("MainActivity", "onFragmentCreated--->"
                        + fragment.getClass().getSimpleName());

            }

            @Override
            public void onFragmentResumed(SupportFragment fragment) {
                Log.e("MainActivity", "onFragmentResumed--->"
                        + fragment.getClass().getSimpleName());
            }

            @Override
            public void onFragmentPaused(SupportFragment fragment) {
                Log.e("MainActivity", "onFragmentPaused--->"
                        + fragment.getClass().getSimpleName());
            }
        });
    }

    /**
     * Runs when an existing instance receives a new start, such as the one from MessageReceiver,
     * and repeats the pushId check from onCreate; getIntent() is not replaced here, so only this
     * method sees the new pushId.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("onNewIntent","onNewIntent222222222");
        pushId = intent.getStringExtra("pushId");
        if(pushId!=null && !pushId.isEmpty()){
            bottomNavigationBar.selectTab(FIRST);
            showHideFragment(mFragments[FIRST]);
        }

    }

    /**
     * Registers the JPush alias "product" plus the stored userCode, so pushes can target this
     * user; the 1 is the sequence number that JPush passes back in its alias callback.
     */
    private void setJPushAlisas(){

        String userCode = Utility.getSharedPreferences(context,"userCode");
//        sequence 是下发的序号 值为 1
        JPushInterface.setAlias(context, 1, "product" + userCode);
        Log.e("JPushInterface","product" + userCode);

    }

    private void initBottomNavigationBar() {

        // Classic mode with no animation and a static background keeps all five labels shown and
        // the bar color fixed.
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_CLASSIC);
        bottomNavigationBar.setAnimation(null);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        // Items are added in the FIRST..FIFTH order; initialise() comes last so the configured
        // items are drawn.
        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.drawable.tab_task_new_selector, "\u5f85\u529e"))
                .addItem(new BottomNavigationItem(R.drawable.tab_finish_task_seletor, "\u5df2\u529e"))
                .addItem(new BottomNavigationItem(R.drawable.tab_address_new_selector, "\u901a\u8baf\u5f55"))
                .addItem(new BottomNavigationItem(R.drawable.tab_more_new_seletor, "\u66f4\u591a"))
                .addItem(new BottomNavigationItem(R.drawable.tab_center_seletor, "\u6211"))
                .setActiveColor(R.color.yellow_bg)
                .setInActiveColor(R.color.actionsheet_gray)
                .setBarBackgroundColor(R.color.white)
                .initialise();
        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                isMenuShuffle = (position == FIFTH);//是否显示菜单
                supportInvalidateOptionsMenu();
                switch (position) {
                    case FIRST: {
                        showHideFragment(mFragments[FIRST]);
                        // The first tab's refresh goes out only when tab2Refresh is true and
                        // splushmessage2 equals "111"; both are then reset. Example: from tab two
                        // (which leaves tab2Refresh true) back to tab one refreshes, while from
                        // tabs three to five (which set it false) does not.
                        Intent intentNum = new Intent();
                        intentNum.setAction("splushmessage0");
                        //新任务和已办任务同时操作时，需要刷新新任务
                        if(Constants.tab2Refresh && Constants.splushmessage2.equals("111")){
                            context.sendBroadcast(intentNum);
                        }

                        Constants.splushmessage2="111";
                        Constants.tab2Refresh=true;
                    }
                    break;
                    case SECOND: {
                        showHideFragment(mFragments[SECOND]);
                        Intent intentNum = new Intent();
                        intentNum.setAction("splushmessage1");
                        // Same gating without the splushmessage2 check: the second tab refreshes
                        // only when the tab selected before it was the first or second, since tabs
                        // three to five clear tab2Refresh.
                        if(Constants.tab2Refresh) {
                            context.sendBroadcast(intentNum);
                        }
                        Constants.tab2Refresh=true;
                    }
                    break;
                    case THIRD: {
                        // Clearing tab2Refresh makes the next visit to tab one or two skip its
                        // refresh broadcast.
                        Constants.tab2Refresh=false;
                        showHideFragment(mFragments[THIRD]);
                    }
                    break;
                    case FOURTH: {
                        Constants.tab2Refresh=false;
                        showHideFragment(mFragments[FOURTH]);
                        Intent intentNum = new Intent();
                        intentNum.setAction("splushmessage2");
                        // The fourth tab always broadcasts splushmessage2, which
                        // MoreInfoFragment's receiver answers by reloading its web view.
                        context.sendBroadcast(intentNum);
                    }
                    break;
                    case FIFTH: {
                        Constants.tab2Refresh=false;
                        showHideFragment(mFragments[FIFTH]);
                    }
                    break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });
    }

    /**
     * New fragment objects are made on each call, but they are attached and the first tab selected
     * only on a fresh start with no saved state; FIRST is shown and the other four loaded hidden.
     */
    private void initFragments(Bundle savedInstanceState) {

        mFragments[FIRST] = NewTaskFragment.newInstance();
        mFragments[SECOND] = ProcessedTaskFragment.newInstance();
        mFragments[THIRD] = ContactsListFragment.newInstance();
        mFragments[FOURTH] = MoreInfoFragment.newInstance();
        mFragments[FIFTH] = MyProfileFragment.newInstance();
        if (savedInstanceState == null) {
            loadMultipleRootFragment(R.id.content, FIRST,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD],
                    mFragments[FOURTH],
                    mFragments[FIFTH]
            );
            bottomNavigationBar.selectTab(FIRST);
        }
    }

    @Override
    public void onBackPressedSupport() {

        super.onBackPressedSupport();
    }

    /**
     * The back key is consumed here and passed to MyAppLication.exit, so it never reaches the
     * default back handling; any other key falls through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){

            MyAppLication.getInstance().exit(context);

            return true;
        }else{
            return super.onKeyDown(keyCode,event);
        }
    }

    @Override
    protected void onResume() {
        // A receiver left from an earlier resume is unregistered before a new one is made, so at
        // most one TaskNumberBroadcast stays registered; onDestroy removes the last one.
        if (broadcast != null) {
            unregisterReceiver(broadcast);
        }
        broadcast = new TaskNumberBroadcast();
        //动态注册广播
        //创建IntentFilter对象
        IntentFilter filter = new IntentFilter();
        //指定BroadcastReceiver监听的Action
        filter.addAction(TASK_TOTALROWS_NUMBER);
        //注册Broadcast Receiver
        registerReceiver(broadcast, filter);
        isForeground = true;
        Log.e("onResume","onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        //注销极光推送的通知
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (broadcast != null) {
            unregisterReceiver(broadcast);
            broadcast = null;
        }

        super.onDestroy();
    }

    public static void setMainHandler(MainHandler mainHandler) {
        MainActivity.mainHandler = mainHandler;
    }

    /**
     * 极光推送声明广播
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("MessageReceiver","MessageReceiver");
            try {
                // Only the custom-message action is handled. The "id" from the extras JSON is
                // stored under pushId in shared preferences and sent as the pushId extra of a new
                // MainActivity start, which then switches to tab one in onCreate or onNewIntent;
                // if the extras lack an id, getId yields null and no switch happens.
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    Log.e("MessageReceiver","receiver222"+extras);
                    showMsg.append( "message : " + messge + "\n");
                    if (!JpushUtil.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n");

                    }
                    Intent i = new Intent(context, MainActivity.class);

                    Utility.addSharedPreferences(MainActivity.this,"pushId",getId(extras));
                    i.putExtra("pushId",getId(extras));
                    startActivity(i);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("MyReceiver","receiver222");
        }
    }


    //广播接收器 接收待办任务总数，更新应用角标和底部导航的数字
    private class TaskNumberBroadcast extends BroadcastReceiver {

        /**
         * These persist across messages on one receiver instance, so if a later message fails to
         * parse, the previous count is used again.
         */
        private String approvalCount;
        private String oneTitle;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects JSON such as {"title": ..., "data": {"approvalCount": "3"}}; a JSONException
            // is only printed.
            String str=intent.getStringExtra("totalRows");
            Log.e("TaskNumberBroadcast",str);
            try {

                JSONObject jo = new JSONObject(str);
//                菜单标题（多少条任务）
                oneTitle = jo.getString("title");
//                待办的任务数
                approvalCount= jo.getJSONObject("data").getString("approvalCount");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            //APP红点提醒需要设置为有待办任务后才设置
            if(!Utility.isEmpty(approvalCount)){
                //APP提示红点数字
                try {
                    // Example: approvalCount "3" gives an icon badge of 3, sent to
                    // BadgeIntentService on one manufacturer's devices (matched case-insensitively
                    // on Build.MANUFACTURER) and to ShortcutBadger elsewhere; a non-numeric value
                    // throws, is caught, and leaves the icon badge unchanged.
                    int badgeCount = Integer.parseInt(approvalCount);
                    //小米有特殊的处理，其他的手机不行
                    if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                        startService(new Intent(context,BadgeIntentService.class).putExtra("badgeCount", badgeCount));
                    } else {
                        ShortcutBadger.applyCount(context, badgeCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //刷新底部导航菜单后动态设置消息数量
            BadgeItem badgeItem = new BadgeItem();
            // The tab badge shows the raw approvalCount string, regardless of whether the numeric
            // parse above worked.
            badgeItem
                    .setHideOnSelect(false)
                    .setText(approvalCount)
                    .setBackgroundColorResource(R.color.selected_color)
                    .setBorderWidth(0);
            //先清空所有的。然后再添加所有菜单。其中第一个菜单有需要动态更新的数字
            bottomNavigationBar.clearAll();
            // After clearAll the mode, animation and background are set again and all five items
            // re-added in FIRST..FIFTH order before initialise(); only the first item carries the
            // badge.
            bottomNavigationBar.setMode(BottomNavigationBar.MODE_CLASSIC);
            bottomNavigationBar.setAnimation(null);
            bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
            bottomNavigationBar
                    .addItem(new BottomNavigationItem(R.drawable.tab_task_new_selector, "\u5f85\u529e").setActiveColorResource(R.color.yellow_bg).setBadgeItem(badgeItem))
                    .addItem(new BottomNavigationItem(R.drawable.tab_finish_task_seletor, "\u5df2\u529e"))
                    .addItem(new BottomNavigationItem(R.drawable.tab_address_new_selector, "\u901a\u8baf\u5f55"))
                    .addItem(new BottomNavigationItem(R.drawable.tab_more_new_seletor, "\u66f4\u591a"))
                    .addItem(new BottomNavigationItem(R.drawable.tab_center_seletor, "\u6211"))
                    .initialise();
        }
    }

//    自动跳转的页面
    private String getId(String str){
        // Returns the "id" string of a JSON object, or null when str is not valid JSON or has no
        // "id", since getString throws JSONException for a missing key and that is caught here.
        String id = null;
        try {
            JSONObject jsonObject = new JSONObject(str);
            id = jsonObject.getString("id");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Called once from onCreate and unregistered in onDestroy; local registration means only
     * broadcasts sent through LocalBroadcastManager in this process arrive.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        //设置接收优先级
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Builds a notification titled with the count, then uses reflection to create a vendor
     * notification object, set its messageCount to number and attach it to the notification's
     * extraNotification field; notify with id 101010 runs in finally only if all those steps
     * worked. If any step throws, it instead broadcasts an update intent carrying the package name
     * plus a fixed activity name and the count.
     */
    private void sendToXiaoMi(String number){
        Notification notification = null;
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        boolean isMiUIV6 = true;
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle("您有" + number + "未读消息");
            builder.setTicker("您有" + number + "未读消息");
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.icon);
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
            notification = builder.build();
            Class<?> miuiNotificationClass = Class.forName("android.app.MiuiNotification");
            Object miuiNotification = miuiNotificationClass.newInstance();
            Field field = miuiNotification.getClass().getDeclaredField("messageCount");
            field.setAccessible(true);
            field.set(miuiNotification, number);// 设置信息数  
            field = notification.getClass().getField("extraNotification");
            field.setAccessible(true);
            field.set(notification, miuiNotification);
            Toast.makeText(this, "Xiaomi=>isSendOk=>1", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            isMiUIV6 = false;
            // miui 6之前的版本  
            Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            localIntent.putExtra("android.intent.extra.update_application_component_name", getPackageName() + "/" + "Loding_Activity");
            localIntent.putExtra("android.intent.extra.update_application_message_text", number);
            sendBroadcast(localIntent);
        } finally {
            if (notification != null && isMiUIV6) {
                nm.notify(101010, notification);
            }
        }
    }
}
