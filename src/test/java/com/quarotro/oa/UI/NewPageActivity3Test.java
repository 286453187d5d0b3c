/*
 * Tests the select page NewPageActivity3, opened for result from a detail page by openSelect.
 * openSelect replays the detail page's own APPPushSelectView call and checks the request code.
 * Each test logs in, builds MainActivity, and reuses openDetail and webView from
 * NewPageActivity2Test. Results travel back by handing the select page's result code and intent to
 * the detail page through receiveResult. Attachments here go through FileDownloadService, which
 * the test runs itself, and the file is shown in ReadFileActivity.
 */
package com.quarotro.oa.UI;

import static com.quarotro.oa.OaTestSupport.lastPageMessage;
import static com.quarotro.oa.OaTestSupport.login;
import static com.quarotro.oa.OaTestSupport.openPage;
import static com.quarotro.oa.OaTestSupport.pageCall;
import static com.quarotro.oa.OaTestSupport.pageValue;
import static com.quarotro.oa.OaTestSupport.waitFor;
import static com.quarotro.oa.UI.NewPageActivity2Test.openDetail;
import static com.quarotro.oa.UI.NewPageActivity2Test.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.Button;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quarotro.oa.OaTestSupport;
import com.quarotro.oa.R;
import com.quarotro.oa.View.MySwiperefreshLayout;
import com.quarotro.oa.newtab.MainActivity;
import com.quarotro.oa.service.FileDownloadService;
import com.quarotro.oa.utils.Constants;

