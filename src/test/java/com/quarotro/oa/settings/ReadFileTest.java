package com.quarotro.oa.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.quarotro.oa.OaTestSupport;
import com.quarotro.oa.R;
import com.quarotro.oa.UI.ReadFileActivity;
import com.quarotro.oa.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/** Reading a downloaded attachment (ReadFileActivity, opened by a page's attachment as NewPageActivity2/3 open it). */
@RunWith(RobolectricTestRunner.class)
public class ReadFileTest {

    @Test
    public void aDownloadedTextFileIsShownAsAPage() throws Exception {
        // The CSV is fetched from the server and saved locally; the finally block stops the server
        // even if the download fails.
        StubServer server = OaTestSupport.startServer();
        File file;
        try (InputStream in = new URL(server.baseUrl() + "files/expense-detail.csv").openStream()) {
            file = save("expense-detail.csv", in.readAllBytes());
        } finally {
            server.stop();
        }

        WebView view = open(file);
        // Waits until the view has loaded a URL before reading the generated page.
        OaTestSupport.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        String page = new String(Files.readAllBytes(new File(shadowOf(view).getLastLoadedUrl().substring("file://".length())).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(page.contains("2024-05-02,上海往返高铁,1480.00"));
        // The default text encoding follows the file's detected charset, here UTF-8.
        assertEquals("UTF-8", view.getSettings().getDefaultTextEncodingName());
    }

    /** A GBK text is read as GBK; a plain .txt is loaded as it is, with its charset; an unknown type is refused. */
    @Test
    public void charsetAndTypeDecideWhatIsShown() throws Exception {
        Charset gbk = Charset.forName("GBK");
        // GBK bytes under a .csv name: the generated page, read back as UTF-8, must still hold the
        // original text.
        WebView csv = open(save("会议.csv", "参会：张三、李四".getBytes(gbk)));
        OaTestSupport.waitFor(() -> shadowOf(csv).getLastLoadedUrl() != null);
        String page = new String(Files.readAllBytes(new File(shadowOf(csv).getLastLoadedUrl().substring(7)).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(page.contains("参会：张三、李四"));
        assertEquals("GBK", csv.getSettings().getDefaultTextEncodingName());

        File txt = save("纪要.txt", "部门例会纪要".getBytes(gbk));
        WebView text = open(txt);
        OaTestSupport.waitFor(() -> shadowOf(text).getLastLoadedUrl() != null);
        // A .txt is not converted: the view loads the saved file itself.
        assertEquals("file://" + txt.getAbsolutePath(), shadowOf(text).getLastLoadedUrl());
        assertEquals("GBK", text.getSettings().getDefaultTextEncodingName());

        WebView zip = open(save("资料.zip", new byte[]{'P', 'K', 3, 4}));
        OaTestSupport.waitFor(() -> "无法打开此类文件".equals(ShadowToast.getTextOfLatestToast()));
        // A refused type leaves the view with no loaded URL at all.
        assertNull(shadowOf(zip).getLastLoadedUrl());
    }

    private static File save(String name, byte[] bytes) throws Exception {
        File dir = new File(Constants.DOWNLOAD_DIR);
        // The result of mkdirs is ignored, so an existing directory is fine, and Files.write
        // replaces a file of the same name.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Opens the file as an attachment page does (openFile: descPath, filePath, type "1", url ""). */
    private static WebView open(File file) {
        Intent intent = new Intent()
                .putExtra("descPath", file.getParent())
                .putExtra("filePath", file.getAbsolutePath())
                .putExtra("type", "1")
                .putExtra("url", "");
        // setup runs the activity to resumed before its title and WebView are checked.
        ReadFileActivity activity = Robolectric.buildActivity(ReadFileActivity.class, intent).setup().get();
        // The screen's text must include the opened file's name.
        assertTrue(OaTestSupport.screenText(activity.getWindow().getDecorView()).contains(file.getName()));
        return activity.findViewById(R.id.readFileWV);
    }
}
