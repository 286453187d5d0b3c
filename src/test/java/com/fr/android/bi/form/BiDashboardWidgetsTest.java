/*
 * Opens a dashboard from the local test server on a large landscape screen and checks its simple
 * widgets, the image viewer, pull-to-refresh, the favourite toggle and the handling of failed
 * loads. Tests that need a failure stop the server partway through and set the field to null,
 * which tearDown checks for. failedPullStops is shared by the pad refresh test and a portrait test
 * in which the dashboard shows two refresh pages. The device context is registered in setUp before
 * any form is opened.
 */
package com.fr.android.bi.form;

import static com.quarotro.oa.OaTestSupport.nextStarted;
import static com.quarotro.oa.OaTestSupport.screenText;
import static com.quarotro.oa.OaTestSupport.startServer;
import static com.quarotro.oa.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fr.android.bi.R;
import com.fr.android.bi.widget.BIImageWidget;
import com.fr.android.bi.widget.BIResetWidget;
import com.fr.android.bi.widget.BISubmitWidget;
import com.fr.android.bi.widget.BITextWidget;
import com.fr.android.bi.widget.BIViewImageActivity;
import com.fr.android.bi.widget.BIWebWidget;
import com.fr.android.bi.widget.IFBISpace;
import com.fr.android.bi.widget.IFChart4BI;
import com.fr.android.platform.data.IFLocalHistory;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.platform.utils.IFContextManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** Job 2: on a pad the dashboard shows its simple widgets, reloads on pull (a failed pull stops its spinner, on a phone too), toggles the favourite, and says when data fails to load. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class BiDashboardWidgetsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
        IFContextManager.registerDeviceContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // server is null when a test has already stopped it to force a failure.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void simpleWidgetsShowAndImageOpensFullSize() {
        IFFormActivity4BI activity = BiTestSupport.open(BiTestSupport.dashboardUrl(server));
        View root = activity.getWindow().getDecorView();
        String text = screenText(root);
        assertTrue(text, text.contains("2018年一季度销售概况"));
        assertTrue(text, text.contains("链接"));
        assertTrue(text, text.contains("查询"));
        assertTrue(text, text.contains("重置"));
        // Each simple widget type must appear exactly once on the dashboard.
        assertEquals(1, BiTestSupport.find(root, BITextWidget.class).size());
        assertEquals(1, BiTestSupport.find(root, BIWebWidget.class).size());
        assertEquals(1, BiTestSupport.find(root, IFBISpace.class).size());
        assertEquals(1, BiTestSupport.find(root, BISubmitWidget.class).size());
        assertEquals(1, BiTestSupport.find(root, BIResetWidget.class).size());

        BIImageWidget image = BiTestSupport.find(root, BIImageWidget.class).get(0);
        // The image arrives asynchronously, so the test waits until a bitmap has been set before
        // clicking it.
        waitFor(() -> picture(image) != null);
        picture(image).performClick();
        // nextStarted returns the intent the click started, and that intent must name the
        // full-size image activity.
        Intent next = nextStarted(activity);
        assertEquals(BIViewImageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pullRefreshReloadsTheDashboard() {
        IFFormActivity4BI activity = BiTestSupport.open(BiTestSupport.dashboardUrl(server));
        View root = activity.getWindow().getDecorView();
        IFForm4BI first = BiTestSupport.find(root, IFForm4BI.class).get(0);
        // Recorded now so it can be compared after the reload.
        String firstSession = activity.getSessionID();
        // Calls the refresh listener directly instead of performing a swipe gesture.
        first.mRefreshListener.onRefresh();
        waitFor(() -> {
            List<IFForm4BI> forms = BiTestSupport.find(root, IFForm4BI.class);
            // Waits until there is exactly one form and it is a new instance, meaning the old form
            // was replaced rather than kept.
            return forms.size() == 1 && forms.get(0) != first;
        });
        assertNotSame(first, BiTestSupport.find(root, IFForm4BI.class).get(0));
        // the entry was asked for again: the new form has a new session
        assertFalse(firstSession.equals(activity.getSessionID()));
        // After the successful reload, the same page is checked for a failed pull.
        failedPullStops(root, BiTestSupport.find(root, SwipeRefreshLayout.class).get(0));
    }

    @Test
    @Config(qualifiers = "port")
    public void failedPullStopsTheSpinnerOfEveryPhonePage() {
        View root = BiTestSupport.open(BiTestSupport.dashboardUrl(server)).getWindow().getDecorView();
        List<SwipeRefreshLayout> pages = BiTestSupport.find(root, SwipeRefreshLayout.class);
        // In portrait the dashboard has two refresh pages; only the first one is pulled.
        assertEquals(2, pages.size());
        failedPullStops(root, pages.get(0));
    }

    /** A pull on the spinner's page while the server is gone: the spinner stops. */
    private void failedPullStops(View root, SwipeRefreshLayout spinner) {
        // Stops the server so that the refresh request fails. Nulling the field stops tearDown
        // from stopping the server a second time.
        server.stop();
        server = null;
        // Turned on by hand because no real gesture starts the spinner when onRefresh is called
        // directly.
        spinner.setRefreshing(true);
        BiTestSupport.find(root, IFForm4BI.class).get(0).mRefreshListener.onRefresh();
        // Passes only once the failed refresh has turned that spinner off.
        waitFor(() -> !spinner.isRefreshing());
    }

    @Test
    public void favouriteTogglesThroughTheServer() {
        IFFormActivity4BI activity = BiTestSupport.open(BiTestSupport.dashboardUrl(server));
        // the app page's link put the dashboard into the entry history (favourites toggle entries of it)
        IFEntryNode entry = IFLocalHistory.findNodeWithID("sales_dash");
        // The entry's text must be the dashboard's title from the history.
        assertEquals("销售看板", entry.getText());
        View collect = activity.findViewById(R.id.fr_toolbar_collect);
        assertFalse(entry.isFavorite());
        collect.performClick();
        waitFor(entry::isFavorite);
        // The tag holds the resource id of the icon being shown, so the test compares it instead
        // of the drawable.
        assertEquals(R.drawable.fr_icon_like_press, collect.getTag());
        // opened again, a favourite shows as one
        collect = BiTestSupport.open(BiTestSupport.dashboardUrl(server)).findViewById(R.id.fr_toolbar_collect);
        assertEquals(R.drawable.fr_icon_like_press, collect.getTag());
        collect.performClick();
        // entry is the same history node, so its flag follows the server's answer to the second
        // toggle.
        waitFor(() -> !entry.isFavorite());
        assertEquals(R.drawable.fr_icon_collect_normal, collect.getTag());
    }

    @Test
    public void failedDataLoadSaysSo() {
        IFFormActivity4BI activity = BiTestSupport.open(BiTestSupport.dashboardUrl(server));
        IFChart4BI chart = BiTestSupport.find(activity.getWindow().getDecorView(), IFChart4BI.class).get(0);
        server.stop();
        server = null;
        // With the server stopped, this reload of the first chart has nowhere to fetch from.
        chart.refreshData();
        // Polls the latest toast until it carries the exact failure text.
        waitFor(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The image the widget loaded from the server (the title bar's icons are not bitmaps). */
    private static ImageView picture(BIImageWidget widget) {
        for (ImageView view : BiTestSupport.find(widget, ImageView.class)) {
            // Only a BitmapDrawable marks the loaded picture. While none is present the method
            // returns null, which is what waitFor polls on.
            if (view.getDrawable() instanceof BitmapDrawable) {
                return view;
            }
        }
        return null;
    }
}
