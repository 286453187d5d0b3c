/*
 * Holds three navigation-bar settings as strings (title, hide-back flag, share button); all start
 * as empty strings, so a getter returns null only after a setter stored null.
 */
package com.quarotro.oa.beans;

public class NavigationInfo {

	String title="";//导航栏标题
	String hiddenBack="";//隐藏返回按钮
	String shareBut="";//分享按钮
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getHiddenBack() {
		return hiddenBack;
	}
	public void setHiddenBack(String hiddenBack) {
		this.hiddenBack = hiddenBack;
	}
	public String getShareBut() {
		return shareBut;
	}
	public void setShareBut(String shareBut) {
		this.shareBut = shareBut;
	}
	
	
}
