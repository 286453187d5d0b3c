/*
 * Builds the screen frame shared by the app's activities. onCreate colours the status bar, sets
 * the activity_bas layout and calls init. init finds the title-bar and body views, connects their
 * clicks to the BaseActivity hooks, and calls initView last, so a subclass fills in its page with
 * every field already set. A page's own layout goes into layout_body through inflateLaout.
 * webviewError and the refresh button switch between the network error panel and the body. The
 * back key is sent to back().
 */
package com.quarotro.oa.superactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotro.oa.R;
import com.quarotro.oa.View.MySwiperefreshLayout;
import com.quarotro.oa.common.MyAppLication;
import com.quarotro.oa.common.Utility;

@SuppressLint("ResourceAsColor")
public abstract class CenterBaseActivity extends BaseActivity {

	// head页面控件
	protected TextView head_title;
	/**
	 * All four title-bar buttons are looked up inside include. The second left button gets the
	 * back-arrow background in init.
	 */
	protected Button head_right_btnTow, head_right_btnOne, head_left_btnOne,
			head_left_btnTow;
	protected View baseLayout;
	// 顶部标题栏
	protected FrameLayout include;
	// 顶部Title左边区域
	public LinearLayout ll_left_tow;

	/**
	 * The refresh button sits in the body layout, not in the title bar, so it is looked up on the
	 * activity.
	 */
	protected Button imageRefresh;

	protected MySwiperefreshLayout swipe_container;
	public LinearLayout layout_Network, layout_body;

	/**
	 * The order matters: init reads mActivity and needs the content view, so both must be set
	 * before init is called.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置Statu颜色和title颜色一致
		Utility.setWindowStatusBarColor(CenterBaseActivity.this,
				R.color.colorPrimary);
		setContentView(R.layout.activity_bas);
		mActivity = CenterBaseActivity.this;
		init();

	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void init() {
		// Title-bar views are searched only inside include, so their ids need only be unique
		// within the title bar.
		include = (FrameLayout) mActivity.findViewById(R.id.include_titlebar);
		head_title = (TextView) include.findViewById(R.id.head_title);
		head_left_btnOne = (Button) include.findViewById(R.id.head_left_btnOne);
		head_left_btnTow = (Button) include.findViewById(R.id.head_left_btnTow);
		ll_left_tow = (LinearLayout) include.findViewById(R.id.ll_left_tow);
		// Set before initView runs, so a subclass can still replace the background there.
		head_left_btnTow.setBackgroundResource(R.drawable.back_white);
		head_right_btnOne = (Button) include
				.findViewById(R.id.head_right_btnOne);
		head_right_btnTow = (Button) include
				.findViewById(R.id.head_right_btnTow);

		imageRefresh = (Button) findViewById(R.id.imageRefresh);
		// Listeners are attached before layout_Network and layout_body are looked up. This works
		// because those fields are read only when a click happens.
		setTitlebarEvent(mActivity);
		layout_Network = (LinearLayout) findViewById(R.id.layout_Network);
		layout_body = (LinearLayout) findViewById(R.id.layout_body);
		// Called last, so every view field above is non-null when the subclass hook runs.
		initView();
	}

	/**
	 * 方法名：inflateLaout 返回类型：View 功能描述：加载内容布局
	 * 
	 * @param layoutId
	 *            布局id
	 * @param activityname
	 *            类名(根据类名判断头部是否需要隐藏)
	 */
	protected View inflateLaout(Activity mactivity, int layoutId,
			String activityname) {
		// Only the exact name "MediaPlayerActivity" hides the title bar. Every other value,
		// including null, shows it.
		if ("MediaPlayerActivity".equals(activityname)) {
			include.setVisibility(View.GONE);
		} else if (!"MediaPlayerActivity".equals(activityname)) {
			include.setVisibility(View.VISIBLE);
		}

		LinearLayout layout = (LinearLayout) mactivity
				.findViewById(R.id.layout_body);
		// The old content is cleared, so a second call replaces the page instead of stacking pages
		// on top of each other.
		layout.removeAllViews();
		// Inflated with no parent, so the root's XML layout params are discarded and MATCH_PARENT
		// in both directions is applied here instead.
		View view = LayoutInflater.from(mActivity).inflate(layoutId, null);
		layout.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return view;
	}

