/*
 * Holds process-wide cache switches, plus the SQLite database name, version and table names that
 * IFCacheProducer uses to build the local cache. The three flags are static, so every reader sees
 * the last value written by any setter, and each starts as false.
 */
package com.fr.android.platform.common.cache;

/**
 * 数据库及缓存相关的常量。
 */
public class IFCacheConstants {

    /**
     * cacheData true缓存数据，反之不缓存
     */
    private static boolean cacheData = false;


    public static boolean isCacheData() {
        return cacheData;
    }

    /**
     * Although called on an instance, it writes the shared static field, so the new value is seen
     * through isCacheData by every caller.
     */
    public void setCacheData(boolean isCacheData) {
        IFCacheConstants.cacheData = isCacheData;
    }

    /**
     * These two flags are independent: setting one never clears the other, so both can be true at
     * the same time.
     */
    private static boolean priGetDataFromWeb = false;
    private static boolean priGetDataFromCache = false;
    
    public static boolean isPriGetDataFromWeb() {
        return priGetDataFromWeb;
    }

    public static void setPriGetDataFromWeb(boolean priGetDataFromWeb) {
        IFCacheConstants.priGetDataFromWeb = priGetDataFromWeb;
    }

    public static boolean isPriGetDataFromCache() {
        return priGetDataFromCache;
    }

    public static void setPriGetDataFromCache(boolean priGetDataFromCache) {
        IFCacheConstants.priGetDataFromCache = priGetDataFromCache;
    }

    /**
     * File name given to SQLiteOpenHelper in IFCacheProducer; a different name would open a
     * separate, empty database file.
     */
    public static final String DB_NAME = "fine.db";// 数据库名

    public static final String SERVER_TABLE_NAME = "fr_server_info";// 服务器信息表

    public static final String TABLE_MAP_PLOT = "mapplot";
    public static final String TABLE_REPORT_COVER = "cover_table";
    /**
     * Passed as the helper's version; a stored database below this number makes
     * IFCacheProducer.onUpgrade run, which reruns every create statement.
     */
    public static final int LAST_DB_VERSION = 10; // 最新的数据库版本

    /**
     * Each offline table name here has a matching create method in IFCacheProducer that runs on
     * both create and upgrade.
     */
    public static final String TABLE_OFFLINE_SERVER = "fr_offline_server";// 离线服务器信息表
    public static final String TABLE_OFFLINE_ENTRYINFO = "fr_offline_entry_info";// 离线Entryinfo（描述页）信息表
    public static final String TABLE_OFFLINE_PAGE_CONTENT = "fr_offline_entry_page_content";// 离线分页内容信息表
    public static final String TABLE_OFFLINE_CHART_CONTENT = "fr_offline_entry_chart";// 离线Chart内容信息表
    public static final String TABLE_OFFLINE_FORM_CONTENT = "fr_offline_entry_form_content";
    public static final String TABLE_OFFLINE_FORM_CHART = "fr_offline_entry_form_chart";
    public static final String TABLE_OFFLINE_FORM_REPORT = "fr_offline_entry_form_report";
    public static final String TABLE_OFFLINE_TEMP_DATA = "fr_offline_tempstorage";
    public static final String TABLE_OFFLINE_WIDGET_CONTENT = "fr_offline_entry_write_widget";

}
