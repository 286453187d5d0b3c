package com.fr.android.chart;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.fr.android.form.IFFormUIBackgroundPane;
import com.fr.android.report.IFReportUIBackgroundPane;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/** Job 3: widget and page backgrounds (colour, image) drawn by the background panes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IFBackgroundPanesTest {

    @Test
    public void panesDrawColourAndImage() throws Exception {
        // A 2 x 1 image, red | blue, stretched over the widget.
        Bitmap image = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        image.setPixel(0, 0, Color.RED);
        image.setPixel(1, 0, Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        String png = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);

        Bitmap widget = draw(new IFFormUIBackgroundPane(new JSONObject("{type:'image',layout:'EXTEND',image:'" + png + "'}")));
        assertEquals(Color.RED, widget.getPixel(10, 20));
        assertEquals(Color.BLUE, widget.getPixel(90, 20));

        widget = draw(new IFFormUIBackgroundPane(new JSONObject("{type:'color',color:'rgb(0,128,255)'}")));
        assertEquals(Color.rgb(0, 128, 255), widget.getPixel(50, 20));

        Bitmap page = draw(new IFReportUIBackgroundPane(new JSONObject("{'background-color':'rgb(255,255,0)'}")));
        assertEquals(Color.YELLOW, page.getPixel(99, 39));
        page = draw(new IFReportUIBackgroundPane(new JSONObject("{background:'" + png + "'}")));
        assertEquals(Color.BLUE, page.getPixel(90, 20));
        page = draw(new IFReportUIBackgroundPane(new JSONObject("{}")));
        assertEquals(Color.WHITE, page.getPixel(50, 20));
    }

    private static Bitmap draw(Drawable pane) {
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        pane.setBounds(0, 0, 100, 40);
        pane.draw(new Canvas(bitmap));
        return bitmap;
    }
}
