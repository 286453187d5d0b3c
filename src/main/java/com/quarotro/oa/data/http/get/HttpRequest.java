/*
 * Runs asynchronous GET and POST calls through one lazily built OkHttp client per instance and
 * shows a waiting dialog while they run. Each call shows the dialog, sets fixed timeouts and an
 * optional disk cache on the client, then enqueues the request. On success the body is normalised
 * by disposeResponseData, stored in shared preferences under its URL and passed to the
 * HttpClientHandler. On a network failure the stored body for that URL is replayed, or an error
 * JSON with resultCode "0" is built instead. Both callbacks end by closing the dialog.
 */
package com.quarotro.oa.data.http.get;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.github.lzyzsd.jsbridge.util.BridgeUtil;
import com.quarotro.oa.common.Utility;
import com.quarotro.oa.interfac.HttpClientHandler;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {


	/**
	 * Passed to BridgeUtil.showProgressBar as the dialog text; it stays null unless the String
	 * constructor is used.
	 */
	protected String prompt;
	protected Context context;
	public Dialog progressDialog;
	/**
	 * When true, showProgressBar creates no dialog for this instance.
	 */
	protected boolean alertResultNull = false;
	protected OkHttpClient mOkHttpClient;
	protected boolean showProgressDialog = true; // 是否显示等待框，默认显示等待框
	protected boolean stopped = false; // 加载等待框是否被取消, 默认为否
	public String networkType = ""; //网络类型


	public HttpRequest(Context context) {
		this.context = context;

	}

	public HttpRequest(Context context, Dialog progressDialog) {
		this.context = context;
		this.progressDialog = progressDialog;

	}
	public HttpRequest(Context context, String prompt) {

		this.context = context;
		this.prompt = prompt;

	}

	public HttpRequest(Context context, boolean alertResultNull) {
		this.context = context;
		this.alertResultNull = alertResultNull;

	}


	/**
	 * Builds the client once per HttpRequest instance. Its CookieManager accepts cookies only from
	 * the server that set them and keeps them for later GET and POST calls on this same instance.
	 */
	private void getOkHttpClientManager() {
		if (mOkHttpClient == null) {
			mOkHttpClient = new OkHttpClient();
			mOkHttpClient.setCookieHandler(new CookieManager(null,
					CookiePolicy.ACCEPT_ORIGINAL_SERVER));
		}
	}

	/**
	 * HTTP GET JSON数据
	 * @param url 地址
	 *  @param clientHandler 回调接口
	 */
	public void getRequest(final String url,final Boolean ISCACHE, final HttpClientHandler clientHandler) {

		showProgressBar();
		getOkHttpClientManager();
		final Request request = new Request.Builder().get().url(url).build();

		// 50 seconds for connect timeout
		mOkHttpClient.setConnectTimeout(50, TimeUnit.SECONDS);
		// 120 seconds for read timeout
		mOkHttpClient.setReadTimeout(120, TimeUnit.SECONDS);
		// 35 seconds for write timeout
		mOkHttpClient.setWriteTimeout(35, TimeUnit.SECONDS);

		// ISCACHE is unboxed here, so it must not be null. The cache is attached only on the first
		// caching call and then stays on the client for later calls made with ISCACHE false. Its
		// size is 5 * 1024 * 1024 = 5,242,880 bytes.
		if(ISCACHE && mOkHttpClient.getCache() == null){
			mOkHttpClient.setCache(new Cache(new File(
					"data/data/com.rencn.appbasicframework/" + "xintai" + "/data"),
					5 * 1024 * 1024));

		}

		// Callbacks run on an OkHttp background thread, so clientHandler is not called on the
		// caller's thread.
		mOkHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {

				String res = disposeResponseData(response);
				// Stores the normalised body under this URL, including a built error JSON when the
				// body was empty, so onFailure can replay it later.
				Utility.addSharedPreferences(context, url, res);

				clientHandler.onResponse(res);
				Utility.outPutLog(url, res);
				dismissProgress();
			}

			@Override
			public void onFailure(Request request, IOException e) {
				// 网络异常处理
				String res = Utility.getSharedPreferences(context, url);
				if(res == null || res.equals("")){
					// Double quotes in the exception message become spaces so the JSON string
					// literal stays valid, and a null message becomes "null". Example: connect
					// "timed out" gives errorMessage connect  timed out with two spaces and a
					// trailing space.
					res = "{\"errorMessage\": \"" + String.valueOf(e.getMessage()).replace("\"", " ") + "\",\"responseObject\": {},\"resultCode\": \"0\"}";
				}
				clientHandler.onResponse(res);
				dismissProgress();

			}
		});
	}


	/**
	 * HTTP POST JSON数据
	 * @param url 地址
	 * @param dataJson JSON数据
	 *  @param clientHandler 回调接口
	 */
	public void postRequest(final String url, String dataJson,final Boolean ISCACHE, final HttpClientHandler clientHandler) {

		MediaType JSON = MediaType
				.parse("text/x-markdown;charset=utf-8");

		// Apart from the POST body, the setup matches getRequest, including the one-time cache;
		// the success path here does not log the response.
		showProgressBar();
		RequestBody body = RequestBody.create(JSON, dataJson);

		getOkHttpClientManager();
		final Request request = new Request.Builder().url(url).post(body)
				.build();

		// 50 seconds for connect timeout
		mOkHttpClient.setConnectTimeout(50, TimeUnit.SECONDS);
		// 120 seconds for read timeout
		mOkHttpClient.setReadTimeout(120, TimeUnit.SECONDS);
		// 35 seconds for write timeout
		mOkHttpClient.setWriteTimeout(35, TimeUnit.SECONDS);

		if(ISCACHE && mOkHttpClient.getCache() == null){
			mOkHttpClient.setCache(new Cache(new File(
					"data/data/com.rencn.appbasicframework/" + "xintai" + "/data"),
					5 * 1024 * 1024));

		}

		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {


			@Override
			public void onResponse(Response response) throws IOException {

				String res = disposeResponseData(response);
				Utility.addSharedPreferences(context, url, res);

				clientHandler.onResponse(res);
				dismissProgress();

			}


			@Override
			public void onFailure(Request request, IOException e) {
				String res = Utility.getSharedPreferences(context, url);
				if(res == null || res.equals("")){
					res = "{\"errorMessage\": \"" + String.valueOf(e.getMessage()).replace("\"", " ") + "\",\"responseObject\": {},\"resultCode\": \"0\"}";
				}
				clientHandler.onResponse(res);
				dismissProgress();
			}


		});
	}


	/**
	 * 处理响应的数据
	 *
	 * @param response 响应
	 */
	private String disposeResponseData(Response response) {

		String responseJsonStr = "";
		String errMsg = "";
		try {
			responseJsonStr = response.body().string();

			if (responseJsonStr == null || responseJsonStr.equals("")) {
				errMsg = "网络返回数据为空";
			} else {
				try {
					JSONObject jsonObject = new JSONObject(responseJsonStr);
					// getString throws JSONException when resultCode is missing, which is caught
					// below; errorMessage is read only when resultCode is "0".
					if (jsonObject.getString("resultCode").equals("0")) {
						errMsg = jsonObject.getString("errorMessage").replace("\"", " ");
					}
				} catch (JSONException e) {
					errMsg = "返回json数据格式错误";
					e.printStackTrace();
				}
			}

		} catch (IOException e1) {
			errMsg = "网络数据Response返回异常";
			e1.printStackTrace();
		}
		// errMsg is used only when no body was read. A non-empty body comes back unchanged even if
		// it failed to parse or carries resultCode "0". Example: an empty body or an IOException
		// gives {"errorMessage": "<message>","responseObject": {},"resultCode": "0"}, while body
		// abc is returned as abc.
		if (errMsg != null && !errMsg.equals("")) {
			String jsonstr = "{\"errorMessage\": \"" + errMsg + "\",\"responseObject\": {},\"resultCode\": \"0\"}";
			if (responseJsonStr == null || responseJsonStr.equals("")) {
				responseJsonStr = jsonstr;
			}
		}
		return responseJsonStr;
	}

	/**
	 * Creates a dialog only when none exists, so a dialog given to the constructor is kept and
	 * repeated calls do not stack dialogs.
	 */
	public void showProgressBar() {
		if (!alertResultNull) {
			if (showProgressDialog) { //显示等待框

				if (progressDialog == null) {
					BridgeUtil BridgeUtil = new BridgeUtil();
					progressDialog = BridgeUtil.showProgressBar(context,
							prompt);// 弹出等待框
					progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								stopped = true;
							}

							// Returning false leaves the key unconsumed, so the dialog still
							// handles the back key normally after stopped is set.
							return false;
						}
					});
				}
			}
		}

	}

	public void dismissProgress() {
		// 关闭等待框
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// 取消Progress的显示
			progressDialog.cancel();
			// Clearing the reference makes the next showProgressBar build a new dialog through
			// BridgeUtil, even when the first one came from the constructor.
			progressDialog = null;
		}
	}









}
