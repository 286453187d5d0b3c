/*
 * Application object that, in onCreate, loads appconfig.properties into Constants, then starts
 * crash reporting, sharing, analytics, the image loader, JPush, Umeng push and a DbUtils database.
 * The thread pool, push agent and database are handed out through static getters that return null
 * until onCreate has reached them. It also keeps its own record of open activities: mList in the
 * order addActivity was called, newest last, and mapList from a caller-chosen name to the
 * activity. The methods that drop activities from mList also drop them from mapList, keeping the
 * two in step.
 */
package com.quarotro.oa.common;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pgyersdk.crash.PgyCrashManager;
import com.quarotro.oa.R;
import com.quarotro.oa.beans.PageFreshItem;
import com.quarotro.oa.dialog.MyAlertDialog;
import com.quarotro.oa.interfac.DialogHandler;
import com.fr.android.core.utils.AppManager;
import com.quarotro.oa.utils.Constants;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MyAppLication extends MultiDexApplication {

	private static final String TAG = MyAppLication.class.getName();
	/**
	 * Set to this object at the start of onCreate.
	 */
	private static MyAppLication instance;
	/**
	 * Assigned in onCreate; null until then, so static users must not run before the application
	 * starts.
	 */
	public static Context applicationContext;
	private static DbUtils mDbUtils;
	/**
	 * Static and shared by all callers; the last element is the most recently added activity,
	 * which backFinishActivity and Return_to_location treat as the top.
	 */
	public static List<Activity> mList = new LinkedList<Activity>();
	// Activity列表
	private PageFreshItem item = null;//需要刷新的页面信息

	public int ST_OP_ACTYNUM = 0;

	/**
	 * Broadcast after push registration, whether it succeeds or fails.
	 */
	public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";
	/* 用来存储Activity名称和Activity */
	private Map<String, Activity> mapList = new HashMap<String, Activity>();
	private static PushAgent mPushAgent;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// getProperties returns an empty Properties if the asset can't be read, so Constants is
		// still initialised, just with no loaded values.
		Constants.init(getProperties(this));
		AppManager.getInstance().init(this);
		applicationContext = getApplicationContext();
		// Five-thread scheduled pool; getTaskPool returns null until this line has run.
		executorService = Executors.newScheduledThreadPool(5);
		PgyCrashManager.register(this); //崩溃上报
		//初始化分享
		UMShareAPI.get(this);
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		MobclickAgent.openActivityDurationTrack(false); //禁止默认的页面统计方式，这样将不会再自动统计Activity
		initX5Webview(applicationContext);
		initImageLoader(applicationContext);	//UIL
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		initPush();
		// Assigns mDbUtils; getDbUtilsInstance returns null until this runs.
		initDatabse();

	}

	/**
	 * Normally returns the instance stored at the start of onCreate.
	 */
	public synchronized static MyAppLication getInstance() {
		if (null == instance) {
			instance = new MyAppLication();
		}
		return instance;
	}

	/**
	 * Sets the global ImageLoader configuration, which must be done before any image is loaded:
	 * images are cached without size limit under an own cache directory with MD5 file names, one
	 * size per image is kept in memory, and LIFO order loads the newest request first.
	 */
	public static void initImageLoader(Context context) {

		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.

		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "YinBaoApp/Cache");// 获取到缓存的目录地址
		// 创建配置ImageLoader(所有的选项都是可选的,只使用那些你真的想定制)，这个可以设定在APPLACATION里面，设置为全局的配置参数
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				// 线程优先级
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				// 将保存的时候的URI名称用MD5
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.diskCache(new UnlimitedDiscCache(cacheDir))// 自定义缓存路径
				.build();
		// 给加载的对象赋值
		ImageLoader.getInstance().init(config);
	}

	/**
	 * properties的加载
	 * */
	static Properties getProperties(Context context)
	{
		// Any failure to open or parse the file is logged and whatever was loaded so far is
		// returned, possibly nothing; the stream is closed in finally either way.
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open("appconfig.properties");
			props.load(in);
		} catch (Exception e) {Utility.outPutLog(e.getMessage());}
		finally {
			if (in != null) {
				try { in.close(); } catch (Exception e) {}
			}
		}
		return props;
	}
	/**
	 * 添加Activity中
	 **/
	public void addActivity(Activity activity, String Activityname) {
		// A name used twice replaces the old map entry, but mList keeps both activities.
		mList.add(activity);
		mapList.put(Activityname, activity);

	}

	public void exit(final Context context){
		// Non-cancelable confirm dialog; the button that confirms is the negative one. Confirming
		// finishes every tracked activity, and System.exit(0) in finally ends the process even if
		// finishing throws.
		new MyAlertDialog(context).builder().setCancelable(false)
				.setTitle("提示").setMsg("您确定要退出应用吗？")
				.setNegativeButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							for (Activity activity : mList) {
								if(activity != null){
									activity.finish();
								}
							}
						} catch (Exception e) {
						} finally {
							System.exit(0);
						}
						mList.clear();
					}
				}).setPositiveButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}).show();

	}


	public void showToLogin(Context context, final DialogHandler dialogHandler){
		// Non-cancelable, so the user must pick one option; each button only forwards to
		// dialogHandler.
		new MyAlertDialog(context).builder().setCancelable(false)
				.setTitle("温馨提示").setMsg("您尚未登录，请前往登录")
				.setNegativeButton("前往登录", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogHandler.confirmClick();
					}
				}).setPositiveButton("暂不登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogHandler.cancelClick();
			}
		}).show();
	}


	/**
	 * 遍历所有Activity并finish
	 **/
	public void closeApplication() {
		// Finishes every non-null tracked activity and clears both records, but unlike exit the
		// process keeps running.
		for (Activity activity : mList) {
			if(activity != null){
				activity.finish();
			}
		}
		mList.clear();
		mapList.clear();
	}

	/**
	 * Finishes the top actnum activities, newest first. Example: 5 tracked and actnum 2 gives
	 * listNum 3, so i=5 removes index 4, i=4 removes index 3, and the loop stops at i=3. If actnum
	 * exceeds the count, or is 0 or negative, nothing is removed.
	 */
	public void backFinishActivity(int actnum) {

		int activityNum = mList.size();
		int listNum = activityNum - actnum;
		if (mList.size() >= actnum) {
			for (int i = activityNum; listNum < i; i--) {
				Activity activity = mList.get(i-1);
				mList.remove(i-1);
				// Removes one map entry whose value is this activity, so mapList stays in step
				// with mList.
				mapList.values().remove(activity);
				activity.finish();
				// Plays the slide-out animation for each finished activity.
				activity.overridePendingTransition(R.anim.slide_right_out,R.anim.slide_mr);
			}
		}


	}
	/**
	 * 清空Activity
	 **/
	public void removeAllActivity() {
		mList.clear();
		mapList.clear();
	}

	/**
	 * 返回到退出路由的上一页
	 * @param webview
	 * @param exitUrl
	 * @param maActivity
     */
	public void webBack(WebView webview,String exitUrl,Activity maActivity){
		// If the WebView's current page is exitUrl, the top activity is closed; otherwise the
		// WebView goes back one page. With no history item the top activity is closed.
		WebHistoryItem item = webview.copyBackForwardList()
				.getCurrentItem();
		if (item != null) {
			// 当前退出的路由
			String backurl = item.getUrl();
			if (backurl != null && backurl.equals(exitUrl)) {
				backFinishActivity(1);
				maActivity.overridePendingTransition(R.anim.slide_right_out,R.anim.slide_mr);
			} else {
				webview.goBack();
			}
		} else {
			backFinishActivity(1);
		}

	}
	/**
	 * 转到 activity位置
	 */
	public void Return_to_location(String nameActivity) {
		// Finishes activities from the top down until the named one is reached, removing each from
		// both records. The loop stops at index 1, so the bottom activity at index 0 is never
		// finished here; an activity not in mList leaves everything unchanged.
		Activity spActivity = mapList.get(nameActivity);
		if (mList.contains(spActivity)) {
			int size = mList.size() - 1;
			for (int i = size; i > 0; i--) {
				Activity ac = mList.get(i);
				if (ac == spActivity) {
					return;
				} else {
					mList.remove(ac);
					mapList.values().remove(ac);
					ac.finish();
				}
			}
		}
	}

	/**
	 * 根据activity名称.移除
	 */
	public void removeactivity(String nameActivity) {
		// The name must be registered: an unknown name gives null here, and finish() is then
		// called on it.
		Activity spActivity = mapList.get(nameActivity);
		spActivity.finish();
		mapList.remove(nameActivity);
		if (mList.contains(spActivity)) {
			// List.remove(Object) drops only the first occurrence of the activity.
			mList.remove(spActivity);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Asks the runtime to collect garbage when the system reports low memory.
		System.gc();
	}

	/**
	 * 初始化X5 Webview
	 */
	public void initX5Webview(Context context){
	}

	/**
	 * 唯一推送  用deviceToken标识唯一性
	 */
	public void initPush(){
		// Defaults to true when the preference has never been saved, so push is on unless the user
		// turned it off.
		boolean isOpenPush = Utility.getSharedPreferences(this,"isOpenPush", true);
		//获取消息推送代理示例
		mPushAgent = PushAgent.getInstance(this);
		//开启debug模式
		mPushAgent.setDebugMode(true);

		//消息处理
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			/**
			 * 处理推送消息
			 *
			 * @param context 当前的上下文
			 * @param msg     推送的消息
			 */
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				// The tracking call is posted to the Handler of the thread that delivered the
				// message.
				new Handler().post(new Runnable() {
					@Override public void run() {
						boolean isClickOrDismissed = true;
						if (isClickOrDismissed) {
							//直接处理了点击或者忽略的消息
							UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						} else {
							//直接处理了点击或者忽略的消息
							UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
						}

					}
				});


			}

			/**
			 * 自定义通知栏样式的回调方法
			 */
			@Override
			public Notification getNotification(Context context, UMessage msg) {
				// Every notification first sends a Constants.ISPUSH broadcast carrying a msg
				// extra, before its style is chosen.
				Intent intent = new Intent();
				intent.setAction(Constants.ISPUSH);
				intent.putExtra("msg","收到");
				sendBroadcast(intent);

				// builder_id 1 builds the custom notification_view layout with title, text and
				// both icons; any other value falls back to the SDK's default style.
				switch(msg.builder_id){
					case 1:
						NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
						RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
								R.layout.notification_view);
						myNotificationView.setTextViewText(R.id.notification_title, msg.title);
						myNotificationView.setTextViewText(R.id.notification_text, msg.text);
						myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
								getLargeIcon(context, msg));
						myNotificationView.setImageViewResource(R.id.notification_small_icon,
								getSmallIconId(context, msg));
						builder.setContent(myNotificationView);
						builder.setContentTitle(msg.title).setContentText(msg.text).setTicker(msg.ticker)
								.setAutoCancel(true);
						Notification mNotification = builder.build();
						//由于Android v4包的bug，在2.3及以下版本中，Builder创建出来的Notification，并没有设置RemoteView，故需要添加此代码
						mNotification.contentView = myNotificationView;
						return mNotification;

					default:
						//默认为0，若填写的builder_id并不存在，也使用默认。
						return super.getNotification(context, msg);
				}
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
		//处理通知的打开行为
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				// Shows the message's custom payload in a long toast.
				Toast.makeText(context, msg.custom + "----custom", Toast.LENGTH_LONG).show();
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		//开关推送
		if(isOpenPush){
			mPushAgent.enable(new IUmengCallback() {
				@Override
				public void onSuccess() {
				}
				@Override
				public void onFailure(String s, String s1) {
				}
			});
		}else{
			mPushAgent.disable(new IUmengCallback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onFailure(String s, String s1) {

				}
			});
		}

		//注册推送
		mPushAgent.register(new IUmengRegisterCallback() {

			@Override
			public void onSuccess(String deviceToken) {
				//注册成功会返回device token
				Log.e("devicetoken", deviceToken);
				// The device token is saved under deviceidToken; a broadcast follows on success
				// and failure alike, so listeners refresh either way.
				Utility.addSharedPreferences(applicationContext, "deviceidToken", deviceToken);//保存到 SharedPreferences中
				sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
			}

			@Override
			public void onFailure(String s, String s1) {
				UmLog.i(TAG, "register failed: " + s + " " + s1);
				sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
			}
		});
	}

	public static PushAgent getPushAgent() {
		// Null until initPush has run in onCreate.
		return mPushAgent;
	}

	/**
	 * 线程池
     */
	private static ScheduledExecutorService executorService;

	/**
	 * 获取线程池
	 * @return
     */
	public static synchronized ScheduledExecutorService getTaskPool() {
		// Returns the pool created in onCreate; it is null before that.
		if (null == instance) {
			instance = new MyAppLication();
		}
		return executorService;
	}

	/**
	 * 保存页面数量和页面URL
	 * @param i
	 */
	public void setRefreshPageItem(PageFreshItem i){
		// A single slot: each call replaces the previous item, and it is null until first set.
		item = i;
	}

	public PageFreshItem getRefreshPageItem(){
		return item;
	}



	public static int getActivityListCount() {
		// Counts only activities registered through addActivity, not the system back stack.
		return mList.size();
	}

	/**
	* 初始化Db数据库
	*/
	private void initDatabse(){
		// Database version is set to 4 in the config passed to DbUtils.create.
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(getApplicationContext());
		config.setDbName("zs_xintai");
		config.setDbVersion(4);
		mDbUtils = DbUtils.create(config);
	}

	public static DbUtils getDbUtilsInstance() {
		return mDbUtils;
	}

}
