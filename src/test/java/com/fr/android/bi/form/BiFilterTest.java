/*
 * Drives the filter dashboard from its link and checks each filter's effect by reading the chart's
 * cached data. It also builds three parameter widgets straight from JSON to check them alone. The
 * phone test filters through the toolbar's parameter panel, and the pad test (sw720dp-land)
 * through the filter widgets on the dashboard. Every picker is closed with confirm, which waits
 * until its editor is gone, and cities is then polled until the expected categories arrive. A
 * local server runs for each test.
 */
package com.fr.android.bi.form;

import static com.quarotro.oa.OaTestSupport.nextStarted;
import static com.quarotro.oa.OaTestSupport.screenText;
import static com.quarotro.oa.OaTestSupport.startServer;
import static com.quarotro.oa.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fr.android.bi.R;
import com.fr.android.bi.parameter.ui.IFParaTextView;
import com.fr.android.bi.parameter.ui.IFParaTitle;
import com.fr.android.bi.parameter.ui.IFParameterUI;
import com.fr.android.bi.parameter.ui.widget.IFParaNumberRangeEditor;
import com.fr.android.bi.parameter.ui.widget.IFParaTextListEditor;
import com.fr.android.bi.parameter.widgetattach.IFParaWidgetAttacherButtonEditor4Pad;
import com.fr.android.bi.utils.IFBIWidgetCacheManager;
import com.fr.android.bi.widget.IFChart4BI;
import com.fr.android.bi.widget.attacher.BIBaseFilterWidget4Pad;
import com.fr.android.ifbase.IFContextHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Filters: picked on a phone's parameter panel or on a pad's filter widgets, they filter the dashboard's chart. */
@RunWith(RobolectricTestRunner.class)
public class BiFilterTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
        // the phone test's activity is no longer the device
        IFContextHelper.setDeviceContext(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void phonePanelFiltersByPickedValuesAndRejectsAWrongRange() {
        IFFormActivity4BI activity = BiTestSupport.open("http://localhost:" + server.port() + "/ReportServer?op=fr_bi&cmd=bi_init&id=filter_dash");
        View root = activity.getWindow().getDecorView();
        // Six cities mean the unfiltered data has loaded, so later equality checks see fresh
        // answers rather than an empty cache.
        waitFor(() -> cities(activity).size() == 6);
        root.findViewById(R.id.fr_toolbar_filter).performClick();
        IFParameterUI panel = BiTestSupport.find(root, IFParameterUI.class).get(0);

        ((View) text(panel, "省份筛选").getParent()).performClick();
        // Tapping the label's parent row opens the province editor; its check boxes appear only
        // once its values have loaded.
        waitFor(() -> checkBox(root, "江苏") != null);
        checkBox(root, "江苏").performClick();
        confirm(root);
        // Once confirmed, the panel row shows the picked value as its text.
        waitFor(() -> text(panel, "江苏") != null);
        // The query button applies the panel; the chart reloads with Jiangsu's three cities only.
        button(panel, "查询").performClick();
        waitFor(() -> cities(activity).equals(List.of("南京", "苏州", "无锡")));

        root.findViewById(R.id.fr_toolbar_filter).performClick();
        ((View) text(panel, "销售额区间").getParent()).performClick();
        waitFor(() -> BiTestSupport.find(root, IFParaNumberRangeEditor.class).size() == 1);
        // The first two edit texts are the lower and upper bounds, so this enters a minimum of 500
        // above a maximum of 100.
        List<EditText> bounds = BiTestSupport.find(root, EditText.class);
        bounds.get(0).setText("500");
        bounds.get(1).setText("100");
        confirm(root);
        // The panel accepts the reversed range as typed; it is only rejected when queried.
        waitFor(() -> text(panel, "500≤参数值≤100") != null);
        button(panel, "查询").performClick();
        // The refusal comes as a dialog, and the next assertion checks that the chart kept its
        // previous filter.
        String message = screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(message, message.contains("参数不正确") && message.contains("最小值不能大于最大值"));
        assertEquals(List.of("南京", "苏州", "无锡"), cities(activity));
        // a zoomed chart filters as the dashboard does, not by the refused range
        ShadowDialog.getLatestDialog().dismiss();
        button(panel, "取消").performClick();
        BiTestSupport.find(root, IFChart4BI.class).get(0).zoom();
        // The zoom activity is built from the intent the dashboard started, and its data is cached
        // under its own activity key.
        IFZoomActivity4BI zoom = Robolectric.buildActivity(IFZoomActivity4BI.class, nextStarted(activity)).setup().get();
        waitFor(() -> cities(zoom).equals(List.of("南京", "苏州", "无锡")));
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void padFilterWidgetsFilterBySliderTreeAndDates() {
        IFFormActivity4BI activity = BiTestSupport.open("http://localhost:" + server.port() + "/ReportServer?op=fr_bi&cmd=bi_init&id=filter_dash");
        View root = activity.getWindow().getDecorView();
        waitFor(() -> cities(activity).size() == 6);
        // The pad layout lays the filters out as six separate widgets.
        assertEquals(6, BiTestSupport.find(root, BIBaseFilterWidget4Pad.class).size());

        // quantities 2 to 6 (of 1 to 6)
        BiTestSupport.find(filterWidget(root, "数量滑块"), IFParaTextView.class).get(0).performClick();
        // One editor title on screen means the slider's editor has opened.
        waitFor(() -> BiTestSupport.find(root, IFParaTitle.class).size() == 1);
        List<SeekBar> bars = BiTestSupport.find(root, SeekBar.class);
        // The upper thumb at 1000 marks the editor as filled with the full range; moving the lower
        // thumb to 200 sets the 2 to 6 range, which the label check below expects as 2.0-6.0.
        waitFor(() -> bars.get(1).getProgress() == 1000);
        bars.get(0).setProgress(200);
        confirm(root);
        // 苏州 drops out as the one city outside the range.
        waitFor(() -> cities(activity).equals(List.of("南京", "无锡", "杭州", "宁波", "广州")));
        assertTrue(screenText(filterWidget(root, "数量滑块")).contains("2.0-6.0"));

        openFilter(root, "地区");
        waitFor(() -> checkBox(root, "杭州") != null);
        // Checking the province checks its cities too, as the next assertion shows.
        checkBox(root, "浙江").performClick();
        assertTrue(checkBox(root, "宁波").isChecked());
        confirm(root);
        // The slider's range stays in force, so only the two Zhejiang cities remain.
        waitFor(() -> cities(activity).equals(List.of("杭州", "宁波")));
        assertTrue(screenText(filterWidget(root, "地区")).contains("浙江"));

        openFilter(root, "日期区间");
        List<DatePicker> days = BiTestSupport.find(root, DatePicker.class);
        // DatePicker months start at 0, so this is 2018-01-01 to 2018-01-31.
        days.get(0).updateDate(2018, 0, 1);
        days.get(1).updateDate(2018, 0, 31);
        confirm(root);
        // All three filters combine, leaving one city.
        waitFor(() -> cities(activity).equals(List.of("杭州")));
    }

    @Test
    public void aDateRangeLeftOpenAtItsEndIsValid() throws Exception {
        // The range has a start but no end.
        JSONObject range = new JSONObject("{\"type\": 48, \"name\": \"日期区间\", \"value\": {\"start\": {\"year\": 2018, \"month\": 0, \"day\": 1}}}");
        IFParameterUI panel = new IFParameterUI(RuntimeEnvironment.getApplication(), new JSONObject().put("widgetList", new JSONArray().put(range)), "", null, "");
        assertTrue(panel.checkValid());
    }

    @Test
    public void aSliderWithoutFieldsAddsNoCondition() throws Exception {
        // The slider carries a range but no fields, so it contributes nothing to the result.
        JSONObject slider = new JSONObject("{\"type\": 36, \"name\": \"数量滑块\", \"value\": {\"min\": 2, \"max\": 6}}");
        IFParameterUI panel = new IFParameterUI(RuntimeEnvironment.getApplication(), new JSONObject().put("widgetList", new JSONArray().put(slider)), "", null, "");
        assertEquals(0, panel.getResultObject().length());
    }

    @Test
    public void aTextFilterConfirmedBeforeItsValuesArriveKeepsItsPicks() throws Exception {
        IFParaTextListEditor editor = new IFParaTextListEditor(RuntimeEnvironment.getApplication(),
                new JSONObject("{\"type\": 32, \"value\": {\"type\": 1, \"value\": [\"江苏\", \"浙江\"]}}"));
        // The picks given at construction come back unchanged as compact JSON even though no
        // option list was loaded.
        assertEquals("{\"type\":1,\"value\":[\"江苏\",\"浙江\"]}", editor.getValue());
    }

    private static void openFilter(View root, String name) {
        BiTestSupport.find(filterWidget(root, name), IFParaWidgetAttacherButtonEditor4Pad.class).get(0).performClick();
        waitFor(() -> BiTestSupport.find(root, IFParaTitle.class).size() == 1);
    }

    private static BIBaseFilterWidget4Pad filterWidget(View root, String name) {
        for (BIBaseFilterWidget4Pad widget : BiTestSupport.find(root, BIBaseFilterWidget4Pad.class)) {
            // Picks the first widget that holds a text view with exactly this name; the error
            // names the missing filter so the failure is readable.
            if (text(widget, name) != null) {
                return widget;
            }
        }
        throw new AssertionError("no filter " + name);
    }

    /** The editor's confirm button (the right one of its title). */
    private static void confirm(View root) {
        IFParaTitle title = BiTestSupport.find(root, IFParaTitle.class).get(0);
        // Child 2 of the title is the confirm button; the wait below treats the title's removal as
        // the editor having closed.
        title.getChildAt(2).performClick();
        waitFor(() -> BiTestSupport.find(root, IFParaTitle.class).isEmpty());
    }

    /** The categories of the chart's last data. */
    private static List<String> cities(Activity activity) {
        List<String> cities = new ArrayList<>();
        // The cache is keyed by the activity's toString and the chart's name, and is null until
        // the first answer, which yields an empty list.
        JSONObject data = IFBIWidgetCacheManager.getInstance().getTableCache(activity.toString(), "各城市销售额");
        // Only the first series is read, and each point's x is its category.
        JSONArray points = data == null ? null : data.optJSONArray("data").optJSONArray(0);
        for (int i = 0; points != null && i < points.length(); i++) {
            cities.add(points.optJSONObject(i).optString("x"));
        }
        return cities;
    }

    private static TextView text(View root, String text) {
        for (TextView view : BiTestSupport.find(root, TextView.class)) {
            // contentEquals gives an exact text match; the first match in depth-first order wins,
            // and null means none.
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    private static CheckBox checkBox(View root, String text) {
        TextView view = text(root, text);
        // If the first view with this text is a plain label rather than the check box, this
        // answers null and callers keep waiting.
        return view instanceof CheckBox ? (CheckBox) view : null;
    }

    private static Button button(View root, String text) {
        // Casting null is allowed, so a missing button only fails at the click.
        return (Button) text(root, text);
    }
}
