/*
 * On a pad, the test opens device_check.frm, taps the scan icon of parameter device0, and builds
 * the scan activity from the started intent. It draws the viewfinder to check that the hint text
 * is the first text drawn. Camera frames are fed straight to getCameraManager().onPreviewFrame:
 * first an all-white frame, which must leave the scanner open and the value empty, then an NV21
 * frame carrying a ZXing QR code of a text. Decoding that frame finishes the scanner and writes
 * the text into both the attacher and the widget. The server is stopped once the form is shown, so
 * the scan runs without it.
 */
package com.fr.android.platform.common.qrscan;

import static com.quarotro.oa.OaTestSupport.nextStarted;
import static com.quarotro.oa.OaTestSupport.startServer;
import static com.quarotro.oa.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.fr.android.form.FormTestSupport;
import com.fr.android.form.IFFormActivity;
import com.fr.android.form.widget.IFParaWidget;
import com.fr.android.parameter.widgetattach.IFAbsFormParaWidgetAttacher;
import com.fr.android.report.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServer;

/** Job 2: on a pad, the scan icon of a form's text parameter opens the scan screen (bar-code hint); a QR frame's text lands in the parameter. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeTest {

    /**
     * The width and height of the bitmap and both preview frames, in pixels.
     */
    private static final int SIZE = 240;

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void scannedCodeFillsTheParameter() throws Exception {
        StubServer server = startServer();
        IFFormActivity host = FormTestSupport.open(server, "device_check.frm", "设备登记");
        IFParaWidget device = (IFParaWidget) FormTestSupport.waitForForm(host).getWidgetByName("device0");
        // Stopped here, after the form has loaded, so the scan itself runs without the server.
        server.stop();
        IFAbsFormParaWidgetAttacher attacher = device.getAttacher();

        attacher.findViewById(R.id.fr_form_para_scan_attacher_image_view).performClick();
        Intent scan = nextStarted(host);
        assertEquals(IFScanCodeActivity.class.getName(), scan.getComponent().getClassName());
        IFScanCodeActivity scanner = Robolectric.buildActivity(IFScanCodeActivity.class, scan).setup().get();
        // the frame's hint asks for a bar code (a QR code is decoded as well)
        Canvas canvas = new Canvas(Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888));
        scanner.getViewfinderView().draw(canvas);
        assertEquals(scanner.getString(R.string.fr_qrcode_barcode_in_frame), shadowOf(canvas).getDrawnTextEvent(0).text);

        // NV21 needs width × height luma bytes plus half as many chroma bytes: 240 × 240 × 3 / 2 =
        // 86400. All 0xFF gives a blank white image.
        byte[] blank = new byte[SIZE * SIZE * 3 / 2];
        Arrays.fill(blank, (byte) 0xFF);
        scanner.getCameraManager().onPreviewFrame(blank, SIZE, SIZE);
        // Decoding may run off the main thread, so the main looper is advanced 50 ms at a time,
        // twenty times, with short real sleeps between. This gives a result time to arrive if the
        // blank frame had produced one.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertFalse(scanner.isFinishing());
        assertEquals("", attacher.getValue());

        // The text includes non-ASCII characters, which is why the encoder is given the UTF-8
        // character set.
        String code = "设备编号 A-1024";
        scanner.getCameraManager().onPreviewFrame(frameOf(code), SIZE, SIZE);
        waitFor(scanner::isFinishing);
        waitFor(() -> code.equals(attacher.getValue()));
        assertEquals(code, device.getValue());
    }

    /** An NV21 preview frame (grey plane, then neutral colour) showing the QR code of text. */
    private static byte[] frameOf(String text) throws Exception {
        // Encoding at exactly SIZE × SIZE maps each matrix cell to one pixel of the frame.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        byte[] frame = new byte[SIZE * SIZE * 3 / 2];
        Arrays.fill(frame, (byte) 0x80);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Writes the luma plane in row-major order. A set matrix cell is a dark module and
                // becomes 0, while a clear cell becomes white.
                frame[y * SIZE + x] = matrix.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        return frame;
    }
}
