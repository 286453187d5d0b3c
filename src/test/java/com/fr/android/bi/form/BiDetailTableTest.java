/*
 * Opens the detail table widget from the local test server and pages through its 27 rows with the
 * pager's previous and next buttons. After each page change it checks the page label, the row
 * numbering, the order by amount, and the toast shown at the last page. The pager's first three
 * children are taken as the previous button, the page label and the next button.
 */
package com.fr.android.bi.form;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fr.android.bi.widget.BIDetailTable;
import com.fr.android.bi.widget.table.view.IFBITablePagerView;
import com.fr.android.bi.widget.table.view.IFBITableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.quarotro.oa.OaTestSupport.startServer;

/** Job 1: the detail table shows its rows ten a page, sorted by amount, numbered; the pager turns pages and shows the total. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class BiDetailTableTest {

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
    public void pagesThroughTheRows() {
        BIDetailTable table = BiTableTestSupport.open(server, BIDetailTable.class);
        IFBITableView view = BiTestSupport.find(table, IFBITableView.class).get(0);
        RecyclerView list = BiTestSupport.find(view, RecyclerView.class).get(0);
        // Children 0, 1 and 2 of the pager are the previous button, the page label and the next
        // button.
        TextView pageText = (TextView) BiTestSupport.find(table, IFBITablePagerView.class).get(0).getChildAt(1);
        TextView previous = (TextView) BiTestSupport.find(table, IFBITablePagerView.class).get(0).getChildAt(0);
        TextView next = (TextView) BiTestSupport.find(table, IFBITablePagerView.class).get(0).getChildAt(2);

        // header row with the number column, 27 rows are 3 pages, the largest amount first
        assertEquals(Arrays.asList("序号", "区域", "城市", "产品", "销售额"), BiTableTestSupport.texts(view).subList(0, 5));
        assertEquals("1/3", pageText.getText().toString());
        List<List<String>> rows = BiTableTestSupport.rows(list);
        // The first page holds ten rows.
        assertEquals(10, rows.size());
        assertEquals(Arrays.asList("1", "华南", "广州", "投影仪"), rows.get(0).subList(0, 4));
        // The separator is stripped because the amount may be shown grouped, as in "1,917".
        assertEquals("1917", rows.get(0).get(4).replace(",", ""));

        BiTableTestSupport.reload(table, next::performClick);
        assertEquals("2/3", pageText.getText().toString());
        rows = BiTableTestSupport.rows(list);
        // Numbering continues across pages, so the second page starts at 11.
        assertEquals("11", rows.get(0).get(0));

        BiTableTestSupport.reload(table, next::performClick);
        rows = BiTableTestSupport.rows(list);
        // 27 rows make pages of 10, 10 and 7, so the last page has 7 rows numbered 21 to 27.
        assertEquals(7, rows.size());
        assertEquals("27", rows.get(6).get(0));
        assertEquals("330", rows.get(6).get(4));
        // Not wrapped in reload because no page loads at the last page; only the toast is
        // expected.
        next.performClick();
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());

        // Going back from page 3 must restore page 2 with the same numbering.
        BiTableTestSupport.reload(table, previous::performClick);
        assertEquals("2/3", pageText.getText().toString());
        assertEquals("11", BiTableTestSupport.rows(list).get(0).get(0));
    }
}
