/*
 * Drives SettingsActivity under Robolectric, with a fresh server and activity per test. The about
 * row leads to AboutUserActivity and the privacy page, and share opens a ShareAction. The QR row
 * shows a popup whose served image can be saved with a long press and a confirm. The update row
 * offers a newer version in a dialog that includes its notes and starts UpdateService on confirm.
 * Clicks go through tap, dialogs are found by their text through dialogWith, and storage is
 * granted before any step that saves or downloads.
 */
package com.quarotro.oa.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.webkit.WebView;

import com.quarotro.oa.OaTestSupport;
import com.quarotro.oa.R;
import com.quarotro.oa.UI.AboutUserActivity;
import com.quarotro.oa.UI.PrivatePlocyActivity;
import com.quarotro.oa.UI.SettingsActivity;
import com.quarotro.oa.service.UpdateService;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

/** The settings screen (我 → 设置): about, share, the app's QR code, check for update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StubServer server;
    private SettingsActivity settings;

    /**
     * The server starts before the activity is built, so the activity's setup already finds it
     * running.
     */
    @Before
    public void setUp() {
        server = OaTestSupport.startServer();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aboutShowsTheVersionAndLeadsToThePrivacyPage() {
        tap(settings.findViewById(R.id.about_cardView));
        // start checks that the intent targets AboutUserActivity before building it.
        Activity about = start(shadowOf(settings).getNextStartedActivity(), AboutUserActivity.class);
        assertTrue(OaTestSupport.screenText(about.getWindow().getDecorView()).contains("版本号：V1.0.0"));

        about.findViewById(R.id.about_layout_private).performClick();
        Activity privacy = start(shadowOf(about).getNextStartedActivity(), PrivatePlocyActivity.class);
        WebView page = privacy.findViewById(R.id.bridgeWebView);
        // The privacy page is a bundled asset loaded by file URL, not a server page.
        assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void shareOffersTheAppLink() {
        tap(settings.findViewById(R.id.share_cardView));

        // getLastOpened returns the share that the click opened; the checks read its activity,
        // link and platform list.
        ShareAction share = ShareAction.getLastOpened();
        assertSame(settings, share.getActivity());
        assertEquals("https://www.company.example/", share.getMedia().getUrl());
        // This is list equality, so the platforms must come in exactly this order.
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL, SHARE_MEDIA.WEIXIN_FAVORITE),
                share.getDisplayList());
    }

    @Test
    public void qrCodeShowsTheServedImageAndALongPressSavesIt() {
        tap(settings.findViewById(R.id.share_cardView_erweima));
        // The QR code opens in a PopupWindow, which is read from the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ImageView image = popup.getContentView().findViewById(R.id.img_erweima);
        OaTestSupport.waitFor(() -> image.getDrawable() != null); // Glide fetched APP_ERWEIMA from the stand-in

        // Storage is granted before the long press, since saving writes the picture out.
        grantStorage();
        image.performLongClick();
        // alert_btn_neg confirms the save here, as it confirms the update in the tests below.
        dialogWith("是否下载二维码？").findViewById(R.id.alert_btn_neg).performClick();

        OaTestSupport.waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save also closes the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void checkUpdateStartsTheDownloadOfTheNewVersion() {
        grantStorage();
        tap(settings.findViewById(R.id.update_cardView));
        Dialog offer = dialogWith("待办列表支持推送跳转");
        offer.findViewById(R.id.alert_btn_neg).performClick(); // 更新

        // Reads the service start that the confirm produced; its apkUrl must point under the
        // server's base URL.
        Intent update = shadowOf(settings).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals(server.baseUrl() + "app/download/oa-1.2.0.apk", update.getStringExtra("apkUrl"));
        assertEquals("后台更新中...", ShadowToast.getTextOfLatestToast());
    }

    /** Versions compare part by part: installed 3.9.2 is older than the 3.x line's 3.10.0. */
    @Test
    public void checkUpdateComparesVersionPartsAsNumbers() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before building a second SettingsActivity, so that its update check compares 3.9.2
        // with the server's 3.x release.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.9.2";
        SettingsActivity older = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A string compare would rank 3.9.2 above 3.10.0 because '9' follows '1'. Numerically the
        // second parts give 9 < 10, so the offer dialog must appear.
        tap(older.findViewById(R.id.update_cardView));
        // dialogWith fails the test if the 3.x offer never shows.
        dialogWith("3.x 版本线的修复");
    }

    /** Both storage codes (7, 8) come back granted: the download starts once, the QR code is saved once. */
    @Test
    public void grantedStorageActsOnce() {
        grantStorage();
        tap(settings.findViewById(R.id.update_cardView));
        dialogWith("待办列表支持推送跳转").findViewById(R.id.alert_btn_pos).performClick(); // 取消 the update

        tap(settings.findViewById(R.id.share_cardView_erweima));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Long press on the QR image with storage already granted, then confirm the save.
        popup.getContentView().findViewById(R.id.img_erweima).performLongClick();
        dialogWith("是否下载二维码？").findViewById(R.id.alert_btn_neg).performClick();
        OaTestSupport.waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(settings).getNextStartedService()); // no APK download from saving a picture

        tap(settings.findViewById(R.id.update_cardView));
        dialogWith("待办列表支持推送跳转").findViewById(R.id.alert_btn_neg).performClick();
        // getNextStartedService consumes what it returns, so a non-null result followed by a null
        // proves exactly one start for this confirm.
        assertNotNull(shadowOf(settings).getNextStartedService());
        assertNull(shadowOf(settings).getNextStartedService());
    }

    /**
     * A tap on a ButterKnife-bound view, then the main looper runs: its click guard lets the next
     * click through only once the looper has run (a click left un-run at a test's end blocks the next test's).
     */
    private static void tap(View view) {
        // performClick returns true only if a click listener is set, so the assertion also catches
        // an unbound view.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the open dialog that says text. */
    private static Dialog dialogWith(String text) {
        // Polls until the latest dialog is showing and its text contains the wanted text, then
        // returns that dialog.
        OaTestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && OaTestSupport.screenText(d.getWindow().getDecorView()).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants on the application's shadow, so checks from any activity in the test see the
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Fails if the intent targets another class, then builds and sets up the activity from that
     * intent.
     */
    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
