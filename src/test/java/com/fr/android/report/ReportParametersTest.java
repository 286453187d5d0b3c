/*
 * Works the phone parameter panel of the leave report. Opening it from the filter action attaches
 * it to the content UI, and each widget's value is set through an editor fragment. OK then reloads
 * the report with the filter applied and detaches the panel. Next, a day count that is not an
 * integer keeps the panel attached with its error shown, and cancel detaches it while the filtered
 * report stays. edit, editor and editorOrNull find each editor fragment by using the widget's name
 * as its tag, and clickFirstClickable opens an editor by clicking the first view with a click
 * listener in the widget's row.
 */
package com.fr.android.report;

import static com.quarotro.oa.OaTestSupport.startServer;
import static com.quarotro.oa.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.fr.android.parameter.ui.IFParameterUI;
import com.fr.android.parameter.ui.IFParameterUI4Phone;
import com.fr.android.parameter.ui.action.IFFilterAction;
import com.fr.android.parameter.ui.action.IFPageAction;
import com.fr.android.parameter.ui.fragment.IFEditorFragmentParaFeedback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

/** Job 2: the parameter panel: values entered, OK filters the rows; a wrong value shows the panel's error; cancel keeps the pages. */
@RunWith(RobolectricTestRunner.class)
public class ReportParametersTest {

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
    public void panelFiltersRowsChecksValuesAndCancels() {
        IFReportActivity activity = ReportTestSupport.openReport(ReportTestSupport.reportletUrl(server, "leave_stat.cpt"), "请假统计");
        IFReportContentUI content = activity.getContentUI();
        IFReportUI ui = ReportTestSupport.waitForPage(activity, 0, 1);
        // Unfiltered, the report spans three pages.
        assertEquals("1/3", ui.getBottomBar().getAction(IFPageAction.class).getLabel());

        ui.getBottomBar().getAction(IFFilterAction.class).performClick();
        // The panel counts as open while its parent is the content UI.
        IFParameterUI4Phone panel = (IFParameterUI4Phone) content.getParameterUI();
        assertSame(content, panel.getParent());

        // Index 0 is the department widget, and its editor fragment is tagged with the widget
        // name.
        edit(activity, panel, 0, "dept");
        IFEditorFragmentParaFeedback deptEditor = editor(activity, "dept");
        for (CheckBox box : deptEditor.getChoiceBoxes()) {
            // Only the box whose label matches is clicked, so a single department is selected.
            if ("研发部".equals(String.valueOf(box.getText()))) {
                box.performClick();
            }
        }
        // confirm writes the choice back to the panel row; the row's text updates afterwards, so
        // the test waits for it.
        deptEditor.confirm();
        waitFor(() -> "研发部".equals(panel.getAttacher(0).getText()));

        edit(activity, panel, 1, "min_days");
        IFEditorFragmentParaFeedback daysEditor = editor(activity, "min_days");
        // The day count is entered as text, and the panel row's value then holds the string as
        // typed.
        daysEditor.getTextEditor().setText("3");
        daysEditor.confirm();
        waitFor(() -> "3".equals(panel.getAttacher(1).getValue()));

        panel.getOkButton().performClick();
        // OK both replaces the report UI and detaches the panel; waiting on both keeps the test
        // from reading the grid before the filtered report is in place.
        waitFor(() -> content.getReportUI() != ui && panel.getParent() == null);
        IFReportUI filtered = content.getReportUI();
        assertEquals(Arrays.asList("张三", "孙八", "吴十"), Arrays.asList(filtered.getGrid().getCellText(1, 0),
                filtered.getGrid().getCellText(2, 0), filtered.getGrid().getCellText(3, 0)));
        // Four rows: the header plus the three matching rows, all on one page.
        assertEquals(4, filtered.getGrid().getRowCount());
        assertEquals("1/1", filtered.getBottomBar().getAction(IFPageAction.class).getLabel());

        filtered.getBottomBar().getAction(IFFilterAction.class).performClick();
        edit(activity, panel, 1, "min_days");
        IFEditorFragmentParaFeedback wrong = editor(activity, "min_days");
        // The editor accepts text that is not an integer; the check only happens on OK.
        wrong.getTextEditor().setText("三天");
        wrong.confirm();
        waitFor(() -> "三天".equals(panel.getAttacher(1).getValue()));
        panel.getOkButton().performClick();
        // OK with the invalid value shows the message in the error view, keeps it as getErrorMsg
        // and leaves the panel attached.
        assertEquals(View.VISIBLE, panel.getErrorView().getVisibility());
        assertEquals("最少天数须为整数", String.valueOf(panel.getErrorView().getText()));
        assertEquals("最少天数须为整数", panel.getErrorMsg());
        assertSame(content, panel.getParent());

        // Cancel detaches the panel without reloading, so the filtered report stays.
        panel.getCancelButton().performClick();
        waitFor(() -> panel.getParent() == null);
        IFReportUI kept = content.getReportUI();
        assertEquals(Arrays.asList("张三", "孙八", "吴十"), Arrays.asList(kept.getGrid().getCellText(1, 0),
                kept.getGrid().getCellText(2, 0), kept.getGrid().getCellText(3, 0)));
        assertEquals("1/1", kept.getBottomBar().getAction(IFPageAction.class).getLabel());
        assertTrue(kept.isShown() || kept.getParent() != null);
    }

    /** Taps the value box of widget index in the panel and waits for its editor. */
    private static void edit(IFReportActivity activity, IFParameterUI4Phone panel, int index, String widgetName) {
        // The value box is the first view in the row with a click listener; the editor fragment
        // and its view appear asynchronously, so the wait covers both.
        clickFirstClickable(panel.getAttacher(index));
        waitFor(() -> editorOrNull(activity, widgetName) != null && editorOrNull(activity, widgetName).getView() != null);
    }

    private static IFEditorFragmentParaFeedback editor(IFReportActivity activity, String widgetName) {
        IFEditorFragmentParaFeedback editor = editorOrNull(activity, widgetName);
        // The editor must be found under its tag and be added to the activity.
        assertTrue(editor != null && editor.isAdded());
        return editor;
    }

    private static IFEditorFragmentParaFeedback editorOrNull(IFReportActivity activity, String widgetName) {
        return (IFEditorFragmentParaFeedback) activity.getSupportFragmentManager().findFragmentByTag(widgetName);
    }

    /**
     * Depth-first: clicks the first view found with a click listener and returns that click's
     * result, looking no further; returns false if no view in the tree has a listener.
     */
    private static boolean clickFirstClickable(View view) {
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
        return false;
    }
}
