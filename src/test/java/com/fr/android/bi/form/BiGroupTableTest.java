package com.fr.android.bi.form;

import static com.quarotro.oa.OaTestSupport.startServer;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fr.android.bi.R;
import com.fr.android.bi.utils.IFBIDrillTableListAdapter;
import com.fr.android.bi.widget.BIGroupTable;
import com.fr.android.bi.widget.table.view.IFBIHorizontalTurnPageScrollView;
import com.fr.android.stable.IFHelper;
import com.fr.android.ui.ptrlibrary.PullToRefreshBase;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * Job 2: the group table's rows expand and collapse with totals per level, a long press offers drilling, the header
 * stays pinned. (Its column header is built from its own targets, so its columns are one page; the sideways pull to
 * the next column page is shown on the cross table.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class BiGroupTableTest {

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
    public void rowsExpandWithTotalsDrillAndPinnedHeader() {
        BIGroupTable table = BiTableTestSupport.open(server, BIGroupTable.class);
        RecyclerView left = (RecyclerView) table.findViewById(R.id.fr_bi_table_left_col_list);
        RecyclerView right = (RecyclerView) table.findViewById(R.id.fr_bi_table_right_col_list);
        assertEquals(Arrays.asList("销售额", "数量"), BiTableTestSupport.texts(table.findViewById(R.id.fr_bi_table_col_head)));
        assertEquals(Arrays.asList("华东", "华北", "华南", "汇总"), column(left));
        // the targets are all on one column page, so there is nothing to pull sideways to
        assertEquals(PullToRefreshBase.Mode.DISABLED,
                ((IFBIHorizontalTurnPageScrollView) table.findViewById(R.id.fr_bi_table_turn_page_scroll_view)).getMode());
        // the total row sums the regions
        assertEquals(amount(right, 0) + amount(right, 1) + amount(right, 2), amount(right, 3), 0.001);

        // a tap on a region opens its cities, whose amounts add up to the region's; a second tap closes it
        BiTableTestSupport.reload(table, () -> left.findViewHolderForAdapterPosition(0).itemView.performClick());
        assertEquals(Arrays.asList("华东", "上海", "杭州", "华北", "华南", "汇总"), column(left));
        assertEquals(amount(right, 0), amount(right, 1) + amount(right, 2), 0.001);
        // the first tap on a drillable row tells about the long press
        assertEquals("长按可触发钻取", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        BiTableTestSupport.reload(table, () -> left.findViewHolderForAdapterPosition(0).itemView.performClick());
        assertEquals(Arrays.asList("华东", "华北", "华南", "汇总"), column(left));

        // the unused product and month dimensions are offered for drilling down on a long press, the region to drill back up to
        assertEquals(Arrays.asList("钻取", "产品", "月份"), drill(table, left, 1, "产品"));
        assertEquals(Arrays.asList("笔记本", "打印机", "投影仪", "汇总"), column(left));
        assertEquals(Arrays.asList("上钻", "区域", "钻取", "月份"), drill(table, left, 0, "区域"));
        assertEquals(Arrays.asList("华东", "华北", "华南", "汇总"), column(left));

        // with every region open the rows scroll under a pinned region row and a fixed column header
        for (int region = 2; region >= 0; region--) {
            int position = region;
            BiTableTestSupport.reload(table, () -> left.findViewHolderForAdapterPosition(position).itemView.performClick());
        }
        assertEquals(Arrays.asList("华东", "上海", "杭州", "华北", "北京", "天津", "华南", "广州", "深圳", "汇总"), column(left));
        int[] headBefore = new int[2];
        table.findViewById(R.id.fr_bi_table_col_head).getLocationOnScreen(headBefore);
        int rowHeight = left.getChildAt(0).getHeight();
        left.scrollBy(0, rowHeight * 4 + rowHeight / 2);
        draw(left);
        draw(right);
        assertEquals(4, left.getChildAdapterPosition(left.getChildAt(0)));
        assertEquals(4, right.getChildAdapterPosition(right.getChildAt(0)));
        assertEquals("华北", ((TextView) table.findViewById(R.id.fr_bi_table_pinned_header)).getText().toString());
        assertEquals(BiTableTestSupport.rows(right).get(3),
                BiTableTestSupport.texts(table.findViewById(R.id.fr_bi_table_right_pinned_header)));
        int[] headAfter = new int[2];
        table.findViewById(R.id.fr_bi_table_col_head).getLocationOnScreen(headAfter);
        assertEquals(headBefore[1], headAfter[1]);
    }

    @Test
    public void aDrillRowInTheTitleRowsViewTakesTheRowHeight() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        IFBIDrillTableListAdapter adapter = new IFBIDrillTableListAdapter(app, new JSONArray("[{\"name\": \"下钻\"}, {\"name\": \"产品\"}]"));
        ListView parent = new ListView(app);
        View title = adapter.getView(0, null, parent);
        assertEquals(IFHelper.dip2px(app, 40), adapter.getView(1, title, parent).getLayoutParams().height);
    }

    @Test
    public void drillUpThenDownKeepsTheRowOrder() {
        BIGroupTable table = BiTableTestSupport.open(server, BIGroupTable.class);
        RecyclerView left = (RecyclerView) table.findViewById(R.id.fr_bi_table_left_col_list);
        drill(table, left, 0, "产品");
        assertEquals(Arrays.asList("笔记本", "打印机", "投影仪", "汇总"), column(left));
        drill(table, left, 0, "区域");
        BiTableTestSupport.reload(table, () -> left.findViewHolderForAdapterPosition(0).itemView.performClick());
        // 上海 drilled to its months: they take the city's place under the region
        drill(table, left, 1, "月份");
        assertEquals(Arrays.asList("华东", "2018-01", "2018-02", "汇总"), column(left));
    }

    @Test
    public void targetSettingsFormatTheCells() {
        BIGroupTable table = BiTableTestSupport.open(server, "cells_dash", BIGroupTable.class);
        assertEquals(Arrays.asList("利润(亿)", "销售额"), BiTableTestSupport.texts(table.findViewById(R.id.fr_bi_table_col_head)));
        // profits in 亿 with two decimals, zero and negatives too; no separator key: the default separators
        assertEquals(Arrays.asList(Arrays.asList("-1,234.57", "1,234,567"), Arrays.asList("0.00", "7,654,321"),
                Arrays.asList("-1,234.57", "8,888,888")),
                BiTableTestSupport.rows((RecyclerView) table.findViewById(R.id.fr_bi_table_right_col_list)));
    }

    /** Long-presses the row and picks the dimension in the drill dialog; answers what the dialog offered. */
    private static List<String> drill(BIGroupTable table, RecyclerView left, int row, String to) {
        left.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<String> offered = BiTableTestSupport.texts(offer);
        for (TextView item : BiTestSupport.find(offer, TextView.class)) {
            if (to.contentEquals(item.getText())) {
                BiTableTestSupport.reload(table, item::performClick);
                return offered;
            }
        }
        throw new AssertionError("no " + to + " in " + offered);
    }

    private static List<String> column(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (List<String> row : BiTableTestSupport.rows(list)) {
            texts.add(row.get(0));
        }
        return texts;
    }

    private static double amount(RecyclerView list, int row) {
        return Double.parseDouble(BiTableTestSupport.rows(list).get(row).get(0).replace(",", ""));
    }

    private static void draw(RecyclerView list) {
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
