/*
 * Wraps a reply made of a result code, an error message and a ViewRequest that gives how many page
 * levels to pop back, the URL of the page to return to and how it should refresh.
 */
package com.quarotro.oa.beans;

public class PopToPreViewRequest {
	private String resultCode;
	private String errorMessage; 
	private ViewRequest requestObject;
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public ViewRequest getRequestObject() {
		return requestObject;
	}
	public void setRequestObject(ViewRequest requestObject) {
		this.requestObject = requestObject;
	}
	
	
	/**
	 * ViewRequest is a non-static inner class, so each instance belongs to an enclosing
	 * PopToPreViewRequest and must be created through one, as outer.new ViewRequest().
	 */
	public class ViewRequest{
		//返回页面的层级
		private int popLevel;
		//返回页面的url
		private String url;
		//刷新方式
		private String needRefresh;
		public int getPopLevel() {
			return popLevel;
		}
		public void setPopLevel(int popLevel) {
			this.popLevel = popLevel;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getNeedRefresh() {
			return needRefresh;
		}
		public void setNeedRefresh(String needRefresh) {
			this.needRefresh = needRefresh;
		}
		
	}
}
