/*
 * Builds the fragment version of the screen frame. onCreateView inflates activity_bas only once
 * and caches it in layouView, so when the view is created again the same tree is reused, and init
 * and initView run once per fragment instance. init finds the title-bar and body views, connects
 * their clicks to the BaseFragment hooks, and ends with initView. A page may register one
 * broadcast receiver on the host activity, and onDestroy unregisters it.
 */
package com.quarotro.oa.superfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotro.oa.R;
import com.quarotro.oa.View.MySwiperefreshLayout;
import com.quarotro.oa.common.Utility;

public abstract class CenterBaseFragment extends BaseFragment {

	// head页面控件
	protected TextView head_title;

	protected Button head_right_btnTow, head_right_btnOne, head_left_btnOne,
			head_left_btnTow;
	// 根布局(只加载一次)
	public View layouView;
	// 顶部标题栏
	public FrameLayout include;
	// 顶部Title左边图标
	protected ImageView title_icon;

	protected Button imageRefresh;

	protected MySwiperefreshLayout swipe_container;
	public LinearLayout layout_Network, layout_body;
	protected FrameLayout frameLayout;
	private BroadcastReceiver refreshReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host activity is read in onCreate and kept for the view lookups, receiver
		// registration and status-bar colouring done later.
		mActivity = CenterBaseFragment.this.getActivity();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Registers the page's refresh receiver on the activity; onDestroy releases it.
	 */
	protected void registerRefreshReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Only one receiver is kept. A second call replaces the stored reference, and onDestroy
		// unregisters only the receiver stored at that time.
		refreshReceiver = receiver;
		mActivity.registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		// Fragments that never registered a receiver skip this. The field is cleared, so the
		// receiver is unregistered only once.
		if (refreshReceiver != null) {
			mActivity.unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs on every onCreateView, including calls that reuse the cached view.
		onFragmentCreateView();
		// Inflated and initialised only the first time; later calls return the same tree with its
		// state kept.
		if (layouView == null) {
			layouView = inflater.inflate(R.layout.activity_bas, container,
					false);
			init(layouView);
		}
		// A reused view may still be attached to an earlier container. It is detached here because
		// a view that already has a parent cannot be added to a new one.
		ViewGroup viewGroup = (ViewGroup) layouView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(layouView);
		}
		return layouView;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void init(View view) {
		// 设置Statu颜色和title颜色一致
		Utility.setWindowStatusBarColor(mActivity, R.color.colorPrimary);
		// Views are looked up on the newly inflated tree, because it is not attached to the
		// activity until onCreateView returns.
		include = (FrameLayout) view.findViewById(R.id.include_titlebar);
		head_title = (TextView) include.findViewById(R.id.head_title);
		head_left_btnOne = (Button) include.findViewById(R.id.head_left_btnOne);
		head_left_btnTow = (Button) include.findViewById(R.id.head_left_btnTow);
		frameLayout = (FrameLayout) include.findViewById(R.id.framelayout);
		// Uses a different back-arrow drawable from the activity version.
		head_left_btnTow.setBackgroundResource(R.drawable.ic_arrow_back_white);
		head_right_btnOne = (Button) include
				.findViewById(R.id.head_right_btnOne);
		head_right_btnTow = (Button) include
				.findViewById(R.id.head_right_btnTow);
		// Shown or hidden only by the six-argument Head_hide_display.
		title_icon = (ImageView) include.findViewById(R.id.title_icon);
		imageRefresh = (Button) view.findViewById(R.id.imageRefresh);
		setTitlebarEvent(mActivity);
		layout_Network = (LinearLayout) view.findViewById(R.id.layout_Network);
		layout_body = (LinearLayout) view.findViewById(R.id.layout_body);
		// Last step, so every view field is set before the subclass builds its page.
		initView();
	}

	/**
	 * 方法名：inflateLaout 返回类型：View 功能描述：加载内容布局
	 * 
	 * @param layoutId 布局id
	 */
	protected View inflateLaout(Activity mactivity, int layoutId) {
		// Reads layouView, so this can only be called after onCreateView has inflated it. Existing
		// content is cleared, so each call replaces the previous page.
		LinearLayout layout = (LinearLayout) layouView
				.findViewById(R.id.layout_body);
		layout.removeAllViews();
		View baseLayout = LayoutInflater.from(mActivity).inflate(layoutId,
				null);
		// Lets the inflated page take focus, including in touch mode.
		baseLayout.setFocusable(true);
		baseLayout.setFocusableInTouchMode(true);
		layout.addView(baseLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return baseLayout;
	}

	/**
	 * 方法名：setTitlebarEvent --------- 返回类型：void --------- 功能描述：头部点击事件
	 * 
	 * @param mActivity
	 *            传递过去Activity
	 */
	public void setTitlebarEvent(Activity mActivity) {
		// Each listener just calls the overridable hook. Unlike the activity version, there is no
		// extra tap area around the back button.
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
				// Calls the refresh hook with channel 1, then hides the error panel and shows the
				// body, reversing webviewError.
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
	 * 方法名：setTitle ---------- 返回类型：void ---------- 功能描述：设置Title
	 * 
	 * @param mActivity
	 *            传递过去Activity
	 * @param titleStr
	 *            设置显示的title
	 */
	public static void setTitle(Activity mActivity, String titleStr) {
		// Searches the whole activity, so if several attached views contain include_titlebar, the
		// first one found gets the text, whichever fragment it belongs to.
		FrameLayout include = (FrameLayout) mActivity
				.findViewById(R.id.include_titlebar);
		TextView tv = (TextView) include.findViewById(R.id.head_title);
		tv.setText(titleStr);
	}

	/**
	 * 方法名：Head_hide_display ---------- 返回类型：void ---------- 功能描述：设置头和页面
	 * 
	 * @param mActivity
	 *            传递过来的Activity
	 * @param leftOnebool
	 *            左边第一个按钮是否显示
	 * @param leftTowbool
	 *            左边第二个按钮是否显示
	 * @param rightOnebool
	 *            右边第一个按钮是否显示
	 * @param rightTowbool
	 *            右边第二个按钮是否显示
	 */
	public void Head_hide_display(Activity mActivity, boolean leftOnebool,
			boolean leftTowbool, boolean rightOnebool, boolean rightTowbool) {
		// false means GONE and true means VISIBLE for each button, the same mapping as the
		// five-argument form.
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

	/**
	 * 方法名：Head_hide_display --------- 返回类型：void --------- 功能描述：设置显示
	 * 
	 * @param mActivity
	 *            传递过来的Activity
	 * @param leftOnebool 左边第一个按钮是否显示
	 * @param leftTowbool 左边第二个按钮是否显示
	 * @param rightOnebool 右边第一个按钮是否显示
	 * @param rightTowbool 右边第二个按钮是否显示
	 * @param titleIcon 顶部左边Icon
	 */
	public void Head_hide_display(Activity mActivity, boolean leftOnebool,
			boolean leftTowbool, boolean rightOnebool, boolean rightTowbool,
			boolean titleIcon) {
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
		// The icon flag is handled like the others. For example, (a, false, true, false, false,
		// true) shows the second left button and the title icon only.
		if (titleIcon == true) {
			title_icon.setVisibility(View.VISIBLE);
		} else {
			title_icon.setVisibility(View.GONE);
		}
	}
}
