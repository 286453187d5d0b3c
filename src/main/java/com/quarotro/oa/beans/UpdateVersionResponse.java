/*
 * Models a version-check reply: a result code, an error message and a VersionResponseData. That
 * inner object holds a success flag, one UpdateVersion, a list of VersionAddList entries, the user
 * info as a LoginResultObject and an app creation time string. All values are plain strings or
 * beans with no checks, so a missing part stays null.
 */
package com.quarotro.oa.beans;

import java.util.List;

public class UpdateVersionResponse {
	private String errorMessage;

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	private String resultCode;
	private VersionResponseData responseObject;
	
	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public VersionResponseData getResponseObject() {
		return responseObject;
	}

	public void setResponseObject(VersionResponseData responseObject) {
		this.responseObject = responseObject;
	}

	
	/**
	 * Non-static inner class, so an instance can exist only inside an enclosing
	 * UpdateVersionResponse and is created as outer.new VersionResponseData().
	 */
	public class VersionResponseData{
		private  String isSuccess;
		/**
		 * Despite its name, versionList holds a single UpdateVersion; the list of entries is
		 * versionAddList.
		 */
		private UpdateVersion versionList;
		private List<VersionAddList> versionAddList;
		private LoginResultObject userInfo;
		private String appCreatetime;
		
		public String getAppCreatetime() {
			return appCreatetime;
		}
		public void setAppCreatetime(String appCreatetime) {
			this.appCreatetime = appCreatetime;
		}
		public String getIsSuccess() {
			return isSuccess;
		}
		public void setIsSuccess(String isSuccess) {
			this.isSuccess = isSuccess;
		}
		public LoginResultObject getUserInfo() {
			return userInfo;
		}
		public void setUserInfo(LoginResultObject userInfo) {
			this.userInfo = userInfo;
		}
		public UpdateVersion getVersionList() {
			return versionList;
		}
		public void setVersionList(UpdateVersion versionList) {
			this.versionList = versionList;
		}
		public List<VersionAddList> getVersionAddList() {
			return versionAddList;
		}
		public void setVersionAddList(List<VersionAddList> versionAddList) {
			this.versionAddList = versionAddList;
		}
	}
}
