/*
 * Drives the login screen against a StubServer that is started before each test and stopped after
 * it. A right pair stores session data and leads to the welcome screen and then the main screen. A
 * wrong pair or an unreachable server shows a toast and starts nothing. Remembered and forgotten
 * passwords, logout, and a page's session timeout are checked through shared preferences and the
 * started intents. typeAndLogIn fills the form and clicks login, logIn also waits for the welcome
 * intent, and userInfo asks the server directly what it knows of a sid.
 */
package com.quarotro.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.view.BridgeWebView;
import com.quarotro.oa.UI.Loding_Activity;
import com.quarotro.oa.UI.NewLoginActivity;
import com.quarotro.oa.UI.NewPageActivity2;
import com.quarotro.oa.UI.SettingsActivity;
import com.quarotro.oa.UI.WelcomeActivity;
import com.quarotro.oa.common.Utility;
import com.quarotro.oa.newtab.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Log in, welcome, log out and session timeout against the stand-in (users.json: zhangsan / 123456, hired 2019-03-01). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Preferences are read and written through this application with Utility, so every assertion
     * sees what the screens stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void start() {
        // A new server each time also repoints Constants and clears IFLocalHistory, so no session
        // carries over between tests.
        server = OaTestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void rightPairStoresTheSessionAndWelcomesWithTheDaysSinceHire() throws IOException {
        Intent welcome = logIn("zhangsan", "123456", false);
        // The stored sid is then sent back to the server, which confirms it belongs to the user
        // who logged in.
        String sid = Utility.getSharedPreferences(app, "sid");
        assertTrue(userInfo(sid).contains("\"UserCode\":\"zhangsan\""));
        assertEquals("zhangsan", Utility.getSharedPreferences(app, "userCode"));
        assertEquals("1", Utility.getSharedPreferences(app, "IsignatureFlag"));
        assertTrue(Utility.getSharedPreferences(app, "res_userinfo").contains("2019-03-01 09:00:00"));
        // Days are counted from the start of the hire day in the system zone until now and
        // truncated to whole days, as the welcome extra is expected to be.
        long days = Duration.between(LocalDate.of(2019, 3, 1).atStartOfDay(ZoneId.systemDefault()).toInstant(),
                Instant.ofEpochMilli(System.currentTimeMillis())).toDays();
        // The default of -1 makes a missing extra fail instead of passing by chance.
        assertEquals(days, welcome.getIntExtra("day", -1));

        // Building the welcome screen from the received intent gives it the day extra, which it
        // formats into its label and then moves on to MainActivity.
        WelcomeActivity screen = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        assertEquals("今天是您入职的第" + welcome.getIntExtra("day", 0) + "天",
                ((TextView) screen.findViewById(R.id.welcome_tv_day)).getText().toString());
        assertEquals(MainActivity.class.getName(), OaTestSupport.nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void wrongPairShowsTheServersMessage() {
        NewLoginActivity login = typeAndLogIn("zhangsan", "654321", false);
        // The server's answer arrives off the main thread, so the toast has to be waited for.
        OaTestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // With a failed login, the sid preference still reads as empty.
        assertEquals("", Utility.getSharedPreferences(app, "sid"));
    }

    @Test
    public void rememberedPasswordIsFilledAndLogsInByItselfOnTheNextStart() {
        logIn("lisi", "abc123", true);
        // The package is given a version name before the next start, the one the splash then runs
        // with.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.0";
        Loding_Activity splash = Robolectric.buildActivity(Loding_Activity.class).setup().get();
        // The login screen is built from the intent the splash started, so whatever the splash
        // passed along applies.
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, OaTestSupport.nextStarted(splash)).setup().get();
        assertEquals("abc123", ((EditText) login.findViewById(R.id.edit_password)).getText().toString());
        // Nothing is clicked, so the welcome intent shows that the remembered pair logged in by
        // itself.
        assertEquals(WelcomeActivity.class.getName(), OaTestSupport.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void loggingInWithRememberUncheckedForgetsTheStoredPassword() {
        // remembered on an earlier start, with a password that is no longer right
        Utility.addSharedPreferences(app, new String[]{"userCode", "password", "remeber_pw"},
                new String[]{"lisi", "old-pw", "true"});
        // The preferences were seeded with remember set and an old password. Logging in with the
        // box unchecked must overwrite that state.
        logIn("lisi", "abc123", false);
        // A login screen with no intent reads only the stored state, which now has no password and
        // remember unchecked.
        NewLoginActivity next = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        assertEquals("", ((EditText) next.findViewById(R.id.edit_password)).getText().toString());
        assertFalse(((CheckBox) next.findViewById(R.id.rememberUser)).isChecked());
    }

    @Test
    public void noReplyShowsItsToastOnTheUiThreadAndClosesTheLoadingDialog() {
        // With the server stopped before the click, the request fails.
        server.stop();
        typeAndLogIn("zhangsan", "123456", false);
        OaTestSupport.waitFor(() -> "网络请求失败！".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog is expected to be closed once the failure toast has appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logOutEndsTheSessionClearsTheStoredUserAndReturnsToLogin() throws IOException {
        // Remember is checked here, so logout has a stored password and flag to clear.
        logIn("zhangsan", "123456", true);
        String sid = Utility.getSharedPreferences(app, "sid");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.logout_cardView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_neg).performClick(); // 确定

        Intent next = OaTestSupport.nextStarted(settings);
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK drops the old back stack, so Back cannot return to the
        // logged-in screens.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", Utility.getSharedPreferences(app, "userCode"));
        assertEquals("", Utility.getSharedPreferences(app, "password"));
        assertEquals("false", Utility.getSharedPreferences(app, "remeber_pw"));
        // Asked about the old sid, the server now answers with ResultCode 0.
        assertTrue(userInfo(sid).contains("\"ResultCode\":\"0\""));
    }

    @Test
    public void aPagesSessionTimeoutClearsTheSessionAndOpensLogin() throws Exception {
        // Logs in without the UI, storing what NewLoginActivity stores.
        OaTestSupport.login(app, "zhangsan", "123456");
        server.stop();
        server = OaTestSupport.startServer(); // a restarted server knows no session
        Intent open = new Intent(app, NewPageActivity2.class)
                .putExtra("data", "{\"url\":\"detail.html?id=T1\",\"data\":\"\",\"method\":\"\",\"title\":\"详情\",\"navigationBar\":\"\"}");
        // The data extra is JSON that names the page URL and title for the page activity.
        NewPageActivity2 page = Robolectric.buildActivity(NewPageActivity2.class, open).setup().get();
        BridgeWebView web = page.findViewById(R.id.bridgeWebView);
        // openPage fetches the HTML and fires onPageFinished. The server does not know the sid, so
        // the page holds the timeout bridge call.
        assertTrue(OaTestSupport.openPage(web).contains("call('APPSessionTimeOut','')"));
        // The call is delivered as the page's script would send it, and the main looper then runs
        // its handler.
        OaTestSupport.pageCall(web, "APPSessionTimeOut", "");

        assertEquals("", Utility.getSharedPreferences(app, "sid"));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        // The login intent carries an extra named after the handler that sent it there.
        assertEquals("APPSessionTimeOut", next.getStringExtra("APPSessionTimeOut"));
    }

    /** Logs in on the login screen as a user does and returns the intent that opens the welcome screen. */
    private Intent logIn(String user, String password, boolean remember) {
        // nextStarted waits up to ten seconds, since the login answer comes back asynchronously.
        Intent welcome = OaTestSupport.nextStarted(typeAndLogIn(user, password, remember));
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        return welcome;
    }

    private static NewLoginActivity typeAndLogIn(String user, String password, boolean remember) {
        // Each call builds a new login screen. The click only starts the request, so callers must
        // wait for its result.
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_userID)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.rememberUser)).setChecked(remember);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    /** What the stand-in says of a session id now. */
    private String userInfo(String sid) throws IOException {
        // baseUrl is used as a prefix directly, and try-with-resources closes the stream after the
        // whole body is read as UTF-8.
        try (InputStream in = new URL(server.baseUrl() + "user/info?sid=" + sid).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
