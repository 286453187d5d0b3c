package com.fr.android.bi.parameter.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fr.android.bi.R;
import com.fr.android.bi.parameter.convert.IFParameter4BIBase;
import com.fr.android.bi.parameter.convert.IFParameterFactory;
import com.fr.android.bi.parameter.widgetattach.IFParaAttacherFilter;
import com.fr.android.bi.utils.IFBIDateUtils;
import com.fr.android.bi.utils.IFBIParameterHelper;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFLinkManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameter panel of a BI dashboard: one row per filter widget of the entry's "widgetList"
 * (label and current value; a tap opens its editor), then OK and cancel. OK keeps the widgets as
 * the session's parameters; the form then filters its widgets by getResultObject(). A range whose
 * lower end lies above its upper end stops OK with the panel's error message.
 */
public class IFParameterUI extends LinearLayout {

    protected final List<IFParameter4BIBase> parameters = new ArrayList<IFParameter4BIBase>();
    protected final String baseUrl;
    protected final IFReportShowType showType;
    protected final String entryId;
    protected String sessionID = "";
    protected boolean realTime;
    private final LinearLayout rows;
    private final Button okButton;
    private final Button cancelButton;
    private IFParaAttacherFilter callback;
    private String errorMsg = "";

    public IFParameterUI(Context context, JSONObject data, String baseUrl, IFReportShowType showType, String entryId) {
        super(context);
        this.baseUrl = baseUrl;
        this.showType = showType;
        this.entryId = entryId;
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        ScrollView scroll = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        scroll.addView(rows);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        cancelButton = new Button(context);
        cancelButton.setText(IFResourceUtil.getStringById(R.string.fr_cancel));
        buttons.addView(cancelButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        okButton = new Button(context);
        okButton.setText(IFResourceUtil.getStringById(R.string.fr_inquire));
        buttons.addView(okButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setParameters(data);
    }

    /**
     * Builds the rows from the entry's "widgetList" (with its "sessionID").
     */
    public void setParameters(JSONObject data) {
        parameters.clear();
        rows.removeAllViews();
        if (data == null) {
            return;
        }
        sessionID = data.optString("sessionID");
        JSONArray widgets = data.optJSONArray("widgetList");
        for (int i = 0; widgets != null && i < widgets.length(); i++) {
            JSONObject widget = widgets.optJSONObject(i);
            IFParameter4BIBase parameter = IFParameterFactory.createParameter(getContext(), widget == null ? "" : widget.optString("name"), widget, sessionID);
            if (parameter != null) {
                parameter.setRealTime(realTime);
                parameters.add(parameter);
                rows.addView(createRow(parameter, parameters.size() - 1));
            }
        }
        IFBIParameterHelper.setParameterList(parameters, sessionID);
    }

    private View createRow(final IFParameter4BIBase parameter, final int index) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(VERTICAL);
        int padding = IFHelper.dip2px(getContext(), 10);
        row.setPadding(padding, padding, padding, padding);
        TextView label = new TextView(getContext());
        label.setText(parameter.getLabel());
        label.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        row.addView(label);
        TextView value = new TextView(getContext());
        value.setText(parameter.getValue4Label());
        value.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        row.addView(value);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                parameter.didClickItem(getContext(), index, IFLinkManager.getParameterResult(sessionID));
            }
        });
        return row;
    }

    private void refreshRows() {
        rows.removeAllViews();
        for (int i = 0; i < parameters.size(); i++) {
            rows.addView(createRow(parameters.get(i), i));
        }
    }

    public void setOnOKListener(final View.OnClickListener listener) {
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValid()) {
                    listener.onClick(v);
                } else {
                    showError();
                }
            }
        });
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
        for (IFParameter4BIBase parameter : parameters) {
            parameter.setRealTime(realTime);
        }
    }

    /**
     * Told after the parameters changed (the pad's filter widgets show them again).
     */
    public void setCallback(IFParaAttacherFilter callback) {
        this.callback = callback;
    }

    /**
     * Every BI filter may be left empty; a number range (33) must not have its minimum above its
     * maximum, nor a date range (48) its start after its end. errorMsg names the first one wrong.
     */
    public boolean checkValid() {
        errorMsg = "";
        for (IFParameter4BIBase parameter : parameters) {
            JSONObject value = parameter.getJsonValue();
            int message = 0;
            if ("33".equals(parameter.getType()) && IFStringUtils.isNumber(value.optString("min"))
                    && IFStringUtils.isNumber(value.optString("max"))
                    && Double.parseDouble(value.optString("min")) > Double.parseDouble(value.optString("max"))) {
                message = R.string.fr_bi_range_min_over_max;
            } else if ("48".equals(parameter.getType())
                    && dayMillis(value.optJSONObject("start"), 0) > dayMillis(value.optJSONObject("end"), Long.MAX_VALUE)) {
                message = R.string.fr_bi_range_start_after_end;
            }
            if (message != 0) {
                errorMsg = parameter.getLabel() + ": " + IFResourceUtil.getStringById(message);
                return false;
            }
        }
        return true;
    }

    /**
     * The day's first millisecond; an open side (no year) gives ifOpen, so it never fails the
     * start-after-end check.
     */
    private static long dayMillis(JSONObject day, long ifOpen) {
        if (day == null || day.optInt("year", 0) < 1) {
            return ifOpen;
        }
        return IFBIDateUtils.getMillisOfDayBegin(day.optInt("year"), day.optInt("month"), day.optInt("day"));
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * The editor of the widget at index (phone) returned value.
     */
    public void getEditorResult(int index, String value, String realValue) {
        if (index >= 0 && index < parameters.size()) {
            parameters.get(index).setValue(realValue == null ? value : realValue);
            changed();
        }
    }

    /**
     * The editor of the widget named widgetName (pad) returned value.
     */
    public void getEditorResult(String widgetName, String value) {
        for (IFParameter4BIBase parameter : parameters) {
            if (widgetName != null && (widgetName.equals(parameter.getWidgetName()) || widgetName.equals(parameter.getParameterId()))) {
                parameter.setValue(value);
                changed();
                return;
            }
        }
    }

    /**
     * Only valid values become the session's parameter result. A pad filters at once (through the
     * callback), unless a range is wrong: then the error shows.
     */
    private void changed() {
        refreshRows();
        boolean valid = checkValid();
        if (valid) {
            IFBIParameterHelper.updateParameterResult(sessionID);
        }
        if (callback != null) {
            if (valid) {
                callback.doAfterFilter();
            } else {
                showError();
            }
        }
    }

    private void showError() {
        IFUIMessager.error(getContext(), IFResourceUtil.getStringById(R.string.fr_bi_parameter_incorrect), errorMsg);
    }

    /**
     * The filter of all the panel's widgets, as the widgets send it.
     */
    public JSONObject getResultObject() {
        IFBIParameterHelper.updateParameterResult(sessionID);
        return IFLinkManager.getParameterResult(sessionID);
    }
}
