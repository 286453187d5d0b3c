/*
 * Exercises a report opened with op=write against a StubServer that is started fresh before each
 * test and stopped after it. The test checks the first grid, edits two cells, saves, and reads the
 * server's page content for the session over HTTP. It then reopens the report from the app,
 * submits, and finally opens a new session. Across these steps, needSubmit is false before any
 * edit, stays true after saving, and is false only on the UI that replaces the old one after
 * submit. The static tap and edit helpers are also used by ReportWriteUploadTest.
 */
package com.fr.android.report;

import static com.quarotro.oa.OaTestSupport.startServer;
import static com.quarotro.oa.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fr.android.parameter.ui.action.IFSaveAction;
import com.fr.android.parameter.ui.action.IFSubmitAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Fill-in job 1: a report opened with op=write; a cell is edited, saved (temporary data) and submitted. */
@RunWith(RobolectricTestRunner.class)
public class ReportWriteSubmitTest {

    /**
     * One server per test: setUp creates it and tearDown stops it, so no session outlives a test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // startServer also points Constants at this server's port and clears IFLocalHistory's root
        // data, so entries opened by an earlier test are gone.
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void editSaveAndSubmit() throws Exception {
        // Appending op=write is what makes the activity build the write UI that is asserted below.
        String url = ReportTestSupport.reportletUrl(server, "overtime_apply.cpt") + "&op=write";
        IFReportActivity activity = ReportTestSupport.openReport(url, "加班申请");
        IFReportUI ui = activity.getContentUI().getReportUI();
        assertTrue(ui instanceof IFReportUI4PhoneWrite);
        assertEquals("申请人", ui.getGrid().getCellText(0, 0));
        assertEquals("项目上线", ui.getGrid().getCellText(2, 1));
        // With nothing edited yet, there is nothing waiting to be submitted.
        assertFalse(ui.needSubmit());

        // Coordinates are (row, col), as in getCellText, so these edits fill column 1 of rows 0
        // and 1.
        edit(ui, 0, 1, "张三");
        edit(ui, 1, 1, "3");
        assertEquals("张三", ui.getGrid().getCellText(0, 1));
        assertTrue(ui.needSubmit());

        // save: the stand-in keeps the values until they are submitted
        ui.getTopBar().getAction(IFSaveAction.class).performClick();
        waitFor(() -> "已保存".equals(ShadowToast.getTextOfLatestToast()));
        // The query is tied to this activity's sessionID, so it shows the values the server keeps
        // for the session after a save, before any submit.
        String page = get("op=fr_view&cmd=page_content&sessionID=" + activity.getContentUI().getSessionID());
        assertTrue(page, page.contains("\"text\":\"张三\"") && page.contains("\"value\":\"3\""));
        // Saving leaves needSubmit set; only a submit clears it.
        assertTrue(ui.needSubmit());
        // opened again from the app before submitting: a fill-in of the saved values
        IFReportUI reopened = ReportTestSupport.openFromApp(url, "加班申请").getContentUI().getReportUI();
        assertTrue(reopened instanceof IFReportUI4PhoneWrite);
        assertEquals("张三", reopened.getGrid().getCellText(0, 1));

        // submit: kept for the report; the page is asked for again and shows them
        ui.getTopBar().getAction(IFSubmitAction.class).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // A submit replaces the report UI with a newly requested page. Waiting for the reference
        // to change ensures that shown is the new UI and not the old ui.
        waitFor(() -> activity.getContentUI().getReportUI() != ui);
        IFReportUI shown = activity.getContentUI().getReportUI();
        assertEquals("张三", shown.getGrid().getCellText(0, 1));
        assertFalse(shown.needSubmit());

        // a new session of the report shows the submitted values
        IFReportActivity again = ReportTestSupport.openReport(url, "加班申请");
        assertEquals("张三", again.getContentUI().getReportUI().getGrid().getCellText(0, 1));
        assertEquals("3", again.getContentUI().getReportUI().getGrid().getCellText(1, 1));
    }

    /** Taps the cell and enters text in the editor. */
    static void edit(IFReportUI ui, int row, int col, String text) {
        // The tap opens the cell editor, and the latest dialog is taken to be that editor.
        tap(ui, row, col);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper applies the results posted by the click before the caller
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void tap(IFReportUI ui, int row, int col) {
        IFAbstractGrid grid = ui.getGrid();
        // Tapping the centre of the cell's bounds keeps the touch inside the cell whatever its
        // size.
        Rect r = grid.getCellBounds(grid.getCell(row, col));
        long now = SystemClock.uptimeMillis();
        // DOWN and then UP 50 ms later at the same point read as a tap, not as a drag.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String get(String query) throws Exception {
        // The request targets /ReportServer on the server's own port, and try-with-resources
        // closes the stream even if reading fails.
        try (InputStream in = new URL("http://localhost:" + server.port() + "/ReportServer?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
