package com.fr.android.bi.form;

import static com.quarotro.oa.OaTestSupport.nextStarted;
import static com.quarotro.oa.OaTestSupport.waitFor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.IFBaseFSConfig;
import com.quarotro.oa.UI.LoaderNormalUrlActivity;
import com.quarotro.oa.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Opens the stand-in's BI dashboard the way the OA app does: its link through LoaderNormalUrlActivity. */
final class BiTestSupport {

    private BiTestSupport() {
    }

    static String dashboardUrl(StubServer server) {
        return "http://localhost:" + server.port() + "/ReportServer?op=fr_bi&cmd=bi_init&id=sales_dash";
    }

    /** The dashboard activity the link opened, once its form is shown. */
    static IFFormActivity4BI open(String url) {
        IFFormActivity4BI activity = start(url);
        waitFor(() -> find(activity.getWindow().getDecorView(), IFForm4BI.class).size() == 1);
        return activity;
    }

    /** The dashboard activity the link opened, as soon as it is created. */
    static IFFormActivity4BI start(String url) {
        // the viewer talks to this test's server (the addresses are static, an earlier test may have set them)
        IFBaseFSConfig.setBaseServerURL(Constants.REPORT_SERVER);
        IFBaseFSConfig.setCurrentUrl("");
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LoaderNormalUrlActivity.class);
        link.putExtra("url", url);
        link.putExtra("title", "销售看板");
        LoaderNormalUrlActivity loader = Robolectric.buildActivity(LoaderNormalUrlActivity.class, link).setup().get();
        Intent intent = nextStarted(loader);
        return Robolectric.buildActivity(IFFormActivity4BI.class, intent).setup().get();
    }

    /** All views of the type in the tree, depth first. */
    static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        return found;
    }

    private static <T> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }
}
