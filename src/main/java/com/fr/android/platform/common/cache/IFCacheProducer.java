/*
 * Creates and versions the local SQLite cache database named in IFCacheConstants. SQLiteOpenHelper
 * calls onCreate when the file is first made and onUpgrade when the stored version is below
 * LAST_DB_VERSION. Both paths run the same private create methods, each issuing one "create table
 * if not exists" statement. Because of that clause, a rerun only adds tables that are missing and
 * leaves existing tables and their columns untouched. Columns are all text apart from the
 * autoincrement integer ids.
 */
package com.fr.android.platform.common.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 主要针对数据库产生一些操作
 */
public class IFCacheProducer extends SQLiteOpenHelper {

    /**
     * 构造方法
     *
     * @param context context
     */
    public IFCacheProducer(Context context) {
        // A null cursor factory selects SQLite's default cursor; the version argument decides
        // whether onCreate or onUpgrade runs when the database is first opened.
        super(context, IFCacheConstants.DB_NAME, null, IFCacheConstants.LAST_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table declares a foreign key, so these calls can run in any order; the entryinfoid
        // and serverid columns link rows only by matching text values.
        create4MapPlotTable(db);

        create4CoverResTable(db);

        createCacheServer(db);
        createCacheEntryInfo(db);
        createCacheEntryPageContent(db);
        createCacheEntryChart(db);
        createCacheEntryFormContent(db);
        createCacheEntryFormContentChart(db);
        createCacheEntryFormContentReport(db);
        create4TempStorage(db);
        create4WidgetData(db);
    }

    /**
     * This table has no primary key or unique constraint, so inserting the same row twice stores
     * two copies.
     */
    private void create4TempStorage(SQLiteDatabase db) {
        String sql = "create table if not exists " + IFCacheConstants.TABLE_OFFLINE_TEMP_DATA
                + " (serverurl text, username text, reportlet text, entryid text,title text,errorinfo text, tempdata text)";
        db.execSQL(sql);
    }

    /**
     * col, row and reportindex are stored as text, and the table has no key, so nothing prevents
     * duplicate cells.
     */
    private void create4WidgetData(SQLiteDatabase db) {
        String sql = "create table if not exists " + IFCacheConstants.TABLE_OFFLINE_WIDGET_CONTENT
                + " (entryinfoid text, reportlet text, col text, row text, reportindex text ,title text," +
                "content text)";
        db.execSQL(sql);
    }

    /**
     * Map plot rows carry a versionid column, but nothing in this table's definition makes rows
     * unique per mapName.
     */
    private void create4MapPlotTable(SQLiteDatabase db) {
        StringBuilder returnSql = new StringBuilder();
        returnSql.append("create table if not exists " + IFCacheConstants.TABLE_MAP_PLOT);
        returnSql.append(" (mapName text, pathMap text, " +
                "imageBounds text, versionid text)");
        db.execSQL(returnSql.toString());
    }

    /**
     * The id column here is plain text, not an autoincrement key, so uniqueness depends on the
     * rows the callers insert.
     */
    private void create4CoverResTable(SQLiteDatabase db) {
        StringBuilder returnSql = new StringBuilder();
        returnSql.append("create table if not exists " + IFCacheConstants.TABLE_REPORT_COVER);
        returnSql.append(" (id text, url text,image text)");
        db.execSQL(returnSql.toString());
    }

    /**
     * 缓存服务器表
     *
     * @param db SQLiteDatabase
     */
    private void createCacheServer(SQLiteDatabase db) {
        StringBuilder buffer = new StringBuilder();
        // With "integer primary key autoincrement", SQLite hands out increasing row ids and does
        // not reuse an id after its row is deleted.
        buffer.append("create table if not exists ").append(IFCacheConstants.TABLE_OFFLINE_SERVER).append(" (id integer primary key autoincrement, ");
        buffer.append("name text, serverurl text, username text, userpassword text, content text, time text)");
        db.execSQL(buffer.toString());
    }

    /**
     * 缓存 描述页首页表
     *
     * @param db SQLiteDatabase
     */
    private void createCacheEntryInfo(SQLiteDatabase db) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("create table if not exists ").append(IFCacheConstants.TABLE_OFFLINE_ENTRYINFO).append(" (id integer primary key autoincrement, ");
        // serverid is text, so it matches an offline server id only by value; SQLite does not
        // check that the server row exists.
        buffer.append("serverid text, username text, entryid text, content text, paravalue text, showvalue text)");
        db.execSQL(buffer.toString());
    }

    /**
     * 缓存 描述页分页内容
     *
     * @param db SQLiteDatabase
     */
    private void createCacheEntryPageContent(SQLiteDatabase db) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("create table if not exists ").append(IFCacheConstants.TABLE_OFFLINE_PAGE_CONTENT).append(" (id integer primary key autoincrement, ");
        // pagenumber is text, so an ORDER BY on it compares lexically: "10" sorts before "2"
        // unless the query casts it to a number.
        buffer.append("entryinfoid text, pagenumber  text, content text, time text)");
        db.execSQL(buffer.toString());
    }

    /**
     * 缓存 描述页Chart
     *
     * @param db SQLiteDatabase
     */
    private void createCacheEntryChart(SQLiteDatabase db) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("create table if not exists ").append(IFCacheConstants.TABLE_OFFLINE_CHART_CONTENT).append(" (id integer primary key autoincrement, ");
        // Charts are stored per entry with their chart id, index and parameters; duplicates are
        // possible because only id is a key.
        buffer.append("entryinfoid text, chartid text, chartindex text, content text,parameters text)");
        db.execSQL(buffer.toString());
    }

    /**
     * @param db SQLiteDatabase
     */
    private void createCacheEntryFormContent(SQLiteDatabase db) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("create table if not exists ").append(IFCacheConstants.TABLE_OFFLINE_FORM_CONTENT).append(" (id integer primary key autoincrement, ");
        buffer.append("entryinfoid text, content text, time text)");
        db.execSQL(buffer.toString());
    }

    /**
     * @param db SQLiteDatabase
     */
    private void createCacheEntryFormContentChart(SQLiteDatabase db) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("create table if not exists ").append(IFCacheConstants.TABLE_OFFLINE_FORM_CHART).append(" (id integer primary key autoincrement, ");
        // Form charts are looked up by chartname rather than by an index, unlike the report-level
        // chart table.
        buffer.append("entryinfoid text, chartname text, content text, parameters text)");
        db.execSQL(buffer.toString());
    }

    /**
     * @param db SQLiteDatabase
     */
    private void createCacheEntryFormContentReport(SQLiteDatabase db) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("create table if not exists ").append(IFCacheConstants.TABLE_OFFLINE_FORM_REPORT).append(" (id integer primary key autoincrement, ");
        // Form reports combine reportname and pagenumber per entry, with pagenumber again kept as
        // text.
        buffer.append("entryinfoid text, reportname text, pagenumber  text, content text, parameters text)");
        db.execSQL(buffer.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a database stored at version 9 opened with version 10 gives 9 < 10, so onCreate
        // reruns; missing tables are added, but existing tables keep their old columns.
        if (oldVersion < newVersion) {
            onCreate(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On a real downgrade oldVersion is greater than newVersion, so the condition is false and
        // the method returns without touching the tables.
        if (oldVersion < newVersion) {
            super.onDowngrade(db, oldVersion, newVersion);
        }
    }

}
