/*
 * Holds one instance method that returns a gallery bitmap width of zero in every case.
 */
package com.fr.android.report;

/**
 * Anroid 报表模块帮助类
 */
public class IFReportHelper {
	
	
	/**
	 * 计算图片缓存尺寸
	 */
	public int getGalleryShowBitmapWidth(){
		return 0;
	}
	
}
