/*
 * Walks the app from Loding_Activity through at most three screens, following each started
 * activity's intent and printing each screen's visible text plus any dialog that is showing. The
 * walk ends early when a dialog is up and no next screen was started. The server runs for the
 * whole walk and is stopped in finally.
 */
package com.quarotro.oa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.quarotro.oa.UI.Loding_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Starts the app as a user does: the launcher, against the stand-in server, printing what each of the
 * first screens shows. Not part of the test run; start it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = OaTestSupport.startServer();
        try {
            System.out.println("stand-in server: " + server.baseUrl());
            Activity screen = Robolectric.buildActivity(Loding_Activity.class).setup().get();
            for (int i = 0; i < 3; i++) {
                Activity current = screen;
                Intent[] next = new Intent[1];
                // The lambda stores the started intent in next[0] as a side effect; the array lets
                // it write from inside the lambda. The dialog check comes first, so an open dialog
                // ends the wait without consuming a started intent.
                OaTestSupport.waitFor(() -> dialogShowing()
                        || (next[0] = shadowOf(current).getNextStartedActivity()) != null);
                print(current);
                if (next[0] == null) {
                    return; // a dialog waits for the user
                }
                // The class name comes from the intent's component and is narrowed to Activity, so
                // Robolectric can build that screen with the same intent and its extras.
                Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next[0]).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    private static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private static void print(Activity screen) {
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        System.out.print(OaTestSupport.screenText(screen.getWindow().getDecorView()));
        // The dialog section is printed only when the newest dialog is still showing.
        if (dialogShowing()) {
            System.out.println("--- dialog ---");
            System.out.print(OaTestSupport.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        }
    }
}
