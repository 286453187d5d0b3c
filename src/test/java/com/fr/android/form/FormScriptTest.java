package com.fr.android.form;

import static com.quarotro.oa.OaTestSupport.startServer;
import static com.quarotro.oa.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.fr.android.form.widget.IFButtonWidget;
import com.fr.android.form.widget.IFLabelWidget;
import com.fr.android.form.widget.IFParaWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Job 3: widget listeners run in the form's script scope; a dbcommit from a button's script is stored and its callback runs. */
@RunWith(RobolectricTestRunner.class)
public class FormScriptTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listenersRunAndDbCommitIsStored() {
        IFFormActivity activity = FormTestSupport.open(server, "dashboard.frm", "销售看板");
        IFForm form = FormTestSupport.waitForForm(activity);
        // msg0's "afterinit" listener ran once the form was shown
        assertEquals("就绪", label(form, "msg0"));
        assertEquals("已提交 0 条", label(form, "records0"));

        pick((IFParaWidget) form.getWidgetByName("area0"), 0);
        assertEquals("华东", ((IFParaWidget) form.getWidgetByName("area0")).getAttacher().getText());
        // city0 depends on area0: its choices follow
        IFParaWidget city = (IFParaWidget) form.getWidgetByName("city0");
        waitFor(() -> city.getData().length() == 3);
        pick(city, 1);
        assertEquals("杭州", city.getAttacher().getText());
        // tree goods0 offers its leaves; unconfirmed ones are dropped, confirmed ones go between its symbols
        IFParaWidget goods = (IFParaWidget) form.getWidgetByName("goods0");
        waitFor(() -> !goods.isNeedRefresh());
        pick(goods, 0).dismiss();
        waitFor(() -> "[]".equals(goods.getValueForSubmit()));
        pick(goods, 0, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "打印机,笔记本".equals(goods.getAttacher().getText()));
        assertEquals("[打印机,笔记本]", goods.getValueForSubmit());

        // the button's "click" script commits area, city and amount; the server's callback updates msg0
        ((IFButtonWidget) form.getWidgetByName("save0")).getButton().performClick();
        waitFor(() -> label(form, "msg0").startsWith("已保存"));
        assertEquals("已保存 华东 杭州, 共 1 条", label(form, "msg0"));
        // goods0 follows area0 too: its nested leaf and its second pick stay among the reloaded choices
        pick((IFParaWidget) form.getWidgetByName("area0"), 1);
        waitFor(() -> !goods.isNeedRefresh());
        assertEquals("[打印机,笔记本]", goods.getValueForSubmit());

        form.doPullRefresh();
        waitFor(() -> activity.getFormContentUI().formUI != form && activity.getFormContentUI().formUI != null);
        assertEquals("已提交 1 条", label(activity.getFormContentUI().formUI, "records0"));

        // turned, the form is rebuilt from its cache without "afterinit"; a later load runs it again
        RuntimeEnvironment.setQualifiers("+land");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        IFForm turned = FormTestSupport.waitForForm(activity);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("back_to_content_ui" + activity)).size());
        turned.doPullRefresh();
        waitFor(() -> activity.getFormContentUI().formUI != turned && activity.getFormContentUI().formUI != null);
        assertEquals("就绪", label(activity.getFormContentUI().formUI, "msg0"));
    }

    private static AlertDialog pick(IFParaWidget widget, int... indexes) {
        widget.showEditor();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int index : indexes) {
            list.performItemClick(list.getChildAt(index), index, index);
        }
        return dialog;
    }

    private static String label(IFForm form, String name) {
        return String.valueOf(((IFLabelWidget) form.getWidgetByName(name)).getTextView().getText());
    }
}
