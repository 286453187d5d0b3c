/*
 * Exercises the detail page NewPageActivity2, opened from MainActivity's list tabs after a login
 * against the StubServer. openDetail repeats the list page's APPPushViewDetail bridge call and
 * builds the activity from the intent MainActivity starts. Tests then feed the page's own bridge
 * calls back through pageCall, click the header buttons that pushViewController sets up, and check
 * three things: the messages the page receives through lastPageMessage, the intents started, and
 * flags in Constants. openDetail and webView are reused by NewPageActivity3Test.
 */
package com.quarotro.oa.UI;

import static com.quarotro.oa.OaTestSupport.lastPageMessage;
import static com.quarotro.oa.OaTestSupport.login;
import static com.quarotro.oa.OaTestSupport.nextStarted;
import static com.quarotro.oa.OaTestSupport.openPage;
import static com.quarotro.oa.OaTestSupport.pageCall;
import static com.quarotro.oa.OaTestSupport.pageValue;
import static com.quarotro.oa.OaTestSupport.screenText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.quarotro.oa.OaTestSupport;
import com.quarotro.oa.R;
import com.quarotro.oa.newtab.MainActivity;
import com.quarotro.oa.utils.Constants;
import com.umeng.socialize.ShareAction;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewPageActivity2Test {

    private StubServer server;
    /**
     * The session id returned by login; detail URLs must carry it as sid.
     */
    private String sid;
    /**
     * Kept so that the viewClose test can pause and resume MainActivity, which triggers its
     * reload.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void logInAndOpenTheTabs() throws Exception {
        server = OaTestSupport.startServer();
        // Login comes before MainActivity is built, so its tabs load with a session.
        sid = login(RuntimeEnvironment.getApplication(), "zhangsan", "123456");
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void toDoDetailOpensWithItsHeaderButtons_confirmThenApprove_share_back() throws Exception {
        NewPageActivity2 page = openDetail(main, 0, 0);
        WebView web = webView(page);
        // The detail URL is NEWPAGE_URL + detail.html with the item id, followed by sid and
        // userCode.
        assertEquals(Constants.NEWPAGE_URL + "detail.html?id=T1001&sid=" + sid + "&userCode=zhangsan",
                shadowOf(web).getLastLoadedUrl());
        // openPage returns the served HTML. The argument of its own pushViewController call is
        // replayed, so the header buttons are set exactly as the page sets them.
        String html = openPage(web);
        pageCall(web, "pushViewController", pageValue(html, "call('pushViewController',").toString());

        Button approve = page.findViewById(R.id.head_right_btnTow);
        // For a to-do item (tab 0), the second right button carries 同意.
        assertEquals("同意", approve.getText().toString());
        approve.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(screenText(confirm.getWindow().getDecorView()).contains("确定同意该申请吗？"));
        // Only confirming the dialog sends the approve handler to the page.
        confirm.findViewById(R.id.alert_btn_pos).performClick();
        assertEquals("approve", lastPageMessage(web).getString("handlerName"));

        // The first right button opens the share action with this activity and the item's title.
        page.findViewById(R.id.head_right_btnOne).performClick();
        ShareAction share = ShareAction.getLastOpened();
        assertSame(page, share.getActivity());
        assertEquals("李四的请假申请（年假3天）", share.getMedia().getTitle());

        page.findViewById(R.id.head_left_btnOne).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void doneDetailHeaderButtons_pageCall_link_toast() throws Exception {
        // Tab 1, item 0 is a finished item, whose header buttons act differently from the to-do
        // item's.
        NewPageActivity2 page = openDetail(main, 1, 0);
        WebView web = webView(page);
        pageCall(web, "pushViewController", pageValue(openPage(web), "call('pushViewController',").toString());

        page.findViewById(R.id.head_left_btnTow).performClick();
        assertEquals("refresh", lastPageMessage(web).getString("handlerName"));

        page.findViewById(R.id.head_right_btnOne).performClick();
        // On a finished item, the first right button only shows a toast instead of sharing.
        assertEquals("该事项已办结，仅供查看", ShadowToast.getTextOfLatestToast());

        // The link opens the address in a new page.
        page.findViewById(R.id.head_right_btnTow).performClick();
        // The link button starts an activity for result with request code 1009; building a page
        // from that intent shows which URL it loads.
        ShadowActivity.IntentForResult link = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1009, link.requestCode);
        NewPageActivity2 linked = Robolectric.buildActivity(NewPageActivity2.class, link.intent).setup().get();
        // The linked address is relative to the server base URL, not NEWPAGE_URL, and still gets
        // sid and userCode appended.
        assertEquals(server.baseUrl() + "pages/messages.html?sid=" + sid + "&userCode=zhangsan",
                shadowOf(webView(linked)).getLastLoadedUrl());
    }

    @Test
    public void attachmentDownloadsAndOpensOnce_reportOpensInTheViewer_cancelledFilePickAnswersNull() throws Exception {
        // Storage is granted first, so APPShowAttachment downloads without a permission prompt.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewPageActivity2 page = openDetail(main, 0, 1);
        WebView web = webView(page);
        String html = openPage(web);

        // The first attachment from the page's var A array, passed back unchanged as the bridge
        // argument.
        JsonObject pdf = pageValue(html, "var A=").getAsJsonArray().get(0).getAsJsonObject();
        pageCall(web, "APPShowAttachment", pdf.toString());
        Intent open = nextStarted(page);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The file is saved under Constants.DOWNLOAD_DIR with the attachment's file name, and the
        // next assertion checks it is byte-for-byte equal to the server's file.
        assertEquals(new File(Constants.DOWNLOAD_DIR, "budget-2024.pdf").getPath(), open.getData().getPath());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/budget-2024.pdf")),
                Files.readAllBytes(Paths.get(open.getData().getPath())));
        JSONObject done = lastPageMessage(web);
        assertEquals("attachmentDone", done.getString("handlerName"));
        // The page is told which attachment finished: "1" here for the first entry, and "3" for
        // the third entry in the select-page test.
        assertEquals("1", done.getString("data"));

        assertNull(shadowOf(page).getNextStartedActivity()); // opened once
        // var R holds the report's address and title, which the viewer receives as the url and
        // title extras.
        pageCall(web, "APPPushReportView", pageValue(html, "var R=").toString());
        Intent report = shadowOf(page).getNextStartedActivity();
        assertEquals(LoaderNormalUrlActivity.class.getName(), report.getComponent().getClassName());
        // The report address is built on localhost and the server's port rather than on baseUrl.
        assertEquals("http://localhost:" + server.port() + "/ReportServer?reportlet=expense_stat.cpt",
                report.getStringExtra("url"));
        assertEquals("费用报销统计", report.getStringExtra("title"));

        // <input type=file>: the user cancels the pick (no photo was taken either).
        Uri[][] picked = {{}};
        // The callback stores whatever the chooser answers. picked starts as an empty array, so a
        // null afterwards proves the callback ran with null.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
        // Answering the chooser's request with RESULT_CANCELED and no data is how the user's
        // cancel is delivered.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
    }

    @Test
    public void viewCloseClosesThePage_viewCloseRefreshAlsoReloadsTheToDoList() throws Exception {
        NewPageActivity2 page = openDetail(main, 1, 0);
        // Calling the WebViewClient directly with NEWPAGE_URL + viewClose acts as if the page had
        // navigated to that address.
        shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), Constants.NEWPAGE_URL + "viewClose");
        assertTrue(page.isFinishing());
        // Plain viewClose leaves the refresh flag false.
        assertFalse(Constants.viewCloseRefresh);

        page = openDetail(main, 1, 0);
        shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page),
                Constants.NEWPAGE_URL + "viewCloseRefresh");
        assertTrue(page.isFinishing());
        // The to-do tab's WebView, in fragment 0.
        WebView todo = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.webview);
        int reloads = shadowOf(todo).getReloadInvocations();
        // Pausing and resuming MainActivity makes it act on viewCloseRefresh: exactly one reload
        // of the to-do list, after which the flag is false again.
        mainController.pause().resume();
        assertEquals(reloads + 1, shadowOf(todo).getReloadInvocations());
        assertFalse(Constants.viewCloseRefresh);
    }

    /** Opens item `item` of list tab `tab` as its page does: APPPushViewDetail with the item's url and title. */
    static NewPageActivity2 openDetail(MainActivity main, int tab, int item) throws Exception {
        // getFragments() is indexed by tab, so tab selects the list fragment directly.
        Fragment list = main.getSupportFragmentManager().getFragments().get(tab);
        WebView web = list.getView().findViewById(R.id.webview);
        // var D in the list page's HTML is the array of items; item picks one entry.
        JsonObject entry = pageValue(openPage(web), "var D=").getAsJsonArray().get(item).getAsJsonObject();
        // The call carries the same five keys as the page's own call, with data, method and
        // navigationBar sent empty.
        JsonObject call = new JsonObject();
        call.add("url", entry.get("url"));
        call.addProperty("data", "");
        call.addProperty("method", "");
        call.add("title", entry.get("title"));
        call.addProperty("navigationBar", "");
        pageCall(web, "APPPushViewDetail", call.toString());
        // The detail intent is the one MainActivity starts in answer to the bridge call.
        Intent detail = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(NewPageActivity2.class, detail).setup().get();
    }

    static WebView webView(Activity page) {
        return page.findViewById(R.id.bridgeWebView);
    }
}
