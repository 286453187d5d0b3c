/*
 * Records one page-refresh request: a count, a refresh-mode string and a URL, all set by the only
 * constructor and changeable through setters. MyAppLication keeps a single one through
 * setRefreshPageItem and getRefreshPageItem.
 */
package com.quarotro.oa.beans;

import java.io.Serializable;

public class PageFreshItem implements Serializable{
	private int count;
	private String needRefresh;
	private String refreshUrl;
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getNeedRefresh() {
		return needRefresh;
	}
	public void setNeedRefresh(String needRefresh) {
		this.needRefresh = needRefresh;
	}
	public String getRefreshUrl() {
		return refreshUrl;
	}
	public void setRefreshUrl(String refreshUrl) {
		this.refreshUrl = refreshUrl;
	}
	
	public PageFreshItem(int count, String needRefresh,String refreshUrl){
		this.count = count;
		this.needRefresh = needRefresh;
		this.refreshUrl = refreshUrl;
	}
	
}
