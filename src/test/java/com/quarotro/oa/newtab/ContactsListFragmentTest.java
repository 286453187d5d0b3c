/*
 * Tests how the contacts tab, fragment index 2 of MainActivity, turns bridge calls and
 * tel:/mailto: links into an action sheet, phone calls and mail intents. Contact data comes from
 * the page's var N array. pickFromSheet reads and clicks rows of the newest dialog, and assertCall
 * checks the next intent MainActivity started. The call permission decides whether a chosen number
 * is called at once or only after onRequestPermissionsResult arrives with CODE_CALL_PHONE.
 */
package com.quarotro.oa.newtab;

import static com.quarotro.oa.OaTestSupport.login;
import static com.quarotro.oa.OaTestSupport.openPage;
import static com.quarotro.oa.OaTestSupport.pageCall;
import static com.quarotro.oa.OaTestSupport.pageValue;
import static com.quarotro.oa.OaTestSupport.screenText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.quarotro.oa.OaTestSupport;
import com.quarotro.oa.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsListFragmentTest {

    private StubServer server;

    @Before
    public void startServer() {
        server = OaTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void numbersOfTheSheetAndTelLinksCallMailtoLinksWrite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        login(app, "zhangsan", "123456");
        // CALL_PHONE is granted up front, so picking a number starts the call straight away.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selects the 通讯录 tab, whose fragment is index 2.
        MainActivityTest.tab(main.findViewById(R.id.bottom_navigation_bar), "通讯录");
        WebView contacts = MainActivityTest.webView(main.getSupportFragmentManager().getFragments().get(2));
        String html = openPage(contacts);

        // 拨号 of the first contact: a sheet of both numbers; the second one is called.
        JsonObject first = pageValue(html, "var N=").getAsJsonArray().get(0).getAsJsonObject();
        pageCall(contacts, "APPShowSheetAlert", first.toString());
        // An index of -1 reads the rows without clicking. A contact's sheet lists each of its
        // numbers, one per line.
        assertEquals("13800000001\n010-61234501\n", pickFromSheet(-1));
        // Row 1 is the second number, the landline, which is the one dialled.
        pickFromSheet(1);
        assertCall(main, Intent.ACTION_CALL, "tel:010-61234501");

        // A tel: link, after a contact's sheet is cancelled: a sheet of its own number.
        pageCall(contacts, "APPShowSheetAlert", first.toString());
        // The sheet is cancelled, so the tel: link below opens a sheet holding only its own
        // number.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(contacts).getWebViewClient().shouldOverrideUrlLoading(contacts, "tel:13800000002");
        assertEquals("13800000002\n", pickFromSheet(0));
        assertCall(main, Intent.ACTION_CALL, "tel:13800000002");

        // A mailto: link writes a mail.
        shadowOf(contacts).getWebViewClient().shouldOverrideUrlLoading(contacts, "mailto:lisi@company.example");
        // A mailto: link uses ACTION_SENDTO with the link as data, not ACTION_CALL.
        assertCall(main, Intent.ACTION_SENDTO, "mailto:lisi@company.example");
    }

    @Test
    public void aTelLinkAllowedAfterARefusedSheetOffersItsOwnNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        login(app, "zhangsan", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.tab(main.findViewById(R.id.bottom_navigation_bar), "通讯录");
        Fragment tab = main.getSupportFragmentManager().getFragments().get(2);
        WebView contacts = MainActivityTest.webView(tab);
        JsonObject first = pageValue(openPage(contacts), "var N=").getAsJsonArray().get(0).getAsJsonObject();
        String[] call = {Manifest.permission.CALL_PHONE};

        // 拨号 of a contact, the call permission refused; then a tel: link, the permission allowed.
        pageCall(contacts, "APPShowSheetAlert", first.toString());
        // A refusal for the first sheet's request: no call follows, and that contact's numbers are
        // not offered again.
        tab.onRequestPermissionsResult(ContactsListFragment.CODE_CALL_PHONE, call, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(contacts).getWebViewClient().shouldOverrideUrlLoading(contacts, "tel:13800000002");
        shadowOf(app).grantPermissions(call);
        // The grant that answers the tel: link's request offers a sheet holding only that link's
        // number.
        tab.onRequestPermissionsResult(ContactsListFragment.CODE_CALL_PHONE, call, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("13800000002\n", pickFromSheet(-1));
    }

    /** Texts of the open action sheet's rows; clicks row index (none when negative). */
    private static String pickFromSheet(int index) {
        // The rows are the children of action_sheet_items in the newest dialog; screenText joins
        // their texts, ending each with a newline.
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items);
        String texts = screenText(rows);
        if (index >= 0) {
            rows.getChildAt(index).performClick();
            // Runs what the click queued on the main looper before the caller checks the started
            // intents.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return texts;
    }

    private static void assertCall(MainActivity main, String action, String uri) {
        // Consumes the intent, so each check sees the next one started after the previous check.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(uri, started.getDataString());
    }
}
