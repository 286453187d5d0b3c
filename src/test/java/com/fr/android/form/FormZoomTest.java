/*
 * Covers a report widget inside dashboard.frm and the pad's second index pane. The first test
 * reads the report's grid, double taps the widget with synthetic touch events, and follows the
 * started intents: the form starts IFZoomActivity with the widget name, and that activity starts
 * IFZoomTipActivity the first time only. The second test uses pad qualifiers and calls
 * IFFormRouter.showInSecondIndexRightView on a plain FrameLayout three times. The node URL decides
 * what replaces the pane's content: a reportlet gives a report view, a formlet gives a pad form
 * view, and any other address gives a web view.
 */
package com.fr.android.form;

import static com.quarotro.oa.OaTestSupport.nextStarted;
import static com.quarotro.oa.OaTestSupport.startServer;
import static com.quarotro.oa.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fr.android.base.IFBaseWebView;
import com.fr.android.form.widget.IFReportWidget;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.platform.index.IFFormRouter;
import com.fr.android.report.IFReportContentUI4PadRightView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Job 4: a report widget's pages in the form, a double tap zooms it, the first zoom's tip, and the pad's second index pane. */
@RunWith(RobolectricTestRunner.class)
public class FormZoomTest {

    /**
     * A fresh stub server is started in setUp and stopped in tearDown for each test.
     */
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
    public void reportWidgetZoomsOnDoubleTapAndTipCloses() {
        IFFormActivity activity = FormTestSupport.open(server, "dashboard.frm", "销售看板");
        IFForm form = FormTestSupport.waitForForm(activity);
        IFReportWidget report = (IFReportWidget) form.getWidgetByName("report0");
        // the report's page inside the form
        assertEquals("王五", report.getReportUI().getGrid().getCellText(1, 0));
        assertEquals(1, report.getCurrentPageIndex());

        doubleTap(report);
        Intent zoomIntent = nextStarted(activity);
        assertEquals(IFZoomActivity.class.getName(), zoomIntent.getComponent().getClassName());
        assertEquals("report0", zoomIntent.getStringExtra("widgetName"));
        // The zoom screen is built from the intent alone, so it creates its own widget, which the
        // identity check below confirms.
        IFZoomActivity zoom = Robolectric.buildActivity(IFZoomActivity.class, zoomIntent).setup().get();
        IFReportWidget zoomed = find(zoom.getWindow().getDecorView(), IFReportWidget.class);
        assertNotNull(zoomed);
        assertTrue(zoomed != report);
        assertEquals("王五", zoomed.getReportUI().getGrid().getCellText(1, 0));

        // the first zoom on the device shows the tip over the zoomed widget, later ones do not
        Intent tipIntent = nextStarted(zoom);
        assertEquals(IFZoomTipActivity.class.getName(), tipIntent.getComponent().getClassName());
        IFZoomTipActivity tip = Robolectric.buildActivity(IFZoomTipActivity.class, tipIntent).setup().get();
        // The tip's theme must be translucent so the zoomed widget stays visible behind it.
        assertTrue(tip.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        Button ok = find(tip.getWindow().getDecorView(), Button.class);
        assertEquals("我知道了", String.valueOf(ok.getText()));
        ok.performClick();
        assertTrue(tip.isFinishing());
        // A second zoom activity, built after the tip was dismissed, starts no further activity,
        // so the tip has been marked as shown.
        assertNull(shadowOf(Robolectric.buildActivity(IFZoomActivity.class, zoomIntent).setup().get()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void secondIndexPaneOpensReportFormOrWebPage() throws Exception {
        // A bare activity hosts a FrameLayout that stands in for the pad's right pane.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout pane = new FrameLayout(host);
        host.setContentView(pane);
        String root = "http://localhost:" + server.port() + "/ReportServer";

        // Each call returns true once it has put a view into the pane.
        assertTrue(IFFormRouter.showInSecondIndexRightView(host, pane, node("1", root + "?reportlet=expense_stat.cpt")));
        assertTrue(pane.getChildAt(0) instanceof IFReportContentUI4PadRightView);
        IFReportContentUI4PadRightView reportView = (IFReportContentUI4PadRightView) pane.getChildAt(0);
        waitFor(() -> reportView.getReportUI() != null);
        assertEquals("王五", reportView.getReportUI().getGrid().getCellText(1, 0));

        assertTrue(IFFormRouter.showInSecondIndexRightView(host, pane, node("2", root + "?formlet=dashboard.frm")));
        // The form view replaces the report view instead of stacking on top of it.
        assertEquals(1, pane.getChildCount());
        IFFormContentUI4PadRightView formView = (IFFormContentUI4PadRightView) pane.getChildAt(0);
        waitFor(() -> formView.formUI != null);
        assertTrue(formView.formUI instanceof IFForm4Pad);
        // Pull-to-refresh is disabled for a form shown in the pane.
        assertTrue(!formView.formUI.getRefreshLayout().isEnabled());

        // A URL with neither reportlet nor formlet goes to a web view.
        assertTrue(IFFormRouter.showInSecondIndexRightView(host, pane, node("3", "http://localhost:" + server.port() + "/oa/")));
        assertTrue(pane.getChildAt(0) instanceof IFBaseWebView);
    }

    /**
     * Builds an entry node from the same id, text and url keys that IFEntryNode reads elsewhere.
     */
    private static IFEntryNode node(String id, String url) throws Exception {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("text", "节点" + id);
        json.put("url", url);
        return new IFEntryNode(json);
    }

    /**
     * Sends two down/up pairs at the same point. Each press lasts 40 ms, and the second down comes
     * 120 ms after the first, well inside the platform's double-tap timeout. Times use
     * uptimeMillis, the clock base MotionEvent expects.
     */
    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = 20;
        float y = 20;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 120, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 160, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The search is depth-first and checks the root itself first. It returns the first view of the
     * type found, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
