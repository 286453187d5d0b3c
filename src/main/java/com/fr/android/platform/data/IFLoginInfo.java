/*
 * Holds the current server, user and home page in a process-wide instance tied to the application
 * context. It stores each entry's offline JSON (content, parameter values, shown values) as text
 * columns of one table row, keyed by server URL, user name and entry id. Every static cache call
 * resolves that instance, opens the database through IFCacheProducer, finds or creates the entry's
 * row, reads or writes one column, and closes the database again. A missing context, or a database
 * that cannot be opened, turns writes into no-ops and reads into null.
 */
package com.fr.android.platform.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.core.utils.AppManager;
import com.fr.android.platform.common.cache.IFCacheConstants;
import com.fr.android.platform.common.cache.IFCacheProducer;
import com.fr.android.stable.IFLogger;

import org.json.JSONObject;

/**
 * Who is logged in to which report server (server URL, user, home page), and the offline copy of
 * each entry's description JSON (content, parameter values, shown values) in the
 * fr_offline_entry_info table of fine.db, one row per server, user and entry.
 */
public class IFLoginInfo {

    private static final String COL_CONTENT = "content";
    private static final String COL_PARA = "paravalue";
    private static final String COL_SHOW = "showvalue";

    private static IFLoginInfo instance;

    private final Context context;
    private String serverUrl = "";
    private String username = "";
    private String homePageUrl = "";

    private IFLoginInfo(Context context) {
        // The application context is kept rather than the caller's, so an activity passed in is
        // not retained.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static synchronized IFLoginInfo getInstance(Context context) {
        // An instance made without a context is rebuilt as soon as a caller supplies one;
        // otherwise the first instance stays.
        if (instance == null || (instance.context == null && context != null)) {
            instance = new IFLoginInfo(context);
        }
        return instance;
    }

    private static IFLoginInfo current() {
        return getInstance(AppManager.getInstance().getApplicationContext());
    }

    public String getServerUrl() {
        // A null or empty server URL falls back to the base server URL, and that value is also
        // part of every row key.
        return serverUrl == null || serverUrl.length() == 0 ? IFBaseFSConfig.getBaseServerURL() : serverUrl;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The home page the login gave; empty when nobody is logged in.
     */
    public String getHomePageUrl() {
        return homePageUrl;
    }

    private SQLiteDatabase open() {
        if (context == null) {
            return null;
        }
        try {
            return new IFCacheProducer(context).getWritableDatabase();
        } catch (Exception e) {
            IFLogger.error("cannot open offline cache: " + e.getMessage());
            return null;
        }
    }

    private String[] rowKey(String entryId) {
        // A null entry id is keyed the same way as an empty one.
        return new String[]{getServerUrl(), username, entryId == null ? "" : entryId};
    }

    private static final String WHERE = "serverid = ? and username = ? and entryid = ?";

    /**
     * The id of the entry's row, created when missing; -1 when there is no cache.
     */
    private int rowId(SQLiteDatabase db, String entryId) {
        // The row is looked up by the three-part key first, so repeated calls return the same id
        // instead of adding rows.
        Cursor cursor = db.query(IFCacheConstants.TABLE_OFFLINE_ENTRYINFO, new String[]{"id"}, WHERE, rowKey(entryId), null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        String[] key = rowKey(entryId);
        values.put("serverid", key[0]);
        values.put("username", key[1]);
        values.put("entryid", key[2]);
        // Returns the new row id from insert; SQLiteDatabase.insert gives -1 when the insert
        // fails.
        return (int) db.insert(IFCacheConstants.TABLE_OFFLINE_ENTRYINFO, null, values);
    }

    private void write(String entryId, String column, JSONObject json) {
        SQLiteDatabase db = open();
        if (db == null) {
            return;
        }
        try {
            // The row is created first when missing, so the update below finds a row to change.
            int id = rowId(db, entryId);
            ContentValues values = new ContentValues();
            // A null JSON stores SQL NULL, which read later reports as null.
            values.put(column, json == null ? null : json.toString());
            db.update(IFCacheConstants.TABLE_OFFLINE_ENTRYINFO, values, "id = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    private JSONObject read(String entryId, String column) {
        SQLiteDatabase db = open();
        if (db == null) {
            return null;
        }
        try {
            Cursor cursor = db.query(IFCacheConstants.TABLE_OFFLINE_ENTRYINFO, new String[]{column}, WHERE, rowKey(entryId), null, null, null);
            try {
                // A missing row or a NULL column both give null. Text that is not valid JSON is
                // logged below and also gives null.
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    return new JSONObject(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            IFLogger.error("offline cache of " + entryId + " unreadable: " + e.getMessage());
        } finally {
            db.close();
        }
        return null;
    }

    /**
     * The row id of the entry in the offline table (created on first use), -1 without a cache.
     */
    public static int getEntryInfoIdInTable(String entryId) {
        IFLoginInfo info = current();
        // Opens its own connection and closes it once the id is known; stored columns are left
        // untouched.
        SQLiteDatabase db = info.open();
        if (db == null) {
            return -1;
        }
        try {
            return info.rowId(db, entryId);
        } finally {
            db.close();
        }
    }

    public static void cacheEntryInfoShowValueJSON(String entryId, JSONObject json) {
        current().write(entryId, COL_SHOW, json);
    }

    public static JSONObject getEntryInfoShowValue(String entryId) {
        return current().read(entryId, COL_SHOW);
    }

    public static void cacheEntryInfoParaValueJSON(String entryId, JSONObject json) {
        current().write(entryId, COL_PARA, json);
    }

    public static JSONObject getEntryInfoParaValue(String entryId) {
        return current().read(entryId, COL_PARA);
    }

    public static void cacheEntryInfoContentValueJSON(String entryId, JSONObject json) {
        current().write(entryId, COL_CONTENT, json);
    }

    public static JSONObject getEntryInfoContentValue(String entryId) {
        return current().read(entryId, COL_CONTENT);
    }
}