	/**
	 * 方法名：setTitlebarEvent 返回类型：void
	 * 功能描述：头部点击事件
	 * 
	 *            传递过去Activity
	 */
	public void setTitlebarEvent(final Activity mActivity) {
		// Each listener only calls an overridable hook, so what a button does is defined entirely
		// by the subclass.
		head_left_btnOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				head_leftBtnOne();
			}
		});
		head_left_btnTow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				head_leftBtnTow();
			}
		});
		// The container around the second left button triggers the same hook, so a tap anywhere in
		// that area acts like the button itself.
		ll_left_tow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				head_leftBtnTow();
			}
		});
		head_right_btnOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				head_rightBtnOne();
			}
		});
		head_right_btnTow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				head_rightBtnTow();
			}
		});
		imageRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls the refresh hook with channel 1, then reverses webviewError by hiding the
				// error panel and showing the body again.
				imageRefresh(1);
				layout_Network.setVisibility(View.GONE);
				layout_body.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 加载失败
	 */
	public void webviewError() {
		// GONE removes the body from the layout, so the error panel takes its place.
		layout_Network.setVisibility(View.VISIBLE);
		layout_body.setVisibility(View.GONE);
	}

	/**
	 * 方法名：setTitle 返回类型：void 功能描述：设置Title
	 * 
	 *            传递过去Activity
	 *            设置显示的title
	 */
	public static void setTitle(Activity mActivity, String titleStr) {
		// Static and searched afresh on the given activity, so it works for any activity that
		// contains include_titlebar, not only this instance.
		FrameLayout include = (FrameLayout) mActivity
				.findViewById(R.id.include_titlebar);
		TextView tv = (TextView) include.findViewById(R.id.head_title);
		tv.setText(titleStr);
	}

	/**
	 * 方法名：Head_hide_display 返回类型：void 功能描述：设置头和页面
	 * 
	 *            传递过来的Activity
	 *            左边第一个按钮是否显示
	 *            左边第二个按钮是否显示
	 *            右边第一个按钮是否显示
	 *            右边第二个按钮是否显示
	 */
	public void Head_hide_display(Activity mActivity, boolean leftOnebool,
			boolean leftTowbool, boolean rightOnebool, boolean rightTowbool) {
		// For each flag, false means GONE (the button takes no space) and true means VISIBLE. For
		// example, (a, false, true, false, false) leaves only the second left button showing.
		if (leftOnebool == false) {
			head_left_btnOne.setVisibility(View.GONE);
		} else {
			head_left_btnOne.setVisibility(View.VISIBLE);
		}
		if (leftTowbool == false) {
			head_left_btnTow.setVisibility(View.GONE);
		} else {
			head_left_btnTow.setVisibility(View.VISIBLE);
		}
		if (rightOnebool == false) {
			head_right_btnOne.setVisibility(View.GONE);
		} else {
			head_right_btnOne.setVisibility(View.VISIBLE);
		}
		if (rightTowbool == false) {
			head_right_btnTow.setVisibility(View.GONE);
		} else {
			head_right_btnTow.setVisibility(View.VISIBLE);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first event of a back press (repeat count 0) goes to back(). Returning true
		// stops the default handling for that event, while auto-repeats from a held key go to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 方法名：getVersionName
	 * 功能描述：获取版本信息
	 */
	protected String getVersionName() {
		// The version name is stored under "odlVerName" the first time it is read. The package
		// manager is asked on every call, and the stored value is used only if that fails.
		String strVersionName = Utility.getSharedPreferences(
				CenterBaseActivity.this, "odlVerName");
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					"com.quarotro.oa", 0);
			// The value is written only while nothing is stored yet, so the first successful read
			// is kept and later version names are not written.
			if (strVersionName == null || strVersionName.trim().equals("")) {
				Utility.addSharedPreferences(CenterBaseActivity.this,
						"odlVerName", pi.versionName);
			}
			strVersionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("CenterBaseAct", "getVersionName Exception: "
					+ e.toString());
			if (strVersionName == null || strVersionName.trim().equals("")) {
				// Used only when both the package lookup fails and no stored value exists.
				strVersionName = "10.0.1";
			}
		}
		return strVersionName;
	}

}
