/*
 * Follows a report request from an app web page into the report viewer, then through its pages and
 * sheets. The reports page (NewPageActivity2) receives an APPPushReportView call through its
 * JavaScript bridge object. That call starts LoaderNormalUrlActivity, which in turn starts
 * IFReportActivity and finishes. The viewer is then checked for its phone layout, its entry
 * history record, the page background drawn behind the cells, and its row texts. Last it is moved
 * by page-down, page-up, the page-number dialog and the sheet bar, and each step waits for the
 * expected sheet and page with ReportTestSupport.waitForPage.
 */
package com.fr.android.report;

import static com.quarotro.oa.OaTestSupport.nextStarted;
import static com.quarotro.oa.OaTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ListView;

import com.fr.android.parameter.ui.action.IFPageAction;
import com.fr.android.platform.data.IFLocalHistory;
import com.github.lzyzsd.jsbridge.util.BridgeUtil;
import com.github.lzyzsd.jsbridge.view.BridgeWebView;
import com.quarotro.oa.R;
import com.quarotro.oa.UI.LoaderNormalUrlActivity;
import com.quarotro.oa.UI.NewPageActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.StubServer;

/** Job 1: a reportlet asked for by an app page (APPPushReportView) opens in the report viewer; paging and sheets. */
@RunWith(RobolectricTestRunner.class)
public class ReportPagesTest {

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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reportletOpensAndPagesAndSheetsMove() {
        // the "统计报表" page of the app (reports.html) asks for a report the way its links do
        Intent pageIntent = new Intent(RuntimeEnvironment.getApplication(), NewPageActivity2.class);
        // The page data is a JSON string naming the html page and its title; the other fields are
        // left empty.
        pageIntent.putExtra("data", "{\"url\":\"reports.html\",\"title\":\"统计报表\",\"data\":\"\",\"method\":\"\",\"navigationBar\":\"\"}");
        NewPageActivity2 reports = Robolectric.buildActivity(NewPageActivity2.class, pageIntent).setup().get();
        BridgeWebView web = reports.findViewById(R.id.bridgeWebView);
        // The bridge's native interface is the object the page's script would call; getting it
        // from the web view's shadow lets the test make the same call without running any script.
        BridgeWebView.NativeInterface bridge = (BridgeWebView.NativeInterface) shadowOf(web).getJavascriptInterface(BridgeUtil.NATIVE_INTERFACE_NAME);
        // The payload carries the title and the reportlet URL; the last argument is left empty.
        bridge.send("APPPushReportView", "{\"title\":\"请假统计\",\"url\":\"" + ReportTestSupport.reportletUrl(server, "leave_stat.cpt") + "\"}", "");
        Intent ask = nextStarted(reports);
        assertEquals(LoaderNormalUrlActivity.class.getName(), ask.getComponent().getClassName());
        LoaderNormalUrlActivity page = Robolectric.buildActivity(LoaderNormalUrlActivity.class, ask).setup().get();
        Intent viewer = nextStarted(page);
        assertEquals(IFReportActivity.class.getName(), viewer.getComponent().getClassName());
        // LoaderNormalUrlActivity only passes the request on, and has finished by the time the
        // viewer is started.
        assertTrue(page.isFinishing());

        // open builds the started intent into the viewer and waits until a report UI exists.
        IFReportActivity activity = ReportTestSupport.open(viewer);
        IFReportUI ui = ReportTestSupport.waitForPage(activity, 0, 1);
        // With no screen-size qualifier on this test, the phone report UI is used.
        assertTrue(ui instanceof IFReportUI4Phone);
        // opened as an entry (its id the reportlet) that the app put into the entry history
        assertEquals("leave_stat.cpt", activity.getContentUI().getEntryID());
        // The history is looked up by the reportlet id, and the stored text is the title passed in
        // the bridge call.
        assertEquals("请假统计", IFLocalHistory.findNodeWithID("leave_stat.cpt").getText());
        // the report's page background behind the cells
        Bitmap drawn = Bitmap.createBitmap(ui.getGrid().getWidth(), ui.getGrid().getHeight(), Bitmap.Config.ARGB_8888);
        ui.getGrid().draw(new Canvas(drawn));
        Rect cell = ui.getGrid().getCellBounds(ui.getGrid().getCell(1, 0));
        // The sample point sits 3 pixels inside the cell's bottom-left corner, away from the text,
        // where the background colour shows.
        assertEquals(Color.rgb(255, 248, 225), drawn.getPixel(cell.left + 3, cell.bottom - 3));
        assertEquals(Arrays.asList("姓名", "部门", "类型", "天数", "开始日期"), ui.getGrid().getRowTexts(0));
        assertEquals(Arrays.asList("张三", "研发部", "年假", "3", "2024-05-08"), ui.getGrid().getRowTexts(1));
        IFPageAction paging = ui.getBottomBar().getAction(IFPageAction.class);
        // First page of sheet 0, out of three pages.
        assertEquals("1/3", paging.getLabel());

        // After each move the test fetches ui and the paging action again instead of reusing the
        // old ones.
        paging.getPageDownView().performClick();
        ui = ReportTestSupport.waitForPage(activity, 0, 2);
        assertEquals("孙八", ui.getGrid().getCellText(1, 0));
        paging = ui.getBottomBar().getAction(IFPageAction.class);
        assertEquals("2/3", paging.getLabel());

        paging.getPageUpView().performClick();
        ui = ReportTestSupport.waitForPage(activity, 0, 1);
        assertEquals("张三", ui.getGrid().getCellText(1, 0));

        ui.getBottomBar().getAction(IFPageAction.class).getPageTextView().performClick();
        // Clicking the page label opens an AlertDialog with one list row per page.
        AlertDialog turn = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView pages = turn.getListView();
        assertEquals(3, pages.getCount());
        // List position 2 is the third page, since positions count from 0 and pages from 1.
        pages.performItemClick(pages.getChildAt(2), 2, 2);
        ui = ReportTestSupport.waitForPage(activity, 0, 3);
        assertEquals(Arrays.asList("陈三", "褚四"), Arrays.asList(ui.getGrid().getCellText(1, 0), ui.getGrid().getCellText(2, 0)));

        // The second sheet tab selects sheet 1, which opens at page 1 and has a single page.
        ui.getSheetBar().getChildAt(1).performClick();
        ui = ReportTestSupport.waitForPage(activity, 1, 1);
        assertEquals(Arrays.asList("部门", "人次", "天数合计"), ui.getGrid().getRowTexts(0));
        assertEquals(Arrays.asList("研发部", "5", "20"), ui.getGrid().getRowTexts(1));
        assertEquals("1/1", ui.getBottomBar().getAction(IFPageAction.class).getLabel());
    }
}
