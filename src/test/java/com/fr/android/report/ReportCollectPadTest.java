/*
 * Runs the report viewer under a large landscape qualifier (sw720dp-land) and checks three things.
 * The pad variants of the content UI and the report UI must be chosen. The first page's cells and
 * its page label must load. The collect action must add the report to the server's favourites and
 * then remove it. The favorites helper reads the server's list directly over HTTP, so the
 * assertions check the server's state and not only the button label.
 */
package com.fr.android.report;

import static com.quarotro.oa.OaTestSupport.startServer;
import static com.quarotro.oa.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.android.parameter.ui.action.IFCollectAction;
import com.fr.android.parameter.ui.action.IFPageAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Job 4: on a pad-sized screen the report shows IFReportUI4Pad, and collect toggles the favourite on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class ReportCollectPadTest {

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
    public void padReportCollectsAndUncollects() throws Exception {
        String url = ReportTestSupport.reportletUrl(server, "expense_stat.cpt");
        IFReportActivity activity = ReportTestSupport.openReport(url, "费用统计");
        assertTrue(activity.getContentUI() instanceof IFReportContentUI4PadWithPath);
        // Sheet 0, page 1: sheets are counted from 0 and pages from 1, which matches the label
        // 1/1.
        IFReportUI ui = ReportTestSupport.waitForPage(activity, 0, 1);
        assertTrue(ui instanceof IFReportUI4Pad);
        assertEquals("王五", ui.getGrid().getCellText(1, 0));
        assertEquals("7646", ui.getGrid().getCellText(7, 2));
        assertEquals("1/1", ui.getTopBar().getAction(IFPageAction.class).getLabel());

        IFCollectAction collect = ui.getTopBar().getAction(IFCollectAction.class);
        assertFalse(collect.isCollected());
        collect.performClick();
        // The collected state flips only after the server has answered, so waitFor polls until it
        // does.
        waitFor(collect::isCollected);
        assertEquals("已收藏", collect.getLabel());
        // The favourite's id is the full reportlet URL the report was opened with.
        assertTrue(favorites().contains("\"id\":\"" + url + "\""));

        collect.performClick();
        waitFor(() -> !collect.isCollected());
        assertEquals("收藏", collect.getLabel());
        // After uncollecting, the server's list is empty.
        assertEquals("{\"favorites\":[]}", favorites());
    }

    /**
     * Calls the list command of the favourites endpoint and returns the raw JSON body as UTF-8
     * text.
     */
    private String favorites() throws Exception {
        try (InputStream in = new URL("http://localhost:" + server.port() + "/ReportServer?op=fr_favorite&cmd=list").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
