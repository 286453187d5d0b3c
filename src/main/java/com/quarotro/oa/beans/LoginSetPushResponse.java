/*
 * Carries four strings that the field comments describe as device number, product id, login user
 * id and mobile client type; each starts null and has a plain getter and setter.
 */
package com.quarotro.oa.beans;

public class LoginSetPushResponse {
	/**
	 * 设备号
	 */
	private String deviceId;
	/**
	 * 产品id
	 */
	private String systemNum;
	/**
	 *  登录人id
	 */
	private String appNum;
	/**
	 * 移动客户端类型
	 */
	private String systemType;
	
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getSystemNum() {
		return systemNum;
	}
	public void setSystemNum(String systemNum) {
		this.systemNum = systemNum;
	}
	public String getAppNum() {
		return appNum;
	}
	public void setAppNum(String appNum) {
		this.appNum = appNum;
	}
	public String getSystemType() {
		return systemType;
	}
	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}
}