import java.io.File;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewPageActivity3Test {

    private StubServer server;
    /**
     * The session id from login, expected as sid in the select page's URL.
     */
    private String sid;
    private MainActivity main;

    @Before
    public void logInAndOpenTheTabs() throws Exception {
        server = OaTestSupport.startServer();
        sid = login(RuntimeEnvironment.getApplication(), "zhangsan", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void chosenApproverGoesBackToTheDetailPageOnConfirm_whoseBackClosesItAtOnce() throws Exception {
        NewPageActivity2 detail = openDetail(main, 0, 0);
        ShadowActivity.IntentForResult select = openSelect(detail);
        NewPageActivity3 page = Robolectric.buildActivity(NewPageActivity3.class, select.intent).setup().get();
        WebView web = webView(page);
        // The select URL carries the detail's task id as taskId, plus sid and userCode.
        assertEquals(Constants.NEWPAGE_URL + "select.html?taskId=T1001&sid=" + sid + "&userCode=zhangsan",
                shadowOf(web).getLastLoadedUrl());
        openPage(web);

        Button ok = page.findViewById(R.id.head_right_btnOne);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        // 确定 only asks the page for its choice through sureButtonAction; the activity closes when
        // the page answers with APPSelectDismiss.
        assertEquals("sureButtonAction", lastPageMessage(web).getString("handlerName"));
        // The page answers 确定 with the approver the user checked (李四).
        pageCall(web, "APPSelectDismiss", "{\"data\":\"{\\\"userCode\\\":\\\"lisi\\\",\\\"name\\\":\\\"李四\\\"}\","
                + "\"title\":\"选择审批人\",\"url\":\"\",\"method\":\"selectDone\"}");
        // The data string nests the chosen approver as JSON inside JSON, and method names the
        // handler the detail page will receive.
        assertTrue(page.isFinishing());

        // The select page's result code and intent are handed to the detail page under the
        // original request intent, as happens when the select page returns.
        shadowOf(detail).receiveResult(select.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        JSONObject back = lastPageMessage(webView(detail));
        assertEquals("selectDone", back.getString("handlerName"));
        // data holds the approver as a JSON string, so it is parsed a second time to read
        // userCode.
        assertEquals("lisi", new JSONObject(back.getString("data")).getString("userCode"));
        detail.findViewById(R.id.head_left_btnTow).performClick(); // 返回
        // After a selection, a single 返回 click finishes the detail page.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void attachmentDownloadsThroughTheServiceAndShowsOnce_reportOpensInTheViewer_cancelledFilePickAnswersNull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NewPageActivity2 detail = openDetail(main, 0, 1);
        NewPageActivity3 page = Robolectric.buildActivity(NewPageActivity3.class,
                openSelect(detail).intent).setup().get();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(detail); // under the select page
        // Clears what the select page started during setup, so the checks below see only the
        // attachment's activities.
        shadowOf(page).clearNextStartedActivities();
        WebView web = webView(page);
        String html = openPage(web);

        // The third attachment (index 2) goes through FileDownloadService, and its done message
        // carries "3".
        pageCall(web, "APPShowAttachment", pageValue(html, "var A=").getAsJsonArray().get(2).toString());
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloadService.class.getName(), download.getComponent().getClassName());
        // handleIntent runs the service's work directly in the test; the page is told afterwards,
        // so the test waits for the started activity.
        Robolectric.buildIntentService(FileDownloadService.class, download).handleIntent();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        JSONObject done = lastPageMessage(web);
        assertEquals("attachmentDone", done.getString("handlerName"));
        assertEquals("3", done.getString("data"));

        Intent show = shadowOf(page).getNextStartedActivity();
        assertNull(shadowOf(page).getNextStartedActivity()); // shown once
        assertEquals(ReadFileActivity.class.getName(), show.getComponent().getClassName());
        String file = new File(Constants.DOWNLOAD_DIR, "expense-detail.csv").getPath();
        // The reader receives the saved file's path under Constants.DOWNLOAD_DIR as the filePath
        // extra.
        assertEquals(file, show.getStringExtra("filePath"));
        ReadFileActivity reader = Robolectric.buildActivity(ReadFileActivity.class, show).setup().get();
        WebView shown = reader.findViewById(R.id.readFileWV);
        waitFor(() -> shadowOf(shown).getLastLoadedUrl() != null);
        String shownHtml = new String(Files.readAllBytes(Paths.get(shadowOf(shown).getLastLoadedUrl().substring(7))),
                StandardCharsets.UTF_8);
        assertTrue(shownHtml.contains("酒店住宿(2晚)"));

        pageCall(web, "APPPushReportView", pageValue(html, "var R=").toString());
        Intent report = shadowOf(page).getNextStartedActivity();
        assertEquals(LoaderNormalUrlActivity.class.getName(), report.getComponent().getClassName());
        // As on the detail page, the report address uses localhost and the server's port.
        assertEquals("http://localhost:" + server.port() + "/ReportServer?reportlet=expense_stat.cpt",
                report.getStringExtra("url"));
        assertEquals("费用报销统计", report.getStringExtra("title"));

        // <input type=file>: the user cancels the pick (no photo was taken either).
        Uri[][] picked = {{}};
        // picked starts as an empty array, so null afterwards shows the cancel reached the
        // callback.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
    }

    @Test
    public void headerDialogRunsItsTarget_backButtonCloses_pullToRefreshReloadsAndStops() throws Exception {
        NewPageActivity3 page = Robolectric.buildActivity(NewPageActivity3.class,
                openSelect(openDetail(main, 0, 0)).intent).setup().get();
        WebView web = webView(page);
        openPage(web);
        // Sets two left buttons. The second button's url, DIALOG//取消&确定#jsName//clearSelect, gives
        // a confirm dialog whose positive button sends clearSelect to the page.
        pageCall(web, "pushViewController", "{\"right\":[],\"left\":["
                + "{\"imageName\":\"\",\"buttonName\":\"返回\",\"url\":\"toback_1\",\"prompt\":\"\"},"
                + "{\"imageName\":\"\",\"buttonName\":\"清空\",\"url\":\"DIALOG//取消&确定#jsName//clearSelect\","
                + "\"prompt\":\"清空已选的审批人？\"}]}");

        // The second left button, 清空, opens that confirm dialog.
        page.findViewById(R.id.head_left_btnTow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_pos).performClick();
        assertEquals("clearSelect", lastPageMessage(web).getString("handlerName"));

        MySwiperefreshLayout swipe = page.findViewById(R.id.swipeRefresh);
        int reloads = shadowOf(web).getReloadInvocations();
        // The spinner is set first, so that its being off later shows the page turned it off. The
        // listener is then read from SwipeRefreshLayout's mListener field by reflection and
        // called, as a pull would do.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        // Load progress of 100 is what stops the spinner.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(swipe.isRefreshing());

        // The first left button is 返回 with url toback_1, which closes the select page.
        page.findViewById(R.id.head_left_btnOne).performClick();
        assertTrue(page.isFinishing());
    }

    /** The detail page's 选择 (next approver): APPPushSelectView as the page calls it. */
    private static ShadowActivity.IntentForResult openSelect(NewPageActivity2 detail) throws Exception {
        WebView web = webView(detail);
        // Replays the argument of the detail page's own APPPushSelectView call.
        pageCall(web, "APPPushSelectView", pageValue(openPage(web), "call('APPPushSelectView',").toString());
        ShadowActivity.IntentForResult select = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(NewPageActivity3.class.getName(), select.intent.getComponent().getClassName());
        // This request code is what matches the result back to the detail page in receiveResult.
        assertEquals(NewPageActivity2.REQUEST_CODE_WEBVIEW, select.requestCode);
        return select;
    }
}
