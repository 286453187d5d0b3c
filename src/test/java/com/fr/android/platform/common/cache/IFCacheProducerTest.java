/*
 * Checks that IFCacheProducer creates all eleven offline tables at LAST_DB_VERSION on a new
 * database. It also checks that a version-9 database holding only fr_offline_server is upgraded to
 * version 10 with the other tables added and its row kept. The first test also checks
 * IFLocalHistory's lookup by id through a nested entry tree. Tables are compared as sorted name
 * sets read from sqlite_master, so their order does not matter.
 */
package com.fr.android.platform.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fr.android.platform.data.IFLocalHistory;
import com.fr.android.platform.data.bean.IFEntryNode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class IFCacheProducerTest {

    /**
     * A TreeSet, so the comparison with the names read back ignores order.
     */
    private static final Set<String> TABLES = new TreeSet<>(List.of("mapplot", "cover_table", "fr_offline_server",
            "fr_offline_entry_info", "fr_offline_entry_page_content", "fr_offline_entry_chart",
            "fr_offline_entry_form_content", "fr_offline_entry_form_chart", "fr_offline_entry_form_report",
            "fr_offline_tempstorage", "fr_offline_entry_write_widget"));

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void createsTheOfflineDatabaseAndFindsEntriesById() throws Exception {
        SQLiteDatabase db = new IFCacheProducer(context).getWritableDatabase();
        assertEquals(IFCacheConstants.LAST_DB_VERSION, db.getVersion());
        assertEquals(TABLES, tables(db));

        // Node 3 sits two levels below the root, so the lookup must search descendants and not
        // only top-level nodes.
        IFLocalHistory.setRootData(Collections.singletonList(new IFEntryNode(new JSONObject(
                "{id:'1',text:'销售',children:[{id:'2',text:'月报',children:[{id:'3',text:'日报',url:'d.cpt'}]}]}"))));
        assertEquals("d.cpt", IFLocalHistory.findNodeWithID("3").getUrl());
        assertNull(IFLocalHistory.findNodeWithID("4"));
        // An unknown id gives an empty title rather than null.
        assertEquals("", IFLocalHistory.findNodeWithIDTitle("4"));
    }

    @Test
    public void upgradeAddsTheMissingTablesAndKeepsRows() {
        // The old database is created by hand at the path the producer opens, so the producer
        // finds an existing file and upgrades it instead of creating a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(IFCacheConstants.DB_NAME), null);
        old.execSQL("create table fr_offline_server (id integer primary key autoincrement, name text, serverurl text,"
                + " username text, userpassword text, content text, time text)");
        ContentValues row = new ContentValues();
        row.put("name", "总部");
        old.insert("fr_offline_server", null, row);
        // Version 9 is below the current version, so opening the database runs the upgrade path.
        old.setVersion(9);
        old.close();

        SQLiteDatabase db = new IFCacheProducer(context).getWritableDatabase();
        assertEquals(10, db.getVersion());
        assertEquals(TABLES, tables(db));
        try (Cursor c = db.rawQuery("select name from fr_offline_server", null)) {
            c.moveToFirst();
            assertEquals("总部", c.getString(0));
        }
    }

    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new TreeSet<>();
        // Leaves out android_metadata, which Android adds to every database, and sqlite_sequence,
        // which SQLite adds for autoincrement keys.
        try (Cursor c = db.rawQuery("select name from sqlite_master where type = ? and name not in (?, ?)",
                new String[]{"table", "android_metadata", "sqlite_sequence"})) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }
}
