/*
 * Acts as the fragment counterpart of BaseActivity, built on SupportFragment. It provides the same
 * empty hooks, JS bridge helpers and navigation overloads. Unlike the activity version, it
 * installs no default bridge handler, and its String navigation overloads pass the raw string
 * under the key "dataStr". mActivity is not assigned here; subclasses must set it before using the
 * helpers that need it.
 */
package com.quarotro.oa.superfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.view.BridgeWebView;
import com.github.lzyzsd.jsbridge.viewhandler.BridgeHandler;
import com.github.lzyzsd.jsbridge.viewinterface.CallBackFunction;
import com.quarotro.oa.R;
import com.quarotro.oa.common.Utility;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONException;

public abstract class BaseFragment extends SupportFragment {

	// 当前Activity
	protected Activity mActivity;
	// mHandler消息处理
	protected Handler mHandler = new Handler() {
		// Empty, so messages posted to mHandler are ignored unless a subclass replaces the
		// Handler.
		@Override
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Set by a handler registered through setWebViewRegister; holds the reply callback of the
	 * latest such call.
	 */
	public CallBackFunction Function;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 每个页面的初始化
	 */
	protected void initView() {
	};

	/**
	 * 初始化界面
	 */
	protected void init(View view) {
	}

	/**
	 * 返回事件
	 */
	protected void back() {
	}

	protected void onFragmentCreateView() {
	}

	/**
	 * 是否网络设置
	 */
	protected boolean reload(Activity mActivity) {
		return Utility.isNetworkAvailable(mActivity);
	}

	/**
	 * JS回调
	 *            JS回调过来的
	 */
	protected void getJsData(String jsName, String data) throws JSONException {
	}

	/**
	 * 发送JS回调结果
	 * 
	 *            发送JS传过去的参数
	 */
	protected void getSendJsResponse(String jsName, String data) {
	}

	/**
	 * 注册JS回调
	 * 
	 *            String 注册名字
	 */

	public void setWebViewRegister(BridgeWebView webView, String Jsname) {
		// Stores the reply callback before passing the call on to getJsData. A JSON error is only
		// printed, and no reply is sent.
		webView.registerHandler(Jsname, new BridgeHandler() {
			@Override
			public void handler(String jsName, String data,
					CallBackFunction function) {
				Function = function;
				try {
					getJsData(jsName, data);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * JS回调回去
	 * 
	 *            回调业务字段
	 */
	public void JsCallBackFunction(String data) {
		// Sends data back as the reply to the most recent JS call received through
		// setWebViewRegister.
		Function.onCallBack(data);
	}

	/**
	 * 请求HTML
	 * 
	 *            String JS名字
	 *            String JS调用过去的参数
	 */
	public void sendWebViewJs(BridgeWebView webView, final String Jsname,
			final String data) {
		// The page's reply is passed on with the handler name used for the call.
		webView.callHandler(Jsname, data, new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
				getSendJsResponse(Jsname, data);
			}
		});
	}

	/**
	 * 右边第一种右边按钮状态
	 */
	protected void head_rightBtnTow() {
	}

	/**
	 * 右边第一种右面按钮状态
	 */
	protected void head_rightBtnOne() {
	}

	/**
	 * 左边第二种左边按钮状态
	 */
	protected void head_leftBtnTow() {
	}

	/**
	 * 左边第一种按钮状态
	 */
	protected void head_leftBtnOne() {
	}

	/**
	 * 设置页面的头
	 */
	protected void head_Title() {
	}

	/**
	 * 设置那个图片的消失与显示
	 */
	protected void imageRefresh(int channel) {
	}

	/************************************* Activity跳转 *********************************************/

	protected void toActivity(Context context, Class<?> desc, boolean ISANIM) {
		// These overloads call the fragment's own startActivity methods, so results for
		// requestCode come back to this fragment's onActivityResult. context must be an Activity
		// when ISANIM is true.
		Intent intent = new Intent(context, desc);
		startActivity(intent);
		if (ISANIM == true) {
			// -----跳转动画
			((Activity) context).overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
	}

	protected void toActivity(Context context, Class<?> desc, boolean ISANIM,
			int requestCode) {
		Intent intent = new Intent(context, desc);
		startActivityForResult(intent, requestCode);
		if (ISANIM == true) {
			// -----跳转动画
			((Activity) context).overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
	}

	protected void toActivity(Context context, Class<?> desc, boolean ISANIM,
			Bundle bundle) {
		Intent intent = new Intent(context, desc);
		// The Bundle travels under "data", the same key that the activity version uses.
		intent.putExtra("data", bundle);
		startActivity(intent);
		if (ISANIM == true) {
			// -----跳转动画
			((Activity) context).overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
	}

	protected void toActivity(Context context, Class<?> desc, boolean ISANIM,
			Bundle bundle, int requestCode) {
		Intent intent = new Intent(context, desc);
		intent.putExtra("data", bundle);
		startActivityForResult(intent, requestCode);
		if (ISANIM == true) {
			// -----跳转动画
			((Activity) context).overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
	}

	protected void toActivity(Context context, Class<?> desc, boolean ISANIM,
			Uri url, int requestCode) {
		Intent intent = new Intent(context, desc);
		intent.setData(url);
		startActivityForResult(intent, requestCode);
		if (ISANIM == true) {
			// -----跳转动画
			((Activity) context).overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
	}

	protected void toActivity(Context context, Class<?> desc, boolean ISANIM,
			String bundle, int requestCode) {
		Intent intent = new Intent(context, desc);
		// Unlike BaseActivity, the string is not wrapped in JSON and is stored under "dataStr", so
		// the receiving screen must read that key.
		intent.putExtra("dataStr", bundle);
		Log.e("22222222", bundle.toString());
		startActivityForResult(intent, requestCode);
		if (ISANIM == true) {
			// -----跳转动画
			((Activity) context).overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
	}

	protected void toActivity(Context context, Class<?> desc, boolean ISANIM,
			String bundle) {
		Intent intent = new Intent(context, desc);
		intent.putExtra("dataStr", bundle);
		startActivity(intent);
		if (ISANIM == true) {
			// -----跳转动画
			((Activity) context).overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
	}

	/**
	 * No earlier toast is cancelled, so repeated calls queue their messages one after another.
	 */
	protected void showToast(Context context, String toastMessage) {
		Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
	}
}
