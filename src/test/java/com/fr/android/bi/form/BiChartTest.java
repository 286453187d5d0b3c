/*
 * Robolectric tests of chart widgets on dashboards served by a local StubServer. Each test opens
 * chart_dash, or linked_dash in one test, through BiTestSupport.open and looks up charts by widget
 * id. The test plays the chart page's part through the JavaScript interface registered as "FR",
 * calling loadOptions and doHyper as the page would. It then waits until the last script evaluated
 * in the chart's web view, or the dialogs shown, reflect the expected data. Some tests run under
 * "land" and "sw720dp-land" qualifiers to cover the landscape and tablet layouts.
 */
package com.fr.android.bi.form;

import static com.quarotro.oa.OaTestSupport.nextStarted;
import static com.quarotro.oa.OaTestSupport.startServer;
import static com.quarotro.oa.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fr.android.bi.R;
import com.fr.android.bi.contents.IFReportSettingUI;
import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.model.drill.IFBIDrillHistory;
import com.fr.android.bi.parameter.ui.IFParaTitle;
import com.fr.android.bi.script.IFJSJavaScriptInterface4BI;
import com.fr.android.bi.ui.IFBIDrillView;
import com.fr.android.bi.ui.IFChartPainter4BI;
import com.fr.android.bi.ui.IFChartWebView4BI;
import com.fr.android.bi.widget.IFChart4BI;
import com.fr.android.form.IFFormUIBackgroundPane;
import com.fr.android.platform.utils.IFContextManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The chart widgets of chart_dash: shown with their data (job 1), drilled (2), linked (3) and zoomed (4). */
@RunWith(RobolectricTestRunner.class)
public class BiChartTest {

    private StubServer server;
    private View root;

