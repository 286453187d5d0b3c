/*
 * Drives the phone parameter panel of sales_query.frm against the stub server. The area, city,
 * keyword and product values are entered through editor fragments, then OK is pressed and the
 * form's labels are checked. Panel rows are addressed by index in the order area, city, keyword,
 * product. To open an editor, the test recursively clicks the first view with a click listener
 * inside a row, then waits for a fragment tagged with the widget name to have a view. Choosing
 * values toggles checkboxes until they match the wanted set and then confirms. Finally the filter
 * action brings the same panel back with its values intact.
 */
package com.fr.android.form;

import static com.quarotro.oa.OaTestSupport.startServer;
import static com.quarotro.oa.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.fr.android.form.widget.IFLabelWidget;
import com.fr.android.parameter.ui.IFParameterUI4Phone;
import com.fr.android.parameter.ui.fragment.IFEditorFragmentParaFeedback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Job 2: a form's parameter page: combo, text and tree take values, the dependent combo reloads, OK shows the form with them. */
@RunWith(RobolectricTestRunner.class)
public class FormParametersTest {

    /**
     * A fresh stub server is started for each test and stopped after it.
     */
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
    public void parameterPageValuesShowTheForm() {
        IFFormActivity activity = FormTestSupport.open(server, "sales_query.frm", "销售查询");
        IFFormContentUI content = activity.getFormContentUI();
        // The parameter UI is built asynchronously, and it must be both created and attached
        // before it can be tapped.
        waitFor(() -> content.getParameterUI() != null && content.getParameterUI().getParent() != null);
        IFParameterUI4Phone panel = (IFParameterUI4Phone) content.getParameterUI();
        assertTrue(content.isNowPrameterOrPageUI());

        // combo: all cities before an area is chosen
        edit(activity, panel, 1, "city");
        assertEquals(Arrays.asList("上海", "杭州", "南京", "北京", "天津", "广州", "深圳"), texts(editor(activity, "city")));
        // Leaves the city editor without confirming, so no city is set and the panel is on top
        // again for the next edit.
        activity.getSupportFragmentManager().popBackStackImmediate();

        edit(activity, panel, 0, "area");
        choose(editor(activity, "area"), "华北");
        waitFor(() -> "华北".equals(panel.getAttacher(0).getText()));

        // the city combo depends on the area: its choices are reloaded for 华北
        edit(activity, panel, 1, "city");
        IFEditorFragmentParaFeedback cities = editor(activity, "city");
        assertEquals(Arrays.asList("北京", "天津"), texts(cities));
        // a reloaded combo starts on its first choice
        assertTrue(cities.getChoiceBoxes().get(0).isChecked());
        choose(cities, "北京");
        waitFor(() -> "北京".equals(panel.getAttacher(1).getText()));

        edit(activity, panel, 2, "keyword");
        IFEditorFragmentParaFeedback keyword = editor(activity, "keyword");
        keyword.getTextEditor().setText("机");
        // A text parameter is checked through getValue, whereas the choice parameters are checked
        // through their displayed text.
        keyword.confirm();
        waitFor(() -> "机".equals(panel.getAttacher(2).getValue()));

        edit(activity, panel, 3, "product");
        choose(editor(activity, "product"), "打印机", "笔记本");
        // Several picks are shown comma-joined, in the order of the choice list.
        waitFor(() -> "打印机,笔记本".equals(panel.getAttacher(3).getText()));

        panel.getOkButton().performClick();
        IFForm form = FormTestSupport.waitForForm(activity);
        // Pressing OK detaches the panel once the form is shown.
        assertTrue(panel.getParent() == null);
        assertEquals("华北 / 北京 / 打印机,笔记本 / 机", label(form, "summary0"));
        assertEquals("销售额: 400 (1 笔)", label(form, "total0"));

        // the filter action shows the page again with the values kept
        form.getTopBar().getAction(com.fr.android.parameter.ui.action.IFFilterAction.class).performClick();
        // The panel is back inside the same content UI, one layout level down.
        assertSame(content, panel.getParent().getParent());
        assertEquals("北京", panel.getAttacher(1).getText());
    }

    private static String label(IFForm form, String name) {
        return String.valueOf(((IFLabelWidget) form.getWidgetByName(name)).getTextView().getText());
    }

    private static List<String> texts(IFEditorFragmentParaFeedback editor) {
        List<String> texts = new ArrayList<String>();
        for (CheckBox box : editor.getChoiceBoxes()) {
            texts.add(String.valueOf(box.getText()));
        }
        return texts;
    }

    private static void choose(IFEditorFragmentParaFeedback editor, String... choices) {
        List<String> wanted = Arrays.asList(choices);
        for (CheckBox box : editor.getChoiceBoxes()) {
            // Clicks a box only when its checked state differs from what is wanted. For example,
            // choosing 北京 on the reloaded city list clicks nothing: 北京 is already checked as the
            // first choice and 天津 is unchecked and not wanted.
            if (wanted.contains(String.valueOf(box.getText())) != box.isChecked()) {
                box.performClick();
            }
        }
        editor.confirm();
    }

    /** Taps the value box of widget index on the page and waits for its editor. */
    private static void edit(IFFormActivity activity, IFParameterUI4Phone panel, int index, String widgetName) {
        clickFirstClickable(panel.getAttacher(index));
        // The fragment can be found before its view is created, so both conditions are polled.
        waitFor(() -> editorOrNull(activity, widgetName) != null && editorOrNull(activity, widgetName).getView() != null);
    }

    private static IFEditorFragmentParaFeedback editor(IFFormActivity activity, String widgetName) {
        IFEditorFragmentParaFeedback editor = editorOrNull(activity, widgetName);
        // isAdded rejects a fragment that is still found by tag but is no longer attached.
        assertTrue(editor != null && editor.isAdded());
        return editor;
    }

    private static IFEditorFragmentParaFeedback editorOrNull(IFFormActivity activity, String widgetName) {
        // Editors are added under the widget name as their tag. The cast fails if a fragment of
        // another type holds that tag.
        return (IFEditorFragmentParaFeedback) activity.getSupportFragmentManager().findFragmentByTag(widgetName);
    }

    private static boolean clickFirstClickable(View view) {
        // The search is depth-first. A view with a click listener is clicked even if its children
        // also have listeners, and the result of performClick is returned.
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickFirstClickable(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        // Nothing clickable was found. edit ignores this result, so the waitFor that follows is
        // what notices a missed tap.
        return false;
    }
}
