/*
 * Checks the leave guard of a fill-in report. An entry node with show type write opens the
 * write-mode phone UI, and when nothing has been entered it finishes at once on back. After one
 * cell is edited with ReportWriteSubmitTest.edit, both the top-bar back button and the system back
 * show a dialog about unsubmitted data. Cancel keeps the activity open and confirm finishes it.
 * The button helper finds a dialog button by its exact text.
 */
package com.fr.android.report;

import static com.quarotro.oa.OaTestSupport.screenText;
import static com.quarotro.oa.OaTestSupport.startServer;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.quarotro.oa.utils.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Fill-in job 2: leaving a fill-in report with values not submitted asks first. */
@RunWith(RobolectricTestRunner.class)
public class ReportWriteLeaveTest {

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
    public void leavingWithUnsubmittedDataAsks() throws Exception {
        // The op=write query is part of both openings below, the one by entry node and the one by
        // URL.
        String url = ReportTestSupport.reportletUrl(server, "overtime_apply.cpt") + "&op=write";

        // an entry whose show type is write opens in fill-in mode; nothing entered: back leaves at once
        IFBaseFSConfig.setBaseServerURL(Constants.REPORT_SERVER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IFReportActivity.class);
        intent.putExtra(IFReportActivity.EXTRA_NODE, new IFEntryNode(new JSONObject()
                .put("id", "overtime_apply.cpt").put("text", "加班申请").put("url", url).put("showType", "write")));
        IFReportActivity plain = ReportTestSupport.open(intent);
        assertTrue(plain.getContentUI().getReportUI() instanceof IFReportUI4PhoneWrite);
        // Nothing was edited, so no dialog appears and the activity finishes directly.
        plain.getContentUI().getReportUI().getTopBar().getBackButton().performClick();
        assertTrue(plain.isFinishing());

        // a value entered: back asks, cancel stays, confirm leaves
        IFReportActivity activity = ReportTestSupport.openReport(url, "加班申请");
        IFReportUI ui = activity.getContentUI().getReportUI();
        // Editing a single cell is enough to make back ask first.
        ReportWriteSubmitTest.edit(ui, 0, 1, "李四");
        ui.getTopBar().getBackButton().performClick();
        // The latest dialog is the confirmation opened by the back click.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(screenText(ask.getWindow().getDecorView()).contains("数据尚未提交，确定离开吗？"));
        // Cancel closes the dialog and the activity stays open.
        button(ask.getWindow().getDecorView(), "取消").performClick();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());

        // the system back asks the same
        activity.onBackPressed();
        ask = ShadowDialog.getLatestDialog();
        assertTrue(screenText(ask.getWindow().getDecorView()).contains("数据尚未提交，确定离开吗？"));
        // Confirm finishes the activity even though the edited value was never submitted.
        button(ask.getWindow().getDecorView(), "确定").performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search for a Button whose text equals text exactly; returns null if none
     * matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
