/*
 * Serves as the base for the app's screens: it holds the hook methods that subclasses override,
 * the JavaScript bridge wiring, one shared toast and the navigation helpers. A call from a web
 * page reaches a BridgeHandler installed by setBridgeWebViewHandler or setWebViewRegister. That
 * handler stores the page's reply callback in Function and then passes the call to getJsData, and
 * the subclass answers later through JsCallBackFunction. Calls into the page go out through
 * sendWebViewJs, and the page's replies come back through getSendJsResponse. showShortTextToast
 * uses the context saved in onCreate, so at least one BaseActivity must have been created before
 * it is called.
 */
package com.quarotro.oa.superactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.view.BridgeWebView;
import com.github.lzyzsd.jsbridge.viewhandler.BridgeHandler;
import com.github.lzyzsd.jsbridge.viewinterface.CallBackFunction;
import com.quarotro.oa.R;
import com.quarotro.oa.common.Utility;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @功能描述: 简述:最上层父Activity (这个是对程序的基本配置)
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Static, so a single toast is shared by every screen, and a new toast cancels whichever one
	 * was showing, even if another activity started it.
	 */
	private static Toast myToast;
	/**
	 * Holds the reply callback of the latest JS call received by either handler. Each new call
	 * overwrites it, so a reply through JsCallBackFunction always goes to the most recent caller.
	 */
	public CallBackFunction Function;
	/**
	 * The most recently created BaseActivity, kept statically for showShortTextToast.
	 */
	private static Context mCon;
	// 当前Activity
	protected Activity mActivity;
	// mHandler消息处理
	protected Handler mHandler = new Handler() {
		// Does nothing by default, so any message posted to mHandler is dropped unless a subclass
		// assigns its own Handler.
		@Override
		public void handleMessage(Message msg) {
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the static toast helper is bound to this activity
		// from the start.
		mCon = this;
		super.onCreate(savedInstanceState);
	}

	/**
	 * 返回事件
	 */
	protected void back() {
		// Back goes through the same hook that the title bar's second left button triggers. The
		// slide-right transition set afterwards applies to the next activity change, which that
		// hook may start or finish.
		head_leftBtnTow();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);

	}

	/**
	 * 初始化界面
	 */
	protected void init() {
	}

	/**
	 * 每个页面的初始化
	 */
	protected void initView() {
	};

	/**
	 * 是否网络设置
	 */
	protected boolean reload(Activity mActivity) {
		// The parameter shadows the field of the same name, so the check uses whichever activity
		// is passed in.
		return Utility.isNetworkAvailable(mActivity);
	}

	/**
	 * JS回调
	 *            JS回调过来的
	 * @throws JSONException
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
	 * 接收HTML的Js回调
	 */
	public void setBridgeWebViewHandler(BridgeWebView bridgeWebView) {
		// Receives every JS call that has no handler registered under its name.
		bridgeWebView.setDefaultHandler(new BridgeHandler() {
			@Override
			public void handler(String jsName, String data,
					CallBackFunction function) {
				// Stored before getJsData runs, so the subclass can reply either from inside
				// getJsData or at any later time.
				Function = function;
				try {
					getJsData(jsName, data);
				} catch (JSONException e) {
					// A JSON error is only logged, and the page gets no reply for that call.
					KLog.e(e.getMessage());
				}
			}
		});
	}

	/**
	 * 给HTML注册请求方法
	 * 
	 *            注册方法的js名字
	 */
	public void setWebViewRegister(BridgeWebView webView, String Jsname) {
		// Handles calls only for the name Jsname. It behaves the same as the default handler: it
		// stores the callback and then passes the call to getJsData.
		webView.registerHandler(Jsname, new BridgeHandler() {
			@Override
			public void handler(String jsName, String data,
					CallBackFunction function) {
				Function = function;
				try {
					getJsData(jsName, data);

				} catch (JSONException e) {
					KLog.e(e.getMessage());
				}
			}
		});
	}

	/**
	 * JS回调回去
	 * 
	 *            回调的业务数据
	 */
	public void JsCallBackFunction(String data) {
		// Nothing is sent before the first JS call arrives (Function is still null) or when data
		// is null.
		if (Function != null && data != null)
			Function.onCallBack(data);
	}

	/**
	 * 请求HTML方法
	 * 
	 *            String JS名字
	 *            String JS调用过去的参数
	 */
	public void sendWebViewJs(BridgeWebView webView, final String Jsname,
			final String data) {
		// The reply is passed on together with the name used for the call, so a single
		// getSendJsResponse override can tell the replies to different calls apart.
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

	/**
	 * 提示
	 */

	public static void showShortTextToast(CharSequence toastMessage) {
		// Cancelling first means rapid calls replace the visible message instead of queueing one
		// toast after another.
		if (myToast != null) {
			myToast.cancel();
		}

		myToast = Toast.makeText(mCon, toastMessage, Toast.LENGTH_SHORT);
		myToast.setGravity(Gravity.CENTER, 0, 0);
		myToast.setDuration(Toast.LENGTH_SHORT);

		myToast.show();

	}

	/************************************* Activity跳转 *********************************************/

	protected void toActivity(Context context, Class<?> desc, boolean ISANIM) {
		// startActivity runs on this activity, while the transition is applied to context.
		// Whenever ISANIM is true, context must be an Activity because of the cast.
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
		// The result for requestCode comes back to this activity's onActivityResult.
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
		// The receiver reads the Bundle under the key "data". The String overloads put the page
		// address there as the {"url":...} JSON that NewPageActivity2/3 read.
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
		// The Uri is set as the intent's data rather than as an extra.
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
		// JSONObject.quote adds the surrounding quotes and escapes the text. For example, the
		// input a"b becomes {"url":"a\"b"}, which stays valid JSON.
		intent.putExtra("data", "{\"url\":" + JSONObject.quote(bundle) + "}");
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
		intent.putExtra("data", "{\"url\":" + JSONObject.quote(bundle) + "}");
		startActivity(intent);
		if (ISANIM == true) {
			// -----跳转动画
			((Activity) context).overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
	}

}
