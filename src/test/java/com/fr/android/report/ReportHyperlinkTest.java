/*
 * Opens the leave report's first page and taps three cells of its grid with synthetic touch
 * events, checking the intent the report starts for each. One opens IFWebViewActivity by GET, with
 * the target in the url extra. One opens it by POST, with WEB_POST set and a form-encoded body in
 * WEB_POST_PARAMETER. The last opens IFFormActivityWithPath for a formlet. Each intent is then
 * built into its activity to check what the target screen shows, and tap turns a cell's bounds
 * into a down and an up at its centre.
 */
package com.fr.android.report;

import static com.quarotro.oa.OaTestSupport.nextStarted;
import static com.quarotro.oa.OaTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fr.android.form.FormTestSupport;
import com.fr.android.form.IFForm;
import com.fr.android.form.IFFormActivityWithPath;
import com.fr.android.form.widget.IFLabelWidget;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Job 3: a cell hyperlink opens IFWebViewActivity, with GET, and with POST of web_post_parameter; a link to a form
 * opens IFFormActivityWithPath.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportHyperlinkTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cellLinksOpenTheWebPageAndFormScreens() {
        IFReportActivity activity = ReportTestSupport.openReport(ReportTestSupport.reportletUrl(server, "leave_stat.cpt"), "请假统计");
        IFAbstractGrid grid = ReportTestSupport.waitForPage(activity, 0, 1).getGrid();
        // Hyperlink targets resolve against the local server root, so the expected URLs are built
        // from its port.
        String root = "http://localhost:" + server.port();

        tap(grid, grid.getCell(1, 0));
        Intent get = nextStarted(activity);
        assertEquals(IFWebViewActivity.class.getName(), get.getComponent().getClassName());
        // The GET target carries its parameter percent-encoded as UTF-8 in the query.
        assertEquals(root + "/oa/pages/contacts.html?name=%E5%BC%A0%E4%B8%89", get.getStringExtra("url"));
        // The default of true means a missing extra fails the check, not only a true one.
        assertFalse(get.getBooleanExtra(IFWebViewActivity.WEB_POST, true));
        IFWebViewActivity page = Robolectric.buildActivity(IFWebViewActivity.class, get).setup().get();
        assertEquals("张三", page.webViewUI.getTitle());
        // The web view loaded exactly the address in the url extra.
        assertEquals(get.getStringExtra("url"), shadowOf(page.webViewUI.getWebView()).getLastLoadedUrl());

        tap(grid, grid.getCell(1, 4));
        Intent post = nextStarted(activity);
        assertEquals(root + "/oa/pages/detail.html", post.getStringExtra("url"));
        // The default of false makes a missing extra fail the check.
        assertTrue(post.getBooleanExtra(IFWebViewActivity.WEB_POST, false));
        // The POST body is form-encoded: the parameters are joined by & and their values are
        // percent-encoded.
        assertEquals("id=L01&name=%E5%BC%A0%E4%B8%89", post.getStringExtra(IFWebViewActivity.WEB_POST_PARAMETER));
        IFWebViewActivity posted = Robolectric.buildActivity(IFWebViewActivity.class, post).setup().get();
        assertEquals("请假详情", posted.webViewUI.getTitle());
        // posted, not loaded with GET
        assertNull(shadowOf(posted.webViewUI.getWebView()).getLastLoadedUrl());

        // a link to a form opens the form screen for its address
        tap(grid, grid.getCell(1, 1));
        Intent form = nextStarted(activity);
        assertEquals(IFFormActivityWithPath.class.getName(), form.getComponent().getClassName());
        assertEquals(root + "/ReportServer?formlet=dashboard.frm", form.getStringExtra("url"));
        IFFormActivityWithPath formScreen = Robolectric.buildActivity(IFFormActivityWithPath.class, form).setup().get();
        // The form loads asynchronously; waitForForm returns it once shown, and the label text
        // shows that the form's data came from the server.
        IFForm shown = FormTestSupport.waitForForm(formScreen);
        assertEquals("销售额合计: 9500", ((IFLabelWidget) shown.getWidgetByName("total0")).getTextView().getText().toString());
    }

    /** A finger down and up in the middle of the cell. */
    private static void tap(IFAbstractGrid grid, JSONObject cell) {
        // The bounds come from the grid and the events go to the grid itself, so both use the
        // grid's coordinate space.
        Rect bounds = grid.getCellBounds(cell);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.exactCenterX(), bounds.exactCenterY(), 0);
        // The up comes 50 ms after the down at the same point, a short tap with no movement.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bounds.exactCenterX(), bounds.exactCenterY(), 0);
        grid.dispatchTouchEvent(down);
        grid.dispatchTouchEvent(up);
        // Both events came from MotionEvent.obtain's pool, so they are recycled once dispatched.
        down.recycle();
        up.recycle();
    }
}
