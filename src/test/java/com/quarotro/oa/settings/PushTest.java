/*
 * Drives the app's push handling under Robolectric. An opened JPush notification starts
 * Loding_Activity with the pushed id saved in preferences, and each next started screen is built
 * until MainActivity, whose to-do page must get a pushMsg bridge message. A custom JPush message,
 * arriving while another tab is shown, starts MainActivity again with the id, and the running
 * instance takes it through onNewIntent. The Umeng test checks the agent state, the custom
 * notification layout and the ISPUSH broadcast, then turns push off through isOpenPush.
 */
package com.quarotro.oa.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.quarotro.oa.OaTestSupport;
import com.quarotro.oa.R;
import com.quarotro.oa.UI.Loding_Activity;
import com.quarotro.oa.common.MyAppLication;
import com.quarotro.oa.common.Utility;
import com.quarotro.oa.newtab.MainActivity;
import com.quarotro.oa.utils.Constants;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Push: a JPush notification or message leads to the pushed to-do; the Umeng push handler of the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private StubServer server;
    private Application app;

    /**
     * The server is started per test, and the application is kept for the broadcasts and
     * preferences the tests use.
     */
    @Before
    public void setUp() {
        server = OaTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anOpenedNotificationLeadsToThePushedToDo() throws Exception {
        // A returning user whose app is up to date.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.0";
        // Keys and values pair by position: guide index, user code, password and the remember
        // flag.
        Utility.addSharedPreferences(app, new String[]{"GUIDE_INDEX", "userCode", "password", "remeber_pw"},
                new String[]{"2", "zhangsan", "123456", "true"});

        // setPackage addresses the broadcast to the app's own receivers, and EXTRA_EXTRA carries
        // the push id as JSON.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"P1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Activity screen = start(shadowOf(app).getNextStartedActivity());
        assertTrue(screen instanceof Loding_Activity);
        // The pushed id is saved to preferences before the main screen exists; assertJsPushMsg
        // later expects it to be cleared.
        assertEquals("P1", Utility.getSharedPreferences(app, "pushId"));

        while (!(screen instanceof MainActivity)) { // splash → log-in (remembered) → welcome → main
            screen = start(OaTestSupport.nextStarted(screen));
        }
        WebView todo = toDoPage((MainActivity) screen);
        assertJsPushMsg(todo, "您有新的待办：李四的请假申请");
    }

    @Test
    public void aCustomMessageBringsMainBackOnTheToDoTab() throws Exception {
        OaTestSupport.login(app, "zhangsan", "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        WebView todo = toDoPage(main);
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        bar.selectTab(3); // the message arrives while the user is on another tab
        shadowOf(Looper.getMainLooper()).idle();

        // The id travels as JSON in EXTRA_EXTRA, and the message text travels in EXTRA_MESSAGE.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "您有新的待办")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"P2\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The custom message starts MainActivity again rather than another screen, carrying the id
        // as the pushId extra.
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("P2", again.getStringExtra("pushId"));

        controller.pause().newIntent(again).resume(); // singleTask: the running MainActivity gets it
        // After onNewIntent the to-do tab at index 0 is shown again instead of tab 3.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0).isVisible());
        assertJsPushMsg(todo, "您有新的待办：王五的差旅费报销");
    }

    /** The Umeng push handler is set at the app's start; its custom notification; "isOpenPush" switches it. */
    @Test
    public void umengPushIsSetUpAtStartAndFollowsIsOpenPush() {
        // The test sets nothing up: the agent's enabled state and its message handler come from
        // the app's start.
        PushAgent agent = PushAgent.getInstance(app);
        assertTrue(agent.isEnabled());
        UMessage msg = new UMessage();
        msg.builder_id = 1;
        msg.title = "待办提醒";
        msg.text = "您有新的待办";
        // With builder_id 1, the handler is expected to build a notification whose content view
        // uses notification_view.
        Notification n = agent.getMessageHandler().getNotification(app, msg);
        assertEquals(R.layout.notification_view, n.contentView.getLayoutId());
        // The latest broadcast, sent while the notification was built, must carry the ISPUSH
        // action.
        Intent arrived = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Constants.ISPUSH, arrived.getAction());

        // Storing isOpenPush false and running initPush again disables the same agent instance.
        Utility.addSharedPreferences(app, "isOpenPush", false);
        MyAppLication.getInstance().initPush();
        assertFalse(agent.isEnabled());
    }

    /**
     * Builds whatever activity the intent names and runs it through setup. asSubclass throws
     * ClassCastException if the class is not an Activity.
     */
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The to-do tab is shown and its page has loaded. */
    private static WebView toDoPage(MainActivity main) throws Exception {
        Fragment tab = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(tab.isVisible());
        WebView page = tab.getView().findViewById(R.id.webview);
        OaTestSupport.openPage(page);
        return page;
    }

    /** The page's "pushMsg" handler got the pushed item from PUSHGET, with the user added. */
    private static void assertJsPushMsg(WebView page, String title) throws Exception {
        // Waits until the last JavaScript the page evaluated is a bridge message to the pushMsg
        // handler.
        OaTestSupport.waitFor(() -> {
            String js = String.valueOf(shadowOf(page).getLastEvaluatedJavascript());
            return js.startsWith("WebViewJavascriptBridge._handleMessageFromNative") && js.contains("pushMsg");
        });
        JSONObject message = OaTestSupport.lastPageMessage(page);
        // The message data is a JSON object holding the pushed item's title and the user code.
        JSONObject data = new JSONObject(message.getString("data"));
        assertEquals(title, data.getString("title"));
        assertEquals("zhangsan", data.getString("userCode"));
        // Delivering the item leaves the saved pushId as an empty string.
        assertEquals("", Utility.getSharedPreferences(RuntimeEnvironment.getApplication(), "pushId"));
    }
}
