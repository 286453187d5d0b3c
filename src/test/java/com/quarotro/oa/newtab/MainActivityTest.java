/*
 * Drives MainActivity under Robolectric against a freshly started server. It logs a user in,
 * builds the activity and checks what each of the five tab fragments' WebViews loaded. The to-do
 * page's count is fed back through the native bridge to check both the tab badge and a launcher
 * badge broadcast. Tab clicks are replayed to compare WebView reload counts and refresh broadcasts
 * before and after. Back is pressed to check the exit dialog. MyProfileFragmentTest reuses the
 * webView and tab helpers.
 */
package com.quarotro.oa.newtab;

import static com.quarotro.oa.OaTestSupport.login;
import static com.quarotro.oa.OaTestSupport.openPage;
import static com.quarotro.oa.OaTestSupport.pageCall;
import static com.quarotro.oa.OaTestSupport.pageValue;
import static com.quarotro.oa.OaTestSupport.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.quarotro.oa.OaTestSupport;
import com.quarotro.oa.R;
import com.quarotro.oa.utils.Constants;

import java.util.ArrayList;
import java.util.List;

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
public class MainActivityTest {

    private StubServer server;

    /**
     * One server per test: it is started here and stopped in stopServer, which JUnit runs even
     * when the test fails.
     */
    @Before
    public void startServer() {
        server = OaTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fiveTabsLoadTheirPagesRefreshOnSwitchShowTheToDoCountAndBackAsksToLeave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // login returns the session id, which every tab's URL below is expected to carry.
        String sid = login(app, "zhangsan", "123456");
        // A launcher that takes badge counts.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        // Registering a receiver that answers the badge action gives the package manager a
        // launcher to address, and the badge intent below is expected to carry that launcher's
        // package.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment list order is taken as the tab order: to-do, done, contacts, more, profile,
        // matching pages below.
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        String[] pages = {Constants.NEW_TASK, Constants.PROCESSED_TASK, Constants.CONTACT_LIST, Constants.MORE,
                Constants.MY_PROFILE};
        for (int i = 0; i < 5; i++) {
            // Every tab's WebView must have last loaded its page with the login's sid and the user
            // code as query parameters, e.g. NEW_TASK + "?sid=" + sid + "&userCode=" + the user
            // code.
            assertEquals(pages[i] + "?sid=" + sid + "&userCode=zhangsan", shadowOf(webView(tabs.get(i))).getLastLoadedUrl());
        }

        // The to-do page reports its count: badge on the tab and on the launcher icon.
        WebView todo = webView(tabs.get(0));
        // pageValue reads, from the opened to-do page, the value that follows the
        // call('APPShowTotalRows', marker. pageCall hands that value to the native handler of the
        // same name, so the badge follows what the page reports (2 here).
        pageCall(todo, "APPShowTotalRows", pageValue(openPage(todo), "call('APPShowTotalRows',").toString());
        // Runs queued main-thread work so that the badge update can land before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        // The badge text comes before the first tab's title in the bar's text, so "2\n待办\n已办"
        // means a badge of 2 on the to-do tab.
        assertTrue(screenText(bar).startsWith("2\n待办\n已办"));
        // last picks the latest badge broadcast, so an earlier count sent with the same action
        // would not satisfy the check.
        Intent badge = last(app, "android.intent.action.BADGE_COUNT_UPDATE");
        assertEquals(2, badge.getIntExtra("badge_count", 0));
        assertEquals("com.example.launcher", badge.getPackage());

        // Switching between to-do and done refreshes the other list, from the first switch on; "more"
        // refreshes on every visit.
        int[] before = reloads(tabs);
        tab(bar, "已办");
        tab(bar, "待办");
        tab(bar, "更多");
        int[] after = reloads(tabs);
        // Each click is expected to send one refresh broadcast, in click order: 已办, then 待办, then
        // 更多 give the suffixes 1, 0, 2.
        assertEquals("[splushmessage1, splushmessage0, splushmessage2]", refreshes(app).toString());
        // Exactly one reload each on to-do, done and more; the contacts and profile counts are not
        // checked.
        assertEquals(before[0] + 1, after[0]);
        assertEquals(before[1] + 1, after[1]);
        assertEquals(before[3] + 1, after[3]);
        // Tabs are shown and hidden rather than replaced: the last visited more tab is visible,
        // and to-do is hidden but kept.
        assertTrue(tabs.get(3).isVisible() && tabs.get(0).isHidden());

        // Back asks before leaving; 取消 stays.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(screenText(ask.getWindow().getDecorView()).contains("您确定要退出应用吗？"));
        // alert_btn_pos is the 取消 button here; the dialog closes and the activity keeps running.
        ask.findViewById(R.id.alert_btn_pos).performClick();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
    }

    /**
     * Needs the fragment's view to exist already; returns the WebView with id webview inside it.
     */
    static WebView webView(Fragment tab) {
        return tab.getView().findViewById(R.id.webview);
    }

    /**
     * Matches the tab by its title as content description and clicks the first match; a missing
     * title throws IndexOutOfBoundsException. Idling the main looper afterwards runs the
     * selection's queued work before the caller checks anything.
     */
    static void tab(BottomNavigationBar bar, String title) {
        ArrayList<View> found = new ArrayList<>();
        bar.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Snapshot of each tab WebView's reload count, indexed like the fragment list.
     */
    private static int[] reloads(List<Fragment> tabs) {
        int[] n = new int[tabs.size()];
        for (int i = 0; i < n.length; i++) {
            n[i] = shadowOf(webView(tabs.get(i))).getReloadInvocations();
        }
        return n;
    }

    /**
     * Collects the actions of all recorded broadcasts that start with splushmessage, in the order
     * they were sent. Broadcasts without an action are skipped.
     */
    private static List<String> refreshes(Application app) {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getAction() != null && i.getAction().startsWith("splushmessage")) {
                out.add(i.getAction());
            }
        }
        return out;
    }

    /**
     * Scans every recorded broadcast and keeps the last one with the given action. It fails the
     * test with an AssertionError if none was sent.
     */
    private static Intent last(Application app, String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            found = action.equals(i.getAction()) ? i : found;
        }
        if (found == null) {
            throw new AssertionError("no broadcast " + action);
        }
        return found;
    }
}
