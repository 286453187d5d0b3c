/*
 * Drives the launch screen Loding_Activity under Robolectric against a StubServer, which is
 * started before each test and stopped after it, and checks where the screen navigates and which
 * dialog it shows. Each test sets the installed version name through installed(), builds the
 * activity, and uses offered() to wait for the question dialog. On the update path, the click
 * starts UpdateService, and the test runs that service itself to watch the progress dialog. The
 * stored GUIDE_INDEX preference decides between the guide and login. The forced-update test
 * installs a SecurityManager so that System.exit can be observed without ending the JVM.
 */
package com.quarotro.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.quarotro.oa.UI.GuideActivity;
import com.quarotro.oa.UI.Loding_Activity;
import com.quarotro.oa.UI.NewLoginActivity;
import com.quarotro.oa.common.Utility;
import com.quarotro.oa.service.UpdateService;
import com.quarotro.oa.utils.NumberProgressBar;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StubServer;

/**
 * The splash screen's update check against the stand-in (latest 1.2.0, min 1.0.0; 3.10.0 on the 3.x line), and the
 * first-run guide.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * The Robolectric application whose package info, preferences, granted permissions, started
     * services and started activities these tests set and read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned in aBadReplyOffersRetryAndRetryAsksAgain after the first instance is stopped, so
     * stop() acts on whichever instance is current.
     */
    private StubServer server;

    @Before
    public void start() {
        server = OaTestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void upToDateGoesAfterItsDelayToTheGuideOnFirstRunElseToLogin() {
        // With the installed version equal to the server's latest, no offer dialog shows, and the
        // only outcome left to check is the delayed navigation.
        installed("1.2.0");
        // Read before setup so that the difference below covers the splash's whole wait on
        // Robolectric's uptime clock.
        long t0 = SystemClock.uptimeMillis();
        Loding_Activity splash = Robolectric.buildActivity(Loding_Activity.class).setup().get();
        // With no GUIDE_INDEX stored yet, the first launch goes to GuideActivity.
        assertEquals(GuideActivity.class.getName(), OaTestSupport.nextStarted(splash).getComponent().getClassName());
        assertTrue(SystemClock.uptimeMillis() - t0 >= 1000);
        // The splash finishes itself once it has started the next screen.
        assertTrue(splash.isFinishing());

        Utility.addSharedPreferences(app, "GUIDE_INDEX", "2"); // as the login screen stores on its first start
        JPushInterface.setAlias(app, 1, "productzhangsan"); // as the last login left it
        // A second launch in the same test, where the stored index now sends the splash to login
        // instead of the guide.
        splash = Robolectric.buildActivity(Loding_Activity.class).setup().get();
        assertEquals(NewLoginActivity.class.getName(), OaTestSupport.nextStarted(splash).getComponent().getClassName());
        assertNull(JPushInterface.getAlias()); // no user, no alias until the login
    }

    @Test
    public void guideEndsAtLogin() {
        // Built directly, without a splash. Page index 2 is the last of three pages, so the
        // indicator reads index + 1 over the count, "3/3".
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.guide_view_pager)).setCurrentItem(2);
        assertEquals("3/3", ((TextView) guide.findViewById(R.id.guide_tv_indicator)).getText().toString());
        // The start button on the last page opens login and also finishes the guide.
        guide.findViewById(R.id.guide_btn_start).performClick();
        assertEquals(NewLoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void updateDownloadsThePackageAndMovesTheProgressDialog() {
        // offered() returns only once the update question is on screen.
        Dialog offer = offered(Robolectric.buildActivity(Loding_Activity.class).setup().get());
        assertTrue(OaTestSupport.screenText(offer.getWindow().getDecorView()).contains("附件下载更稳定"));
        // Both storage permissions are granted before 更新 is clicked, so the click goes straight to
        // the download instead of the permission requests exercised in the 3.9.2 test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        offer.findViewById(R.id.alert_btn_neg).performClick(); // 更新

        // The click only starts UpdateService. Robolectric records the intent without running the
        // service, which is why the test builds the service itself further down.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // The apk address is the server base URL plus the versioned path, for example base +
        // app/download/oa-1.2.0.apk for version 1.2.0.
        assertEquals(server.baseUrl() + "app/download/oa-1.2.0.apk", service.getStringExtra("apkUrl"));
        Dialog progress = ShadowDialog.getLatestDialog();
        NumberProgressBar bar = progress.findViewById(R.id.progress_bar);
        // The progress dialog starts at 0, before any byte has arrived.
        assertEquals(0, bar.getProgress());

        // startCommand(0, 1) passes flags 0 and start id 1. Progress is then polled with waitFor
        // instead of being read once.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        OaTestSupport.waitFor(() -> bar.getProgress() == 100);
        assertEquals("下载成功", ((TextView) progress.findViewById(R.id.tv_progress_title)).getText().toString());
        // The package is written as update.apk in the app's external Downloads directory; a
        // non-empty file shows that bytes were saved.
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk").length() > 0);
        // After the download, the app launches the installer, recognised here by the apk MIME
        // type.
        OaTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void versionPartsCompareAsNumbers_refusedStorageGoesOnToLoginOnce() {
        installed("3.9.2"); // the server's 3.x line is at 3.10.0
        Utility.addSharedPreferences(app, "GUIDE_INDEX", "2");
        // 3.9.2 against 3.10.0: compared as numbers, 9 < 10 so an update is offered; compared as
        // strings, "9" > "10" and none would be.
        Loding_Activity splash = Robolectric.buildActivity(Loding_Activity.class).setup().get();
        Dialog offer = offered(splash);
        assertTrue(OaTestSupport.screenText(offer.getWindow().getDecorView()).contains("3.x 版本线的修复"));
        offer.findViewById(R.id.alert_btn_neg).performClick(); // 更新, storage asked for read (7), then write (8)
        for (int code = 7; code <= 8; code++) { // refused: the platform answers with no grant
            assertEquals(code, shadowOf(splash).getLastRequestedPermission().requestCode);
            // The hidden Activity method is called reflectively with the request code and an empty
            // Intent, so the result carries no grant and reads as a refusal.
            ReflectionHelpers.callInstanceMethod(Activity.class, splash, "dispatchRequestPermissionsResult",
                    ClassParameter.from(int.class, code), ClassParameter.from(Intent.class, new Intent()));
        }
        shadowOf(splash).clearNextStartedActivities(); // the two permission requests
        // After both refusals, the splash goes on to login instead of downloading.
        assertEquals(NewLoginActivity.class.getName(), OaTestSupport.nextStarted(splash).getComponent().getClassName());
        // Advancing the main looper by 2 s lets any delayed navigation run. Finding nothing
        // afterwards shows login was started only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void cancellingAForcedUpdateExitsTheApp() {
        installed("0.9.0"); // below the server's minimum, so the update is forced
        Dialog offer = offered(Robolectric.buildActivity(Loding_Activity.class).setup().get());
        // A one-element array, so the anonymous SecurityManager can record the exit status from
        // inside its method; -1 means exit was never called.
        int[] exit = {-1};
        // checkPermission does nothing, so every other operation is allowed while this manager is
        // installed, and only exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                // Throwing here stops System.exit from ending the JVM, while the status stays in
                // exit[0] for the assertion.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            offer.findViewById(R.id.alert_btn_pos).performClick(); // 取消
        } catch (SecurityException expected) {
            // System.exit was stopped here so that the test JVM lives on
        } finally {
            // Removed in finally, so the manager is gone even if the click throws something else.
            System.setSecurityManager(null);
        }
        // 0 is the status the app passed to System.exit.
        assertEquals(0, exit[0]);
    }

    @Test
    public void aBadReplyOffersRetryAndRetryAsksAgain() {
        server.stop(); // no network
        Loding_Activity splash = Robolectric.buildActivity(Loding_Activity.class).setup().get();
        // With the server down, the splash's request fails, and its question dialog carries the
        // retry message instead of release notes.
        Dialog retry = offered(splash);
        assertTrue(OaTestSupport.screenText(retry.getWindow().getDecorView()).contains("请求数据异常，请重试！"));

        server = OaTestSupport.startServer(); // the network is back
        retry.findViewById(R.id.alert_btn_neg).performClick(); // 重试
        Dialog offer = offered(splash);
        // offer != retry shows that the retried request opened a new dialog, rather than the old
        // one still matching the wait condition.
        assertTrue(offer != retry && OaTestSupport.screenText(offer.getWindow().getDecorView()).contains("附件下载更稳定"));
    }

    private void installed(String versionName) {
        // Writes versionName straight into Robolectric's package info for this app, which is what
        // the splash reads as the installed version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    /** The splash's question (not its loading dialog), once it shows. */
    private static Dialog offered(Loding_Activity splash) {
        // Polls until the newest dialog is showing and has alert_btn_neg. The loading dialog has
        // no such button, so it never satisfies the wait.
        OaTestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.alert_btn_neg) != null;
        });
        // Reads the latest dialog again after the wait, which is the one that met the condition
        // unless a newer one appeared in between.
        return ShadowDialog.getLatestDialog();
    }
}
