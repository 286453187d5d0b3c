package com.fr.android.report;

import static com.quarotro.oa.OaTestSupport.screenText;
import static com.quarotro.oa.OaTestSupport.startServer;
import static com.quarotro.oa.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.fr.android.parameter.ui.action.IFSubmitAction;
import com.fr.android.ui.imageupload.IFSelectChooseActivity;
import com.fr.android.write.IFSubmitTypeCell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** Fill-in job 3: the image upload cell (choose pictures, only jpg/png/gif, maxlength, blank check, submit). */
@RunWith(RobolectricTestRunner.class)
public class ReportWriteUploadTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        String[] names = {"a.jpg", "b.png", "c.gif", "d.jpg", "e.bmp", "f.txt"};
        for (int i = 0; i < names.length; i++) {
            File f = new File(camera, names[i]);
            Files.write(f.toPath(), ("picture " + names[i]).getBytes());
            f.setLastModified(1_700_000_000_000L - i * 1000L);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadCellChoosesPicturesAndSubmits() {
        String url = ReportTestSupport.reportletUrl(server, "leave_apply.cpt") + "&op=write";
        IFReportActivity activity = ReportTestSupport.openReport(url, "请假申请");
        IFReportUI ui = activity.getContentUI().getReportUI();
        ReportWriteSubmitTest.edit(ui, 0, 1, "王五");

        // the proof cell is blank and must not be: submit shows its errorMsg
        ui.getTopBar().getAction(IFSubmitAction.class).performClick();
        assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请上传请假证明图片"));
        assertTrue(ui.getWriteCell(3, 1).hasError());

        // an upload cell for other files than pictures says only pictures are supported
        ReportWriteSubmitTest.tap(ui, 5, 1);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("只支持上传图片"));

        // four pictures for a cell of at most three: refused
        choose(activity, ui, 3, 0, 1, 2, 3);
        assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("最多上传3张图片"));
        IFSubmitTypeCell proof = ui.getWriteCell(3, 1);
        assertEquals("", proof.getText());

        // the refused pick is not kept: none starts selected; two chosen, uploaded and shown
        IFSelectChooseActivity chooser = choose(activity, ui, 3, 0, 1);
        assertEquals(4, chooser.getAdapter().getCount());
        assertEquals("2张图片已上传", proof.getText());
        assertFalse(proof.hasError());

        // the one-picture cell keeps only the last tap
        chooser = choose(activity, ui, 4, 1, 2);
        assertTrue(chooser.getIntent().getBooleanExtra("singleSelect", false));
        assertEquals(1, chooser.getAdapter().selectedNumber());

        // submit: the pictures' names go with it, and a new session shows them
        ui.getTopBar().getAction(IFSubmitAction.class).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        IFReportActivity again = ReportTestSupport.openReport(url, "请假申请");
        IFReportUI shown = again.getContentUI().getReportUI();
        assertEquals("王五", shown.getGrid().getCellText(0, 1));
        assertEquals("2张图片已上传", shown.getGrid().getCellText(3, 1));
        assertEquals("a.jpg,b.png", shown.getGrid().getCell(3, 1).optString("text"));
        assertEquals("c.gif", shown.getGrid().getCell(4, 1).optString("text"));
    }

    /** Taps the upload cell, picks the pictures at the positions in the chooser, uploads, and hands the result back. */
    private static IFSelectChooseActivity choose(IFReportActivity activity, IFReportUI ui, int row, int... positions) {
        ReportWriteSubmitTest.tap(ui, row, 1);
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(IFSelectChooseActivity.class.getName(), ask.getComponent().getClassName());
        IFSelectChooseActivity chooser = Robolectric.buildActivity(IFSelectChooseActivity.class, ask).setup().get();
        for (int p : positions) {
            chooser.getGridView().performItemClick(null, p, p);
        }
        chooser.getConfirmView().performClick();
        waitFor(chooser::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        return chooser;
    }
}