    @Before
    public void setUp() {
        // A new stub server for each test, stopped in tearDown.
        server = startServer();
        // The application context is registered before the dashboard opens.
        IFContextManager.registerDeviceContext(RuntimeEnvironment.getApplication());
        root = BiTestSupport.open("http://localhost:" + server.port() + "/ReportServer?op=fr_bi&cmd=bi_init&id=chart_dash")
                .getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void chartShowsItsDataAndRefreshSendsNewOptions() throws Exception {
        IFChart4BI sales = chart(root, "w_sales");
        // Data arrives as refreshData scripts, so the test waits for one that carries a row of
        // this dashboard.
        waitFor(() -> shown(sales).startsWith("javascript:refreshData(") && shown(sales).contains("华北"));
        // the page is opened as an address, its data handed in as scripts
        assertEquals(IFChartPainter4BI.CHART_PAGE, shadowOf(BiTestSupport.find(sales, IFChartWebView4BI.class).get(0)).getLastLoadedUrl());
        // the page, once loaded, asks for its options
        page(sales).loadOptions();
        waitFor(() -> shown(sales).startsWith("javascript:show(") && shown(sales).contains("\"y\":3500"));
        sales.resize();
        // A resize sends exactly this script, with no data.
        waitFor(() -> shown(sales).equals("javascript:resize()"));
        // a dashboard filter reloads the chart with new options
        sales.doFilterParameter(new JSONObject("{\"filterType\":32,\"filterValue\":{\"type\":1,\"value\":[\"华北\"]},"
                + "\"_src\":{\"fieldId\":\"region\",\"tableId\":\"sales\"}}"));
        // 华东 disappearing shows the refreshed data honours the filter on region.
        waitFor(() -> shown(sales).startsWith("javascript:refreshData(") && !shown(sales).contains("华东"));
        assertTrue(shown(sales).contains("\"y\":1500"));
    }

    @Test
    public void tapOffersDrillDownAndDrillUpReturns() {
        IFChart4BI sales = chart(root, "w_sales");
        waitFor(() -> shown(sales).contains("华北"));
        // the dimension settings, completed, give the chart a new model: drilling works on that one
        IFBIBaseWidgetModel first = sales.getWidgetModel();
        sales.findViewById(R.id.fr_bi_form_title_bar_setting_btn).performClick();
        waitFor(() -> BiTestSupport.find(root, IFReportSettingUI.class).size() == 1);
        BiTestSupport.find(root, IFParaTitle.class).get(0).getChildAt(2).performClick();
        waitFor(() -> sales.getWidgetModel() != first);
        // The history is taken from the new model and checked again later as the same object.
        IFBIDrillHistory history = sales.getWidgetModel().getDrillHistory();
        // a second tap within the timeout takes the first tap's panel away
        tap(sales, "华北", "t_amount");
        waitFor(() -> BiTestSupport.find(sales, IFBIDrillView.class).size() == 1);
        tap(sales, "华东", "t_amount");
        waitFor(() -> BiTableTestSupport.texts(sales).contains("华东"));
        // Still a single drill panel after the second tap.
        assertEquals(1, BiTestSupport.find(sales, IFBIDrillView.class).size());
        button(sales, "钻取").performClick();
        // The drill chooser lists the dimensions that can be drilled into, 产品 before 月份; item 0
        // drills into 产品.
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("产品", list.getItems()[0].toString());
        assertEquals("月份", list.getItems()[1].toString());
        list.clickOnItem(0);
        // the products sold in 华东
        waitFor(() -> shown(sales).contains("笔记本") && !shown(sales).contains("华东"));
        assertFalse(shown(sales).contains("投影仪"));
        // the history holds the step: 区域 (华东) to 产品
        assertEquals("d_region", history.getLast(sales.getWidgetModel().getAllDimensionMap().get("d_product")).getSrc().getID());
        // Drilling also closes the drill panel.
        assertTrue(BiTestSupport.find(sales, IFBIDrillView.class).isEmpty());

        tap(sales, "笔记本", "t_amount");
        waitFor(() -> BiTestSupport.find(sales, IFBIDrillView.class).size() == 1);
        assertTrue(button(sales, "钻取").isEnabled());
        button(sales, "上钻").performClick();
        waitFor(() -> shown(sales).contains("华北") && !shown(sales).contains("笔记本"));
        // One drill-up step empties the history that held one step.
        assertTrue(history.isEmpty());
    }

    @Test
    public void tapFiltersTheLinkedWidgets() {
        IFChart4BI sales = chart(root, "w_sales");
        IFChart4BI products = chart(root, "w_product");
        waitFor(() -> shown(products).contains("投影仪") && shown(products).contains("打印机"));
        // the product chart drilled to the months of 笔记本
        tap(products, "笔记本", "t_amount2");
        waitFor(() -> BiTestSupport.find(products, IFBIDrillView.class).size() == 1);
        button(products, "钻取").performClick();
        // Picks the first drill target offered for the product chart; the wait below shows it
        // leads to months.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> shown(products).contains("2018-02") && !shown(products).contains("打印机"));
        // a target linked directly takes the drill back: the products of 华东 (no projectors there)
        tap(sales, "华东", "t_amount");
        waitFor(() -> shown(products).contains("打印机") && !shown(products).contains("投影仪"));
        // a calculated target links through one of the targets it is made of: the user picks one
        tap(sales, "华北", "t_calc");
        // A calculated target linked through several targets first shows a chooser dialog titled
        // 联动.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("联动", chooser.getTitle().toString());
        assertEquals("计算指标-销售额", chooser.getItems()[0].toString());
        assertEquals("计算指标-数量", chooser.getItems()[1].toString());
        chooser.clickOnItem(1);
        waitFor(() -> shown(products).contains("投影仪") && !shown(products).contains("打印机"));
        // a calculated target with a single linkage filters without asking
        tap(sales, "华东", "t_calc2");
        waitFor(() -> shown(products).contains("打印机") && !shown(products).contains("投影仪"));
    }

    @Test
    public void chartsLinkedToEachOtherShowAndATapFiltersTheOtherOnly() {
        View linked = BiTestSupport.open("http://localhost:" + server.port() + "/ReportServer?op=fr_bi&cmd=bi_init&id=linked_dash")
                .getWindow().getDecorView();
        IFChart4BI regions = chart(linked, "w_region");
        IFChart4BI products = chart(linked, "w_product");
        waitFor(() -> shown(products).contains("投影仪"));
        // 华东 sold no projectors; the tapped chart itself stays unfiltered
        tap(regions, "华东", "tl_amount");
        waitFor(() -> shown(products).contains("打印机") && !shown(products).contains("投影仪"));
        // String.valueOf turns a null filter into "null", so the check also passes when the chart
        // has no filter.
        assertFalse(String.valueOf(regions.getFilter()).contains("华东"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeTapOnACalculatedTargetFiltersTheLinkedWidget() {
        IFChart4BI products = chart(root, "w_product");
        // the row's second page, loaded once shown
        ((ViewPager) products.getParent()).setCurrentItem(1);
        waitFor(() -> shown(products).contains("投影仪"));
        // a calculated target with a single linkage filters without asking
        tap(chart(root, "w_sales"), "华东", "t_calc2");
        waitFor(() -> shown(products).contains("打印机") && !shown(products).contains("投影仪"));
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void padTapFiltersWidgetsLinkedThroughOthersBySeriesAndRange() {
        IFChart4BI mix = chart(root, "w_mix");
        IFChart4BI months = chart(root, "w_month");
        // sales of 1000 to 2000 in 2018-02: 1500 in 华东, 1100 in 华南
        waitFor(() -> shown(mix).contains("\"y\":2600"));
        // w_mix is linked through w_product, and w_sales links w_month after it
        tap(chart(root, "w_sales"), "华东", "t_amount");
        waitFor(() -> shown(mix).contains("\"y\":1500") && !shown(mix).contains("\"y\":2600"));
        // the bar of the range 1000-2000 in the series 2018-02 filters w_month by both
        page(mix).doHyper("{\"x\":\"1000-2000\",\"xValue\":\"1000-2000\",\"z\":\"2018-02\",\"zValue\":\"2018-02\","
                + "\"category\":\"1000-2000\",\"seriesName\":\"2018-02\",\"targetIds\":[\"t_amount4\"]}");
        waitFor(() -> shown(months).contains("2018-02") && !shown(months).contains("2018-01"));
    }

    @Test
    public void doubleTapZoomsTheChart() {
        IFChart4BI sales = chart(root, "w_sales");
        waitFor(() -> shown(sales).contains("华北"));
        // Two down/up pairs 150 ms apart at the same point, within the platform's double-tap
        // timeout.
        long t = SystemClock.uptimeMillis();
        sales.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        sales.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        sales.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 50, 50, 0));
        sales.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 50, 50, 0));
        // The zoom is expected as an activity started by the chart's activity, naming the widget
        // in "widgetName".
        Intent zoom = nextStarted((Activity) sales.getContext());
        assertEquals(IFZoomActivity4BI.class.getName(), zoom.getComponent().getClassName());
        assertEquals("w_sales", zoom.getStringExtra("widgetName"));

        // The zoom activity is built from that intent, so it loads the same widget again.
        IFZoomActivity4BI activity = Robolectric.buildActivity(IFZoomActivity4BI.class, zoom).setup().get();
        IFChart4BI zoomed = BiTestSupport.find(activity.getWindow().getDecorView(), IFChart4BI.class).get(0);
        waitFor(() -> shown(zoomed).contains("\"y\":3500"));
        // The zoomed copy is marked by the report_from_zoom option, hides its title bar and uses
        // the form background pane.
        assertTrue(zoomed.getWidgetOptions().optBoolean("report_from_zoom"));
        assertEquals(View.GONE, zoomed.getTitleBar().getVisibility());
        assertTrue(zoomed.getBackground() instanceof IFFormUIBackgroundPane);
    }

    /**
     * Looks up the chart by widget id; an unknown id fails with an AssertionError naming it.
     */
    private static IFChart4BI chart(View root, String id) {
        for (IFChart4BI chart : BiTestSupport.find(root, IFChart4BI.class)) {
            if (id.equals(chart.getBIWidgetId())) {
                return chart;
            }
        }
        throw new AssertionError("no chart " + id);
    }

    /** The last script the painter ran in its page. */
    private static String shown(IFChart4BI chart) {
        // String.valueOf turns "nothing evaluated yet" (null) into "null", so the startsWith and
        // contains checks inside waitFor never throw.
        return String.valueOf(shadowOf(BiTestSupport.find(chart, IFChartWebView4BI.class).get(0)).getLastEvaluatedJavascript());
    }

    /**
     * The object the chart registered in its web view under the name "FR".
     */
    private static IFJSJavaScriptInterface4BI page(IFChart4BI chart) {
        return (IFJSJavaScriptInterface4BI) shadowOf(BiTestSupport.find(chart, IFChartWebView4BI.class).get(0))
                .getJavascriptInterface("FR");
    }

    /** What the page reports for a tap on the bar of the category and target. */
    private static void tap(IFChart4BI chart, String category, String targetId) {
        // Builds the hyper JSON with x, xValue and category set to the category, y and value set
        // to 1, empty z and series, and one target id. For example, tap(sales, "华东", "t_amount")
        // reports {"x":"华东",...,"targetIds":["t_amount"]}.
        page(chart).doHyper("{\"x\":\"" + category + "\",\"xValue\":\"" + category + "\",\"y\":1,\"z\":\"\",\"zValue\":\"\","
                + "\"value\":1,\"category\":\"" + category + "\",\"seriesName\":\"\",\"targetIds\":[\"" + targetId + "\"]}");
    }

    private static TextView button(View view, String text) {
        for (TextView button : BiTestSupport.find(view, TextView.class)) {
            // contentEquals compares the shown text exactly, and the first TextView that matches
            // is returned.
            if (text.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no " + text);
    }
}
