/*
 * Builds the parameter panel. The constructor reads the session id, creates one widget per JSON
 * item, registers the widgets with IFLinkManager under that session, and then lays out a title,
 * scrolling widget rows, a hidden error line and Cancel/OK buttons; subclasses decide how rows
 * look and refresh. Editors report back through getEditorResult, which stores the value, redraws
 * the row, fires the widget's stop-edit event and marks widgets whose choices depend on it. OK
 * runs doSelectOK: checkValid first, then an asynchronous request whose answer goes to the
 * SelectListener or into the error line.
 */
package com.fr.android.parameter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fr.android.base.IFBaseWidget;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.convert.IFParameter;
import com.fr.android.parameter.convert.IFParameterButton;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.report.R;
import com.fr.android.report.event.SelectListener;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFLinkManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameter panel of a report or form. It is built from the entry JSON's "parameter" object
 * ({"items":[widget, ...]}, each widget with widgetName, label, type, value, controlAttr, and the
 * checks allowBlank=false and regex/errorMsg); its session is the entry's "sessionid".
 * <p>
 * OK checks the values: a wrong one shows the panel's error (and an error dialog); otherwise the
 * values are sent (op=fr_dialog, cmd=parameters_d, __parameters__ = JSON of name → value) and the
 * page the server answers goes to the SelectListener. Cancel tells the listener. A form may take
 * over both buttons with setOnOKListener / setOnCancelListener.
 */
public abstract class IFParameterUI extends LinearLayout {

    /**
     * Handed unchanged to every widget created in initParameters.
     */
    protected final org.mozilla.javascript.Context jsCx;
    protected final Scriptable parentScope;
    protected final JSONObject paraJSON;
    protected final String baseUrl;
    protected final IFReportShowType showType;
    protected final String entryId;
    /**
     * Set only in the constructor here; it keys each widget's registration in IFLinkManager and is
     * sent as sessionID on OK.
     */
    protected String sessionID;

    /**
     * Same order as the JSON items (entries that are not objects are skipped); a widget's position
     * is the index used by createWidgetRow, refreshWidgetRow and getEditorResult.
     */
    protected final List<IFParameter> parameters = new ArrayList<IFParameter>();
    protected LinearLayout widgetContainer;
    protected TextView titleView;
    protected TextView errorView;
    protected Button okButton;
    protected Button cancelButton;

    /**
     * When set, onOKListener and onCancelListener take priority over the default OK submission and
     * over selectListener.onCancel.
     */
    private SelectListener selectListener;
    private OnClickListener onOKListener;
    private OnClickListener onCancelListener;
    /**
     * The last validation or server error, written by checkValid and showError.
     */
    private String errorMsg = "";
    /**
     * -1 means no refresh target, in which case OK sends neither reportIndex nor pn; every OK that
     * gets past validation resets both, so a target applies to one submission only.
     */
    private int refreshSheetIndex = -1;
    private int refreshPageIndex = -1;

    public IFParameterUI(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject paraJSON,
                         String baseUrl, IFReportShowType showType, String entryId) {
        super(context);
        this.jsCx = jsCx;
        this.parentScope = parentScope;
        // A null JSON becomes an empty object, so the opt lookups below return defaults instead of
        // failing.
        this.paraJSON = paraJSON == null ? new JSONObject() : paraJSON;
        this.baseUrl = baseUrl;
        this.showType = showType;
        this.entryId = entryId;
        // The lower-case key wins when it is present; otherwise the camel-case one is read.
        this.sessionID = this.paraJSON.has("sessionid") ? this.paraJSON.optString("sessionid") : this.paraJSON.optString("sessionID");
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Clickable, so touches on empty panel space are taken by the panel rather than passed to
        // views beneath it.
        setClickable(true);
        // This order matters: initLayout builds one row per entry of parameters, which
        // initParameters fills.
        initParameters(context);
        initLayout(context);
    }

    private void initParameters(Context context) {
        JSONObject parameter = paraJSON.optJSONObject("parameter");
        JSONArray items = parameter == null ? null : parameter.optJSONArray("items");
        int len = items == null ? 0 : items.length();
        for (int i = 0; i < len; i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String label = item.optString("label");
            // Items typed "button" become IFParameterButton, and getResultObject later leaves
            // those out.
            IFParameter widget = "button".equals(item.optString("type"))
                    ? new IFParameterButton(context, jsCx, parentScope, label, item, sessionID)
                    : new IFParameter(context, jsCx, parentScope, label, item, sessionID);
            parameters.add(widget);
            IFLinkManager.addWidget(widget, sessionID);
        }
        // Copied into a list of the base type because setParameterList takes List<IFBaseWidget>,
        // and Java generics do not convert a List<IFParameter> to that.
        List<IFBaseWidget> widgets = new ArrayList<IFBaseWidget>(parameters);
        IFLinkManager.setParameterList(widgets, sessionID);
    }

