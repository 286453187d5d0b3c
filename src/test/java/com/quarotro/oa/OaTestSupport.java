package com.quarotro.oa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarotro.oa.utils.Constants;

import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server for a test and drives the main looper while the app's background calls run. */
public final class OaTestSupport {

    private OaTestSupport() {
    }

    /** Starts the stand-in on a free loopback port and points the app's addresses at it, as appconfig.properties does. */
    public static StubServer startServer() {
        StubServer server = StubServer.start(0);
        Properties props = new Properties();
        props.setProperty("server_url", server.baseUrl());
        props.setProperty("report_server_url", "http://localhost:" + server.port() + "/ReportServer");
        Constants.init(props);
        return server;
    }

    /** Runs the main looper (and its clock) until the condition holds, or fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits until the activity starts another one and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The texts a user sees in a view tree, one per line. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
