package com.fr.android.form.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.ifbase.IFParaStateChangeListener;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.widgetattach.IFAbsFormParaWidgetAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaScanAttacher4Pad;
import com.fr.android.parameter.widgetattach.IFFormParaScanClickListener;
import com.fr.android.parameter.widgetattach.IFFormParaTextAreaAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaTextAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaTreeAttacher;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.report.R;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.IFWidget;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

import java.util.Map;

/**
 * A parameter widget placed in the body of a form: combo and tree (choices from
 * controlAttr.data, one or, for a tree, several), text, number and textarea. Its label sits above
 * the value box of the parameter panel (parameter.widgetattach). A tap edits the value (a choice
 * list or a text box; on a pad a text widget's scan icon opens the scan screen and takes the decoded
 * text); the new value fires the widget's "stopedit" listeners and tells the form,
 * which reloads the widgets that depend on it (reloadData: op=widget with the dependence values).
 */
public class IFParaWidget extends IFWidget {

    private final String type;
    private final IFAbsFormParaWidgetAttacher attacher;
    private IFParaStateChangeListener stateChangeListener;
    private AlertDialog editor;

    public IFParaWidget(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options,
                        String sessionID, int entryinfoid, boolean appRelayout) {
        super(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
        this.type = this.options.optString("type");
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int padding = IFHelper.dip2px(context, 4);
        box.setPadding(padding, padding, padding, padding);
        String label = this.options.optString("label");
        if (IFStringUtils.isNotEmpty(label)) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
            box.addView(labelView);
        }
        if (hasChoices()) {
            attacher = new IFFormParaTreeAttacher(context);
        } else if ("textarea".equals(type)) {
            attacher = new IFFormParaTextAreaAttacher(context);
        } else if ("text".equals(type) && IFDeviceUtils.isPad(context)) {
            attacher = new IFFormParaScanAttacher4Pad(context);
        } else {
            attacher = new IFFormParaTextAttacher(context);
        }
        attacher.setHint(this.options.optString("watermark"));
        attacher.setValue(value);
        attacher.setText(getTextFromValue(value));
        if (attacher instanceof IFFormParaScanAttacher4Pad) {
            // on a pad a text widget is filled by scanning a code: its icon opens the scan screen
            attacher.setClicklistener(new IFFormParaScanClickListener(attacher) {
                @Override
                protected void onScanned(String text) {
                    changeValue(text);
                }
            });
        } else {
            attacher.setClicklistener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (IFParaWidget.this.isEnabled()) {
                        showEditor();
                    }
                }
            });
        }
        box.addView(attacher);
        addView(box);
    }

    private boolean hasChoices() {
        return "combo".equals(type) || "tree".equals(type) || "radiogroup".equals(type) || "checkboxgroup".equals(type);
    }

    private boolean isMultiple() {
        return "tree".equals(type) || "checkboxgroup".equals(type);
    }

    public String getType() {
        return type;
    }

    public IFAbsFormParaWidgetAttacher getAttacher() {
        return attacher;
    }

    public void setStateChangeListener(IFParaStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /**
     * The editor of the value: the choices of data (one, or several joined with the delimiter), or
     * a text box.
     */
    public void showEditor() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(options.optString("label", widgetName));
        if (hasChoices()) {
            final int size = data == null ? 0 : data.length();
            final String[] texts = new String[size];
            final boolean[] checked = new boolean[size];
            final String delimiter = options.optString("delimiter", ",");
            java.util.List<String> current = java.util.Arrays.asList(IFStringUtils.split(value, delimiter));
            for (int i = 0; i < size; i++) {
                JSONObject row = data.optJSONObject(i);
                texts[i] = row == null ? "" : row.optString("text");
                checked[i] = row != null && current.contains(row.optString("value"));
            }
            if (isMultiple()) {
                builder.setMultiChoiceItems(texts, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                });
                builder.setPositiveButton(IFResourceUtil.getStringById(R.string.fr_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder values = new StringBuilder();
                        for (int i = 0; i < size; i++) {
                            if (checked[i]) {
                                if (values.length() > 0) {
                                    values.append(delimiter);
                                }
                                values.append(data.optJSONObject(i).optString("value"));
                            }
                        }
                        changeValue(values.toString());
                    }
                });
            } else {
                int selected = -1;
                for (int i = 0; i < size; i++) {
                    if (checked[i]) {
                        selected = i;
                    }
                }
                builder.setSingleChoiceItems(texts, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeValue(data.optJSONObject(which).optString("value"));
                        dialog.dismiss();
                    }
                });
            }
        } else {
            final EditText input = new EditText(getContext());
            input.setSingleLine(!"textarea".equals(type));
            input.setText(value);
            builder.setView(input);
            builder.setPositiveButton(IFResourceUtil.getStringById(R.string.fr_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    changeValue(String.valueOf(input.getText()));
                }
            });
        }
        builder.setNegativeButton(IFResourceUtil.getStringById(R.string.fr_cancel), null);
        editor = builder.show();
    }

    public AlertDialog getEditor() {
        return editor;
    }

    /**
     * A value chosen by the user: shown, then "stopedit" and the form's dependents follow.
     */
    public void changeValue(String newValue) {
        String old = value;
        setValue(newValue);
        if (!IFStringUtils.equals(old, value)) {
            fireEvent("stopedit");
            if (stateChangeListener != null) {
                stateChangeListener.onValueChange();
            }
        }
    }

    @Override
    public void setValue(String v) {
        super.setValue(v);
        if (attacher != null) {
            attacher.setValue(value);
            attacher.setText(text);
        }
    }

    @Override
    public void setData(JSONArray array) {
        super.setData(array);
        if (attacher != null) {
            attacher.setText(getTextFromValue(value));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (attacher != null) {
            attacher.setEnabled(enabled);
        }
        if (stateChangeListener != null) {
            stateChangeListener.onEnableChange();
        }
    }

    /**
     * The names of the widgets whose values this widget's choices depend on.
     */
    public JSONArray getDependence() {
        JSONArray dependence = options.optJSONArray("dependence");
        return dependence == null ? new JSONArray() : dependence;
    }

    /**
     * Asks the server for this widget's choices filtered by the values it depends on; a value no
     * longer among them is cleared.
     */
    public void reloadData(Map<String, String> dependenceValues) {
        setDepParaMap(dependenceValues);
        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
        params.put("sessionID", sessionID);
        params.put("widgetname", widgetName == null ? "" : widgetName.toLowerCase());
        params.put("dependence", getDepParaMapStr());
        params.put("reload", "true");
        params.put("limitIndex", "500");
        IFNetworkHelper.loadJSONArrayAsync(IFBaseFSConfig.getCurrentUrl(), "widget", "", params, new Callback<JSONArray>() {
            @Override
            public void load(JSONArray array) {
                setData(array);
                if (IFStringUtils.isNotEmpty(value) && !hasValue(array, value)) {
                    changeValue("");
                }
                needRefresh = false;
            }

            @Override
            public void loadFail() {
                IFLogger.error("error in widget dependence");
            }
        });
    }

    private static boolean hasValue(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            if (row != null && IFStringUtils.equals(row.optString("value"), value)) {
                return true;
            }
        }
        return false;
    }
}
