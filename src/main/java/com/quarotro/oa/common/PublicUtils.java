/*
 * Turns a page URL into one whose query string is DES-encrypted. It appends the logged-in user's
 * empno taken from the saved login JSON, encrypts everything after the first '?' with
 * Constants.DES_KEY and sends that as requestMsg. If the JSON or the encryption fails, the
 * unchanged URL is returned.
 */
package com.quarotro.oa.common;

import android.content.Context;
import android.util.Log;

import com.quarotro.oa.utils.Constants;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicUtils {

	static String empno="";
	static String newUrl="";
	private static String xmString;

	/**
	 * 在URL上追加工号，并将查询参数DES加密为requestMsg
	 */
	public static String getDESUrl(String mainUrl,Context context){
		// Expects the saved LoginAction value to be JSON holding userAccount.empno; a
		// JSONException returns mainUrl as given.
		String empnostr= Utility.getSharedPreferences(context,"LoginAction");

		try {
			JSONObject jsonObject = new JSONObject(empnostr);
			empno = jsonObject.getJSONObject("userAccount").getString("empno");

		} catch (JSONException e) {
			e.printStackTrace();
			return mainUrl;
		}
		String contactedUrl;
		if(mainUrl.contains("?")){
			contactedUrl = mainUrl+"&empno="+empno;
		}else{
			contactedUrl = mainUrl+"?empno="+empno;
		}
		
		try {
			xmString = new String(contactedUrl.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		String[] urlParts = xmString.split("\\?");
		try {
			newUrl = DesUtil.encrypt(urlParts[1],Constants.DES_KEY);
		} catch (Exception e) {
			e.printStackTrace();
			return mainUrl;
		}
		newUrl = urlParts[0]+"?requestMsg="+newUrl;
		Log.e("empno", contactedUrl+"----"+newUrl.replace(" ","")+"----");
		//去掉URL中的空格，防止跳转失败
		return  newUrl.replaceAll(" ", "");
	}
}
