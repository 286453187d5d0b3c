/*
 * Holds a login reply: a result string and a LoginResultObject, which is read and written through
 * the getRequestObject and setRequestObject pair.
 */
package com.quarotro.oa.beans;

public class LoginResult {
	private String result;	
	private LoginResultObject logininfo;
	
	
	public LoginResultObject getRequestObject() {
		return logininfo;
	}

	public void setRequestObject(LoginResultObject requestObject) {
		this.logininfo = requestObject;
	}

	public String getResult() {
		return result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
}
