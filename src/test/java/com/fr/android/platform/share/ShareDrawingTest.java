/*
 * Drives a report's share action end to end under Robolectric with native graphics. The report
 * activity opens against a server that is started for each test. Its share action must start
 * IFShareActivity, whose IFCommentLayer then takes synthetic horizontal strokes; red pixels are
 * read back through captureComment before and after undo and redo, and finally from the picture
 * handed to the system share. The second test checks that a new stroke drawn after an undo empties
 * the redo history. The helpers work together: find locates the layer in the view tree, stroke
 * draws one line across the middle half at a given height, and isRed samples one pixel.
 */
package com.fr.android.platform.share;

import static com.quarotro.oa.OaTestSupport.nextStarted;
import static com.quarotro.oa.OaTestSupport.startServer;
import static com.quarotro.oa.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.parameter.ui.action.IFShareAction;
import com.fr.android.platform.R;
import com.fr.android.report.IFReportActivity;
import com.fr.android.report.IFReportUI;
import com.quarotro.oa.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.InputStream;

import stubserver.StubServer;

/** Job 1: a report's share opens its capture in the share screen; strokes, undo, redo, then the system share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareDrawingTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so each test talks to its own server on its
     * own port.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
    }

    @After
    public void tearDown() {
        // JUnit runs this even after a failed assertion, so the port is freed for the next test.
        server.stop();
    }

    @Test
    public void drawUndoRedoAndShare() throws Exception {
        // The base server address is set before the activity is built; the reportlet URL itself
        // points at the local server's port.
        IFBaseFSConfig.setBaseServerURL(Constants.REPORT_SERVER);
        String url = "http://localhost:" + server.port() + "/ReportServer?reportlet=leave_stat.cpt";
        IFReportActivity report = Robolectric.buildActivity(IFReportActivity.class,
                IFReportActivity.intentForUrl(RuntimeEnvironment.getApplication(), url, "请假统计")).setup().get();
        // The report loads asynchronously, so the share action is only reachable once a report UI
        // exists.
        waitFor(() -> report.getContentUI().getReportUI() != null);
        IFReportUI ui = report.getContentUI().getReportUI();
        ui.getBottomBar().getAction(IFShareAction.class).performClick();

        // nextStarted returns the intent the report started on the share click; it is then built
        // into a real activity so that its layout exists.
        Intent shareScreen = nextStarted(report);
        assertEquals(IFShareActivity.class.getName(), shareScreen.getComponent().getClassName());
        IFShareActivity activity = Robolectric.buildActivity(IFShareActivity.class, shareScreen).setup().get();
        IFCommentLayer layer = find(activity.getWindow().getDecorView(), IFCommentLayer.class);
        // The layer is a SurfaceView, and the test fires surfaceCreated on every callback of the
        // fake holder itself, so the layer has its surface before any stroke arrives.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(layer)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        View undo = activity.findViewById(R.id.fr_share_bar_undo);
        View redo = activity.findViewById(R.id.fr_share_bar_redo);
        // Nothing has been drawn yet, so undo starts disabled.
        assertFalse(undo.isEnabled());

        // Strokes and checks use fractions of the layer's size, so they hold for whatever size the
        // layout gives it; with a 400 by 800 layer the strokes run from x 100 to 300 at y 200 and
        // y 600, and the checks sample (200, 200) and (200, 600).
        int w = layer.getWidth();
        int h = layer.getHeight();
        stroke(layer, h / 4);
        stroke(layer, h * 3 / 4);
        assertTrue(undo.isEnabled());
        // Each check samples the middle of a stroke, the point the MOVE event passed through.
        assertTrue(isRed(layer.captureComment(), w / 2, h / 4));
        assertTrue(isRed(layer.captureComment(), w / 2, h * 3 / 4));

        // Undo removes only the latest stroke: the upper one stays red, the lower one is gone, and
        // redo becomes available.
        undo.performClick();
        assertTrue(isRed(layer.captureComment(), w / 2, h / 4));
        assertFalse(isRed(layer.captureComment(), w / 2, h * 3 / 4));
        assertTrue(redo.isEnabled());

        // Redo restores the lower stroke, and with nothing left to redo, redo disables itself.
        redo.performClick();
        assertTrue(isRed(layer.captureComment(), w / 2, h * 3 / 4));
        assertFalse(redo.isEnabled());

        // Share starts a chooser for result, and the actual send intent is wrapped inside it as
        // EXTRA_INTENT.
        activity.findViewById(R.id.fr_share_bar_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared picture is read back through the content resolver from the stream URI, so the
        // checks cover the saved image and not the layer's in-memory bitmap.
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap shared;
        try (InputStream in = activity.getContentResolver().openInputStream(picture)) {
            shared = BitmapFactory.decodeStream(in);
        }
        assertTrue(isRed(shared, w / 2, h / 4));
        assertTrue(isRed(shared, w / 2, h * 3 / 4));
        // The pixel halfway between the two strokes, at h/2, must not be red, so a picture that is
        // red everywhere fails.
        assertNotEquals(Color.RED, shared.getPixel(w / 2, h / 2));

        // Delivering RESULT_OK for the chooser request must finish the share screen.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStrokeDrawnAfterUndoLeavesNothingToRedo() {
        // Built without an intent and without loading a report, so this test exercises only the
        // drawing history.
        IFShareActivity activity = Robolectric.buildActivity(IFShareActivity.class).setup().get();
        IFCommentLayer layer = find(activity.getWindow().getDecorView(), IFCommentLayer.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(layer)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        View redo = activity.findViewById(R.id.fr_share_bar_redo);
        int h = layer.getHeight();
        stroke(layer, h / 4);
        activity.findViewById(R.id.fr_share_bar_undo).performClick();
        // A stroke drawn after an undo must drop the undone stroke from the redo history.
        stroke(layer, h * 3 / 4);
        assertFalse(redo.isEnabled());

        redo.performClick(); // the undone stroke does not come back over the new one
        assertFalse(isRed(layer.captureComment(), layer.getWidth() / 2, h / 4));
        assertTrue(isRed(layer.captureComment(), layer.getWidth() / 2, h * 3 / 4));
    }

    /**
     * Sends DOWN, MOVE and UP at the same y, moving from a quarter to three quarters of the width
     * over 20 ms; a width of 400 gives x 100, 200 and 300.
     */
    private static void stroke(View layer, int y) {
        long t = SystemClock.uptimeMillis();
        int w = layer.getWidth();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 4f, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w / 2f, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, w * 3 / 4f, y, 0));
    }

    /**
     * An exact match with Color.RED, so a blended edge pixel counts as not red; that is why
     * callers sample the stroke's centre line.
     */
    private static boolean isRed(Bitmap bitmap, int x, int y) {
        return bitmap.getPixel(x, y) == Color.RED;
    }

    /**
     * Depth-first search from view that returns the first view of the given type, the view itself
     * included, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
