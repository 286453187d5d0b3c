/*
 * Works with a chart's settings list on a dashboard and checks that the changes reach the chart's
 * data. The first test ticks a dimension, moves it above another, sets its order in the sort
 * activity and confirms, then reads the chart's cached categories to see the new order. The second
 * test checks the error dialog for an unknown dashboard id and the sort request that a dimension
 * with no order sends. Chart data is read from IFBIWidgetCacheManager, keyed by the activity's
 * toString and the widget name. Broadcast receivers on the application are counted after settings
 * close and after a configuration change.
 */
package com.fr.android.bi.form;

import static com.quarotro.oa.OaTestSupport.nextStarted;
import static com.quarotro.oa.OaTestSupport.screenText;
import static com.quarotro.oa.OaTestSupport.startServer;
import static com.quarotro.oa.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fr.android.bi.R;
import com.fr.android.bi.contents.IFBIDragSortRecyclerViewAdapter;
import com.fr.android.bi.contents.IFBISortActivity;
import com.fr.android.bi.contents.IFReportSettingUI;
import com.fr.android.bi.parameter.ui.IFParaTitle;
import com.fr.android.bi.utils.IFBIWidgetCacheManager;
import com.fr.android.bi.widget.IFChart4BI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** A widget's settings: dimensions and targets ticked, reordered and sorted, the widget then shows its data so. */
@RunWith(RobolectricTestRunner.class)
public class BiDimensionSettingTest {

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
    public void tickedReorderedAndSortedDimensionsReachTheWidget() {
        IFFormActivity4BI activity = BiTestSupport.open("http://localhost:" + server.port() + "/ReportServer?op=fr_bi&cmd=bi_init&id=filter_dash");
        View root = activity.getWindow().getDecorView();
        // Waits for the chart's first data to be cached before the settings open.
        waitFor(() -> categories(activity).size() == 6);
        RecyclerView list = settings(root);
        IFBIDragSortRecyclerViewAdapter adapter = (IFBIDragSortRecyclerViewAdapter) list.getAdapter();
        waitFor(() -> list.getChildCount() == 6);
        // Positions 0 and 3 are group headers, so the two dimensions sit at positions 1 and 2.
        assertEquals(List.of("维度", "城市", "省份", "指标", "销售额", "数量"), rowTitles(list));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.fr_bi_setting_selected_icon).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.fr_bi_setting_selected_icon).getVisibility());

        // Ticks the second dimension, whose icon was invisible before the click.
        row(list, 2).performClick();
        // canMove and onItemMove are called directly in place of a drag, and both must return
        // true.
        assertTrue(adapter.canMove(2, 1) && adapter.onItemMove(2, 1));
        waitFor(() -> "省份".equals(rowTitles(list).get(1)));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.fr_bi_setting_selected_icon).getVisibility());

        row(list, 1).findViewById(R.id.fr_bi_setting_order_iv).performClick();
        // The started intent is built into a real sort activity by hand, since the test does not
        // launch it by itself.
        IFBISortActivity sort = Robolectric.buildActivity(IFBISortActivity.class, nextStarted(activity)).setup().get();
        List<NumberPicker> pickers = BiTestSupport.find(sort.getWindow().getDecorView(), NumberPicker.class);
        // Both pickers are set to their value 1 before the sort page is closed.
        pickers.get(0).setValue(1);
        pickers.get(1).setValue(1);
        // Clicks the child at index 2 of the sort page's title bar. The order icon is then
        // expected to change.
        BiTestSupport.find(sort.getWindow().getDecorView(), IFParaTitle.class).get(0).getChildAt(2).performClick();
        ImageView orderIcon = (ImageView) row(list, 1).findViewById(R.id.fr_bi_setting_order_iv);
        // The icon is identified by the resource id its drawable was created from.
        waitFor(() -> orderIcon.getDrawable() != null
                && shadowOf(orderIcon.getDrawable()).getCreatedFromResId() == R.drawable.fr_icon_order_z2a);

        // The same title-bar child on the settings page closes the settings and applies the
        // changes.
        BiTestSupport.find(root, IFParaTitle.class).get(0).getChildAt(2).performClick();
        // provinces first now, by their sales from high to low
        waitFor(() -> categories(activity).equals(List.of("江苏", "浙江", "广东")));
        // closed settings take no more sort answers; a turned screen's new content alone takes the returns
        assertEquals(0, receivers("biDimensionConfig"));
        // Passes the current configuration, so only the handling of the change is exercised, not a
        // different screen.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        // These action names end with the activity's toString, so the counts belong to this
        // activity alone and must be exactly one each.
        assertEquals(1, receivers("back_to_content_ui" + activity));
        assertEquals(1, receivers("bi_dimension_setting" + activity));
    }

    @Test
    public void unknownDashboardSaysSoAndAnUnsortedDimensionOffersItsOrder() throws Exception {
        // The dashboard id is appended to this base below.
        String dashboard = "http://localhost:" + server.port() + "/ReportServer?op=fr_bi&cmd=bi_init&id=";
        BiTestSupport.start(dashboard + "no_dash");
        // Waits for a dialog whose text contains the server's message for the unknown id.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("no such dashboard no_dash"));

        IFFormActivity4BI activity = BiTestSupport.open(dashboard + "chart_dash");
        RecyclerView list = settings(activity.getWindow().getDecorView());
        waitFor(() -> list.getChildCount() > 1);
        ImageView orderIcon = (ImageView) row(list, 1).findViewById(R.id.fr_bi_setting_order_iv);
        // A dimension with no order yet shows the no-order icon.
        assertEquals(R.drawable.fr_icon_no_order, shadowOf(orderIcon.getDrawable()).getCreatedFromResId());
        orderIcon.performClick();
        // The started intent carries a JSON extra named sort, whose type field must be 3.
        assertEquals(3, new JSONObject(nextStarted(activity).getStringExtra("sort")).optInt("type"));
    }

    /** The settings list of the dashboard's first chart, opened by its gear. */
    private static RecyclerView settings(View root) {
        // Clicks the gear of the first chart, then waits until exactly one settings page is shown.
        BiTestSupport.find(root, IFChart4BI.class).get(0).findViewById(R.id.fr_bi_form_title_bar_setting_btn).performClick();
        waitFor(() -> BiTestSupport.find(root, IFReportSettingUI.class).size() == 1);
        return BiTestSupport.find(BiTestSupport.find(root, IFReportSettingUI.class).get(0), RecyclerView.class).get(0);
    }

    private static int receivers(String action) {
        // Counts the receivers registered on the application for that action, using Robolectric's
        // shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size();
    }

    private static View row(RecyclerView list, int position) {
        // Throws if the position is not laid out, because the view holder is then null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A position that is not laid out adds null, so the list stays the same length as the
            // adapter's item count.
            titles.add(holder == null ? null : String.valueOf(BiTestSupport.find(holder.itemView, TextView.class).get(0).getText()));
        }
        return titles;
    }

    private static List<String> categories(Activity activity) {
        List<String> names = new ArrayList<>();
        // An empty cache gives an empty list. Otherwise the names are the x values of the first
        // series in the data array.
        JSONObject data = IFBIWidgetCacheManager.getInstance().getTableCache(activity.toString(), "各城市销售额");
        JSONArray points = data == null ? null : data.optJSONArray("data").optJSONArray(0);
        for (int i = 0; points != null && i < points.length(); i++) {
            names.add(points.optJSONObject(i).optString("x"));
        }
        return names;
    }
}