    private void initLayout(Context context) {
        int padding = IFHelper.dip2px(context, 12);
        titleView = new TextView(context);
        titleView.setText(IFResourceUtil.getStringById(R.string.fr_select_parameter_condition));
        titleView.setTextSize(17);
        titleView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        titleView.setPadding(padding, padding, padding, padding / 2);
        addView(titleView);

        ScrollView scroll = new ScrollView(context);
        widgetContainer = new LinearLayout(context);
        widgetContainer.setOrientation(VERTICAL);
        widgetContainer.setPadding(padding, 0, padding, 0);
        scroll.addView(widgetContainer);
        // Height 0 with weight 1 lets the scroll area take whatever height the title, error line
        // and buttons leave.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        for (int i = 0; i < parameters.size(); i++) {
            View row = createWidgetRow(context, i, parameters.get(i));
            // A subclass may return null to give a widget no row.
            if (row != null) {
                widgetContainer.addView(row);
            }
        }

        errorView = new TextView(context);
        errorView.setTextColor(IFUIConstants.TEXT_COLOR_RED);
        errorView.setPadding(padding, padding / 2, padding, 0);
        // Stays hidden until showError.
        errorView.setVisibility(GONE);
        addView(errorView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(padding, padding / 2, padding, padding);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.fr_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A form's cancel listener wins; otherwise the SelectListener is told, and with
                // neither set the click does nothing.
                if (onCancelListener != null) {
                    onCancelListener.onClick(v);
                } else if (selectListener != null) {
                    selectListener.onCancel();
                }
            }
        });
        okButton = new Button(context);
        okButton.setText(R.string.fr_parameter_query);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // doSelectOK also checks onOKListener, so calling it directly still defers to a
                // form that has taken over OK.
                if (onOKListener != null) {
                    onOKListener.onClick(v);
                } else {
                    doSelectOK();
                }
            }
        });
        buttons.addView(cancelButton);
        buttons.addView(okButton);
        addView(buttons);
    }

    /**
     * The row showing widget number index; clicking it edits the widget.
     */
    protected abstract View createWidgetRow(Context context, int index, IFParameter parameter);

    /**
     * Shows the widget's current text in its row.
     */
    protected abstract void refreshWidgetRow(int index, IFParameter parameter);

    public IFBaseWidget getWidgetByName(String name) {
        for (IFParameter parameter : parameters) {
            // Case-insensitive, and the first match wins when names repeat; a null name or no
            // match gives null.
            if (parameter.getWidgetName() != null && parameter.getWidgetName().equalsIgnoreCase(name)) {
                return parameter;
            }
        }
        return null;
    }

    public void setSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnOKListener(OnClickListener listener) {
        this.onOKListener = listener;
    }

    public void setOnCancelListener(OnClickListener listener) {
        this.onCancelListener = listener;
    }

    public Button getOkButton() {
        return okButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public String getSessionID() {
        return sessionID;
    }

    /**
     * The result of the editor of widget index: shows text, keeps value (for submit).
     */
    public void getEditorResult(int index, String text, String value) {
        // An index outside the list is ignored.
        if (index < 0 || index >= parameters.size()) {
            return;
        }
        IFParameter parameter = parameters.get(index);
        // A null value falls back to the shown text, so that text is what gets submitted.
        parameter.setValue(value == null ? text : value);
        refreshWidgetRow(index, parameter);
        // The value is stored before "stopedit" fires, so listeners see the new value; dependents
        // are marked after that.
        parameter.fireEvent("stopedit");
        hideError();
        markDependents(parameter.getWidgetName());
    }

    /**
     * The widgets whose "dependence" names the changed one reload their choices (with the values
     * they depend on) the next time they are edited.
     */
    private void markDependents(String changedName) {
        // Every widget is checked. The values of all names a widget depends on are collected, not
        // only the changed one: if a widget depends on ["area","city"] and "city" changed, it gets
        // {"area": area's value, "city": the new value} and is marked for refresh.
        for (IFParameter other : parameters) {
            JSONArray dependence = other.getOptionsDependenceArray();
            boolean depends = false;
            JSONObject values = new JSONObject();
            for (int i = 0; dependence != null && i < dependence.length(); i++) {
                String name = dependence.optString(i);
                // The |= keeps depends true once any listed name matches, case-insensitively.
                depends |= name.equalsIgnoreCase(changedName);
                IFBaseWidget source = getWidgetByName(name);
                try {
                    // A name with no matching widget contributes "".
                    values.put(name, source == null ? "" : String.valueOf(((IFParameter) source).getValueForSubmit()));
                } catch (Exception e) {
                    // left out
                }
            }
            if (depends) {
                other.setOptionsDependenceValue(values);
                other.setNeedRefresh(true);
            }
        }
    }

    /**
     * Whether every widget's value passes its checks; the first failure becomes getErrorMsg().
     */
    public boolean checkValid() {
        for (IFParameter parameter : parameters) {
            JSONObject options = parameter.getOptions();
            // Widgets without options and hidden widgets are skipped, so a hidden required field
            // never blocks OK.
            if (options == null || !parameter.isVisible()) {
                continue;
            }
            String value = String.valueOf(parameter.getValueForSubmit());
            // Cuts the widget's start and end symbols by length before checking; with "'" on both
            // sides, "'abc'" becomes "abc".
            value = value.substring(IFStringUtils.getLength(parameter.getStartSymbol()),
                    value.length() - IFStringUtils.getLength(parameter.getEndSymbol()));
            String label = IFStringUtils.isEmpty(parameter.getLabel()) ? parameter.getWidgetName() : parameter.getLabel();
            // allowBlank defaults to true, so only an explicit false makes a value required;
            // whitespace alone counts as blank.
            if (!options.optBoolean("allowBlank", true) && IFStringUtils.isBlank(value)) {
                errorMsg = String.format(IFResourceUtil.getStringById(R.string.fr_parameter_required), label);
                return false;
            }
            String regex = options.optString("regex");
            // The regex is applied only to non-empty values, and matches() needs the whole value
            // to match, not just a part of it.
            if (IFStringUtils.isNotEmpty(regex) && IFStringUtils.isNotEmpty(value) && !value.matches(regex)) {
                errorMsg = options.has("errorMsg") ? options.optString("errorMsg")
                        : label + ": " + IFResourceUtil.getStringById(R.string.fr_parameter_incorrect);
                return false;
            }
        }
        // Cleared on success, so a passing check leaves no stale message.
        errorMsg = "";
        return true;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    protected void showError(String message) {
        // A null message is shown and kept as "".
        errorMsg = message == null ? "" : message;
        errorView.setText(errorMsg);
        errorView.setVisibility(VISIBLE);
    }

    protected void hideError() {
        errorView.setVisibility(GONE);
    }

    public TextView getErrorView() {
        return errorView;
    }

    /**
     * The values to submit: widget name → value.
     */
    public JSONObject getResultObject() {
        JSONObject result = new JSONObject();
        for (IFParameter parameter : parameters) {
            // Nameless widgets and button widgets are not submitted; a value that fails to go into
            // the JSON is skipped, not reported.
            if (parameter.getWidgetName() != null && !(parameter instanceof IFParameterButton)) {
                try {
                    result.put(parameter.getWidgetName(), parameter.getValueForSubmit());
                } catch (Exception e) {
                    // left out
                }
            }
        }
        return result;
    }

    /**
     * On a refresh the server is asked for this sheet and page instead of the first one.
     */
    public void setReportRefreshIndex(int sheetIndex, int pageIndex) {
        this.refreshSheetIndex = sheetIndex;
        this.refreshPageIndex = pageIndex;
    }

    /**
     * Fires the widgets' "afterinit" listeners once the panel belongs to its screen.
     */
    public void doAfterInitial() {
        for (IFParameter parameter : parameters) {
            parameter.fireEvent("afterinit");
        }
    }

    /**
     * Checks the values, sends them and hands the page the server answers to the SelectListener.
     */
    public void doSelectOK() {
        if (onOKListener != null) {
            // a form took over OK: it sends the values and loads its content itself
            onOKListener.onClick(okButton);
            return;
        }
        // A failed check shows the message twice: in the panel's error line and in an error dialog
        // titled with the "incorrect" text.
        if (!checkValid()) {
            showError(errorMsg);
            IFUIMessager.error(getContext(), IFResourceUtil.getStringById(R.string.fr_parameter_incorrect), errorMsg);
            return;
        }
        hideError();
        IFContextManager.setInParaUI(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionID", sessionID);
        params.put("__parameters__", getResultObject().toString());
        if (refreshSheetIndex >= 0) {
            params.put("reportIndex", String.valueOf(refreshSheetIndex));
            // The page number is at least 1, so a refresh page of 0 or -1 asks for page 1;
            // setReportRefreshIndex(2, 0) sends reportIndex=2 and pn=1.
            params.put("pn", String.valueOf(Math.max(refreshPageIndex, 1)));
        }
        refreshSheetIndex = -1;
        refreshPageIndex = -1;
        // Sent as op fr_dialog with cmd parameters_d; the answer arrives in load or loadFail.
        IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(baseUrl, "fr_dialog", "parameters_d", params, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                // A null answer is dropped: no error is shown and the listener is not told.
                if (data == null) {
                    return;
                }
                // A server exception goes into the error line, and the listener is not called.
                if (data.has("exception")) {
                    showError(data.optString("exception"));
                    return;
                }
                if (selectListener != null) {
                    selectListener.onOK(data);
                }
            }

            @Override
            public void loadFail() {
                // A failed request shows the check-your-connection text in the error line.
                showError(IFResourceUtil.getStringById(R.string.fr_check_connection_settings));
            }
        }, getContext());
    }
}
