/*
 * Checks DatabaseHelper's Consumer storage per user: it saves a list, saves again with a changed
 * address for an existing customer code, then reads the user's rows back. A second save with a
 * known cusCode updates that row instead of adding one and keeps the first-saved order. The
 * zs_xintai database file must exist afterwards.
 */
package com.quarotro.oa.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarotro.oa.data.sqlite.Consumer;
import com.quarotro.oa.data.sqlite.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The local store the app opens at its start (MyAppLication.initDatabse, database "zs_xintai"). */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Test
    public void customersAreSavedThenUpdatedByCustomerCode() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper db = DatabaseHelper.getDatabaseHelper();

        // The first save adds C1 and C2; the second sends only C1 with a new address. Two rows
        // remain: C1 first with the new address, and C2 untouched.
        db.SaveToDatabase(consumers("[" + customer("C1", "李四", "人民路1号") + "," + customer("C2", "王五", "中山路2号") + "]"),
                Consumer.class, "zhangsan");
        db.SaveToDatabase(consumers("[" + customer("C1", "李四", "南京路8号") + "]"), Consumer.class, "zhangsan");

        List<Consumer> mine = db.getDatabase(Consumer.class, "zhangsan");
        assertEquals(2, mine.size());
        assertEquals("C1", mine.get(0).getCusCode());
        assertEquals("南京路8号", mine.get(0).getAddress());
        assertEquals("中山路2号", mine.get(1).getAddress());
        assertTrue(app.getDatabasePath("zs_xintai").isFile());
    }

    /**
     * Builds the JSON by concatenation without escaping, so the arguments must not hold quotes or
     * backslashes.
     */
    private static String customer(String code, String name, String address) {
        return "{\"cusCode\":\"" + code + "\",\"agentCode\":\"zhangsan\",\"entryagent\":\"zhangsan\",\"customerName\":\""
                + name + "\",\"sex\":\"男\",\"address\":\"" + address + "\",\"addressprovince\":\"上海\","
                + "\"addresscity\":\"上海\",\"addresscountry\":\"中国\",\"latitude\":\"31.23\",\"longitude\":\"121.47\"}";
    }

    /** Customers as a server reply lists them. */
    private static List<Consumer> consumers(String json) {
        // The anonymous TypeToken subclass keeps the List<Consumer> element type for Gson.
        return new Gson().fromJson(json, new TypeToken<List<Consumer>>() { }.getType());
    }
}
