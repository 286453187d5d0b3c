/*
 * Opens a form, then draws two widgets into bitmaps and checks sample pixels: a colour background
 * and a two-colour image stretched across the widget. It then double-taps the image widget and
 * builds the zoom activity from the intent that was started. Finally it checks that the zoomed
 * label widget, a different view instance, draws the same image. Native graphics mode makes the
 * drawn pixels real.
 */
package com.fr.android.chart;

import static com.quarotro.oa.OaTestSupport.nextStarted;
import static com.quarotro.oa.OaTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.form.FormTestSupport;
import com.fr.android.form.IFFormActivity;
import com.fr.android.form.IFForm;
import com.fr.android.form.IFZoomActivity;
import com.fr.android.form.widget.IFLabelWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** Job 3: form widgets show their colour and image backgrounds, and so does a widget zoomed by a double tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IFBackgroundPanesTest {

    @Test
    public void widgetsAndZoomedWidgetShowTheirBackgrounds() {
        // This class has no teardown, so the test stops the server itself once the form has
        // loaded.
        StubServer server = startServer();
        IFFormActivity activity = FormTestSupport.open(server, "charts.frm", "行情");
        IFForm form = FormTestSupport.waitForForm(activity);
        server.stop();

        Bitmap note = draw((View) form.getWidgetByName("note0"));
        // The pixel is sampled 2 px inside the bottom-left corner.
        assertEquals(Color.rgb(0, 128, 255), note.getPixel(2, note.getHeight() - 2));
        // The image (red | blue) stretched over the widget.
        View logo = (View) form.getWidgetByName("logo0");
        assertRedBlue(draw(logo));

        long t = SystemClock.uptimeMillis();
        // Two taps 120 ms apart, each 40 ms long, make the double tap that starts the zoom.
        for (long at : new long[]{t, t + 120}) {
            logo.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 20, 20, 0));
            logo.dispatchTouchEvent(MotionEvent.obtain(at, at + 40, MotionEvent.ACTION_UP, 20, 20, 0));
        }
        Intent zoomIntent = nextStarted(activity);
        assertEquals(IFZoomActivity.class.getName(), zoomIntent.getComponent().getClassName());
        IFZoomActivity zoom = Robolectric.buildActivity(IFZoomActivity.class, zoomIntent).setup().get();
        View zoomed = find(zoom.getWindow().getDecorView());
        // The zoom activity shows its own view, not the original widget.
        assertTrue(zoomed != logo);
        assertRedBlue(draw(zoomed));
    }

    private static void assertRedBlue(Bitmap bitmap) {
        int y = bitmap.getHeight() / 2;
        // The samples sit at a tenth and nine tenths of the width on the middle row, e.g. x 20 and
        // 180 for a 200 px widget, away from the colour seam.
        assertEquals(Color.RED, bitmap.getPixel(bitmap.getWidth() / 10, y));
        assertEquals(Color.BLUE, bitmap.getPixel(bitmap.getWidth() * 9 / 10, y));
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static View find(View view) {
        if (view instanceof IFLabelWidget) {
            return view;
        }
        // This is a depth-first search that returns the first label widget found, or null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
