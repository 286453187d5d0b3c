/*
 * Static helpers shared by the report tests. They build a reportlet URL on the local server and
 * open the report activity in three ways: from a URL and title, from a ready intent, or the way
 * the app does through LoaderNormalUrlActivity. Each way blocks with waitFor until the content UI
 * has a report UI, so callers can read the grid at once. waitForPage then waits for a given sheet
 * and page.
 */
package com.fr.android.report;

import static com.quarotro.oa.OaTestSupport.nextStarted;
import static com.quarotro.oa.OaTestSupport.waitFor;

import android.content.Intent;

import com.fr.android.IFBaseFSConfig;
import com.quarotro.oa.UI.LoaderNormalUrlActivity;
import com.quarotro.oa.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Opens a reportlet of the stand-in report server in the report activity and waits for its first page. */
final class ReportTestSupport {

    private ReportTestSupport() {
    }

    static String reportletUrl(StubServer server, String reportlet) {
        // The reportlet name is appended as it is, so a name with characters that need escaping
        // must already be encoded.
        return "http://localhost:" + server.port() + "/ReportServer?reportlet=" + reportlet;
    }

    static IFReportActivity openReport(String url, String title) {
        // The base server address is set before setup creates the activity.
        IFBaseFSConfig.setBaseServerURL(Constants.REPORT_SERVER);
        ActivityController<IFReportActivity> controller = Robolectric.buildActivity(IFReportActivity.class,
                IFReportActivity.intentForUrl(RuntimeEnvironment.getApplication(), url, title));
        IFReportActivity activity = controller.setup().get();
        waitFor(() -> activity.getContentUI().getReportUI() != null);
        return activity;
    }

    /** The report as an app page opens it: through LoaderNormalUrlActivity. */
    static IFReportActivity openFromApp(String url, String title) {
        IFBaseFSConfig.setBaseServerURL(Constants.REPORT_SERVER);
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), LoaderNormalUrlActivity.class);
        ask.putExtra("url", url);
        ask.putExtra("title", title);
        // LoaderNormalUrlActivity is built only to capture the intent it starts, and that intent
        // then opens the viewer.
        return open(nextStarted(Robolectric.buildActivity(LoaderNormalUrlActivity.class, ask).setup().get()));
    }

    static IFReportActivity open(Intent intent) {
        IFReportActivity activity = Robolectric.buildActivity(IFReportActivity.class, intent).setup().get();
        waitFor(() -> activity.getContentUI().getReportUI() != null);
        return activity;
    }

    /** Waits until the page shown is page of sheet. */
    static IFReportUI waitForPage(IFReportActivity activity, int sheet, int page) {
        waitFor(() -> {
            IFReportUI ui = activity.getContentUI().getReportUI();
            // Sheets count from 0 and pages from 1, matching the page label; waiting for (0, 2)
            // means the first sheet showing 2/3.
            return ui != null && ui.getSheetIndex() == sheet && ui.getCurPageIndex() == page;
        });
        // Read again after the wait, so the caller gets the current report UI.
        return activity.getContentUI().getReportUI();
    }
}
