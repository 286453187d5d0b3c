package com.quarotro.oa.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Umeng统计的工具类
 *
 */
public class UmengUtils {

	/**
	 * 友盟计算次数的统计
	 *
	 * @param context
	 * @param eventId 事件名称
	 * @param attributes
	 */
	public void countStatistics(Context context, String eventId,HashMap attributes){
		// Counts one occurrence of eventId, split by attributes.
		MobclickAgent.onEvent(context, eventId, attributes);
	}

	/**
	 * 友盟计算数据的统计
	 *
	 * @param context
	 * @param id 事件定义的名称
	 * @param attributes
	 * @param du
	 */
	public void calculateStatistics(Context context, String id, HashMap<String,String> attributes, int du){
		// Also records du as a numeric value for the event.
		MobclickAgent.onEventValue(context, id, attributes, du);
	}

	/**
	 * 创建一个实例
	 *
	 */
	public static UmengUtils getUmengUtils(){
		// Holds no state, so a new instance per call is enough.
		UmengUtils handle = new UmengUtils();
		return handle;
	}

}
