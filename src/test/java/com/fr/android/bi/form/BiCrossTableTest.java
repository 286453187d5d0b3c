/*
 * Opens a cross-table widget from the local test server and walks it through three interactions,
 * checking header texts, row labels, cell values and cell positions after each. The three
 * interactions are expanding a column header, expanding a row header, and pulling past the right
 * edge to turn to the next column page. Expected values are summed straight from the server's
 * orders.json. Alignment is checked by matching the [left, width] of the bottom-level header cells
 * against the visible cells of one data row. Each interaction is wrapped in
 * BiTableTestSupport.reload before the checks that follow it.
 */
package com.fr.android.bi.form;

import static com.quarotro.oa.OaTestSupport.startServer;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.bi.R;
import com.fr.android.bi.widget.BICrossTable;
import com.fr.android.bi.widget.table.view.IFBIHorizontalTurnPageScrollView;
import com.fr.android.bi.widget.table.view.IFBITableCellView;
import com.fr.android.ui.ptrlibrary.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Job 3: the cross table's row and column headers expand, and every value sits under its column header. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class BiCrossTableTest {

    /**
     * Started before each test and stopped after it, so each test gets a fresh server.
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
    public void headersExpandAndCellsLineUp() throws Exception {
        BICrossTable table = BiTableTestSupport.open(server, BICrossTable.class);
        // The row labels are read from left, the values from right and the column headers from
        // head, and turn's pull mode tells which page edge can be pulled.
        RecyclerView left = (RecyclerView) table.findViewById(R.id.fr_bi_table_left_col_list);
        RecyclerView right = (RecyclerView) table.findViewById(R.id.fr_bi_table_right_col_list);
        View head = table.findViewById(R.id.fr_bi_table_col_head);
        IFBIHorizontalTurnPageScrollView turn = (IFBIHorizontalTurnPageScrollView) table.findViewById(R.id.fr_bi_table_turn_page_scroll_view);
        // first column page: two products and the total, each value under its header
        assertEquals(Arrays.asList("笔记本", "销售额", "打印机", "销售额", "汇总:销售额"), BiTableTestSupport.texts(head));
        assertEquals(Arrays.asList("华东", "华北", "华南", "汇总"), column(left));
        // Equal lists mean the same number of leaf headers and value cells, each pair sharing its
        // left edge and width, so every value sits exactly under one header.
        assertEquals(leaves(head), cells(right, 0));
        // A null month sums all months, which matches the product's total column while the months
        // are still collapsed.
        assertEquals(amount("华东", "笔记本", null), value(right, 0, 0), 0.001);

        // the product header opens into months with their own total
        BiTableTestSupport.reload(table, () -> cellView(head, "笔记本").performClick());
        assertEquals(Arrays.asList("笔记本", "2018-01", "销售额", "2018-02", "销售额", "汇总", "汇总:销售额", "打印机", "销售额", "汇总:销售额"),
                BiTableTestSupport.texts(head));
        assertEquals(leaves(head), cells(right, 0));
        // Once the product is opened, row 0 holds the first month, the second month and then the
        // product total, in that order.
        assertEquals(amount("华东", "笔记本", "2018-01"), value(right, 0, 0), 0.001);
        assertEquals(amount("华东", "笔记本", "2018-02"), value(right, 0, 1), 0.001);
        assertEquals(amount("华东", "笔记本", null), value(right, 0, 2), 0.001);

        // the region row opens into its cities, whose values line up too
        BiTableTestSupport.reload(table, () -> left.findViewHolderForAdapterPosition(0).itemView.performClick());
        assertEquals(Arrays.asList("华东", "上海", "杭州", "华北", "华南", "汇总"), column(left));
        // Row 1 is now the first city, and its cells must line up with the same leaf headers.
        assertEquals(leaves(head), cells(right, 1));
        // The region row must equal the sum of its two city rows in the first column; for example,
        // cities showing 300 and 200 need the region to show 500.
        assertEquals(value(right, 0, 0), value(right, 1, 0) + value(right, 2, 0), 0.001);

        // a pull past the right end brings the next column page
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, turn.getMode());
        BiTableTestSupport.reload(table, () -> pullLeft(turn));
        assertEquals(Arrays.asList("投影仪", "销售额", "汇总:销售额"), BiTableTestSupport.texts(head));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, turn.getMode());
        assertEquals(leaves(head), cells(right, 0));
        assertEquals(amount("华东", "投影仪", null), value(right, 0, 0), 0.001);
    }

    /**
     * Takes the first text of each row that BiTableTestSupport.rows reports.
     */
    private static List<String> column(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (List<String> row : BiTableTestSupport.rows(list)) {
            texts.add(row.get(0));
        }
        return texts;
    }

    private static double value(RecyclerView list, int row, int column) {
        // Strips thousands separators before parsing, so "1,917" becomes 1917.0; any other
        // non-numeric text throws NumberFormatException.
        return Double.parseDouble(BiTableTestSupport.rows(list).get(row).get(column).replace(",", ""));
    }

    /** The amount summed from the stand-in's data table (a null month: all months). */
    private static double amount(String region, String product, String month) throws Exception {
        // The file is read again on each call, from a path relative to the test's working
        // directory.
        JSONArray rows = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/bi/orders.json")),
                StandardCharsets.UTF_8)).getJSONArray("rows");
        double sum = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("region").equals(region) && row.getString("product").equals(product)
                    && (month == null || row.getString("month").equals(month))) {
                sum += row.getDouble("amount");
            }
        }
        return sum;
    }

    /** The header cells that have no header below them, as [left, width] on screen, left to right. */
    private static List<List<Integer>> leaves(View head) {
        List<IFBITableCellView> all = BiTestSupport.find(head, IFBITableCellView.class);
        List<List<Integer>> leaves = new ArrayList<>();
        for (IFBITableCellView cell : all) {
            int[] at = new int[2];
            cell.getLocationOnScreen(at);
            boolean below = false;
            for (IFBITableCellView other : all) {
                int[] o = new int[2];
                other.getLocationOnScreen(o);
                // Another cell counts as below when it is lower on screen and its left edge falls
                // inside this cell's span. For example, a header at [100, 200] with a month header
                // starting at x 150 underneath is not a leaf.
                below |= other != cell && o[1] > at[1] && o[0] >= at[0] && o[0] < at[0] + cell.getWidth();
            }
            if (!below) {
                leaves.add(Arrays.asList(at[0], cell.getWidth()));
            }
        }
        // Subtraction is a safe comparator here because screen x coordinates are small.
        leaves.sort((a, b) -> a.get(0) - b.get(0));
        return leaves;
    }

    /** The value cells of a shown row as [left, width] on screen. */
    private static List<List<Integer>> cells(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // line then throws.
        ViewGroup row = (ViewGroup) list.findViewHolderForAdapterPosition(position).itemView;
        List<List<Integer>> cells = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            View cell = row.getChildAt(i);
            // Hidden children are skipped so that only shown cells are compared with the leaf
            // headers.
            if (cell.getVisibility() == View.VISIBLE) {
                int[] at = new int[2];
                cell.getLocationOnScreen(at);
                cells.add(Arrays.asList(at[0], cell.getWidth()));
            }
        }
        return cells;
    }

    private static IFBITableCellView cellView(View head, String text) {
        for (IFBITableCellView cell : BiTestSupport.find(head, IFBITableCellView.class)) {
            // Returns the first match in the order BiTestSupport.find yields, so a repeated text
            // such as a total label would match its first occurrence only.
            if (text.equals(cell.getText().toString())) {
                return cell;
            }
        }
        throw new AssertionError("no header " + text);
    }

    /** A finger dragging the columns leftwards past their right end. */
    private static void pullLeft(IFBIHorizontalTurnPageScrollView view) {
        // Scrolls to a very large offset first so that the drag starts at the right end, where a
        // pull from the end can begin.
        view.getRefreshableView().scrollTo(100000, 0);
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // The drag starts 10 px inside the right edge at mid height.
        float x = view.getWidth() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves of 40 px, 10 ms apart, all sharing the same down time t, so they form one
        // gesture.
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        // Releases 800 px left of the start at 300 ms, which is where the last move left the
        // finger.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x - 800, y, 0));
    }
}
