package com.fr.android.form;

import static com.quarotro.oa.OaTestSupport.nextStarted;
import static com.quarotro.oa.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fr.android.IFBaseFSConfig;
import com.quarotro.oa.UI.LoaderNormalUrlActivity;
import com.quarotro.oa.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Opens a formlet of the stand-in report server the way an app page does (LoaderNormalUrlActivity) and waits for it. */
public final class FormTestSupport {

    private FormTestSupport() {
    }

    public static String formletUrl(StubServer server, String formlet) {
        return "http://localhost:" + server.port() + "/ReportServer?formlet=" + formlet;
    }

    /** The form screen LoaderNormalUrlActivity starts for the formlet. */
    public static IFFormActivity open(StubServer server, String formlet, String title) {
        // the viewer asks the report server of this test's stand-in (the addresses are static, an earlier test may have set them)
        IFBaseFSConfig.setBaseServerURL(Constants.REPORT_SERVER);
        IFBaseFSConfig.setCurrentUrl("");
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), LoaderNormalUrlActivity.class);
        ask.putExtra("url", formletUrl(server, formlet));
        ask.putExtra("title", title);
        LoaderNormalUrlActivity page = Robolectric.buildActivity(LoaderNormalUrlActivity.class, ask).setup().get();
        Intent viewer = nextStarted(page);
        assertEquals(IFFormActivity.class.getName(), viewer.getComponent().getClassName());
        return Robolectric.buildActivity(IFFormActivity.class, viewer).setup().get();
    }

    /** Waits for the form page (not the parameter page) and returns it. */
    public static IFForm waitForForm(IFFormActivity activity) {
        waitFor(() -> activity.getFormContentUI().formUI != null && activity.getFormContentUI().formUI.getParent() != null);
        return activity.getFormContentUI().formUI;
    }
}
