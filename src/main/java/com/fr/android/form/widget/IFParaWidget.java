package com.fr.android.form.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.form.data.IFDataHolder;
import com.fr.android.form.data.IFMapDataProvider;
import com.fr.android.form.data.IFTreeDataProvider;
import com.fr.android.ifbase.IFParaStateChangeListener;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.data.IFParaDataList;
import com.fr.android.parameter.widgetattach.IFAbsFormParaWidgetAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaScanAttacher4Pad;
import com.fr.android.parameter.widgetattach.IFFormParaScanClickListener;
import com.fr.android.parameter.widgetattach.IFFormParaTextAreaAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaTextAreaAttacher4Pad;
import com.fr.android.parameter.widgetattach.IFFormParaTextAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaTextAttacher4Pad;
import com.fr.android.parameter.widgetattach.IFFormParaTreeAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaTreeAttacher4Pad;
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
 * A parameter widget placed in the body of a form: combo, radiogroup, checkboxgroup and tree
 * (choices held by its provider), text, number and textarea. Its label sits above
 * the value box of the parameter panel (parameter.widgetattach). A tap edits the value (a choice
 * list or a text box; on a pad a text widget's scan icon opens the scan screen and takes the decoded
 * text); the new value fires the widget's "stopedit" listeners and tells the form,
 * which reloads the widgets that depend on it (reloadData: op=widget with the dependence values).
 */
public class IFParaWidget extends IFWidget implements IFDataHolder {

    private final String type;
    private final IFAbsFormParaWidgetAttacher attacher;
    private final IFMapDataProvider provider;
    private IFParaStateChangeListener stateChangeListener;

    public IFParaWidget(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options,
                        String sessionID, int entryinfoid, boolean appRelayout) {
        super(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
        this.type = this.options.optString("type");
        this.provider = hasChoices() ? IFTreeDataProvider.create(this.options, this) : null;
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
        boolean pad = IFDeviceUtils.isPad(context);
        if (hasChoices()) {
            attacher = pad ? new IFFormParaTreeAttacher4Pad(context) : new IFFormParaTreeAttacher(context);
        } else if ("textarea".equals(type)) {
            attacher = pad ? new IFFormParaTextAreaAttacher4Pad(context) : new IFFormParaTextAreaAttacher(context);
        } else if ("text".equals(type) && pad) {
            attacher = new IFFormParaScanAttacher4Pad(context);
        } else {
            attacher = pad ? new IFFormParaTextAttacher4Pad(context) : new IFFormParaTextAttacher(context);
        }
        attacher.setHint(this.options.optString("watermark"));
        setValue(value);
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
        // a pad attacher shows its editor once given a width
        box.addView(attacher, new LinearLayout.LayoutParams(pad ? this.options.optInt("width") - 2 * padding
                : LayoutParams.MATCH_PARENT, attacher.getLayoutParams().height));
        addView(box);
    }

    private boolean hasChoices() {
        return "combo".equals(type) || "tree".equals(type) || "radiogroup".equals(type) || "checkboxgroup".equals(type);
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
     * The editor of the value: the provider's choices (one, or several; unconfirmed ones are
     * dropped), or a text box.
     */
    public void showEditor() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(options.optString("label", widgetName));
        if (provider != null) {
            final IFParaDataList units = provider.getDataList();
            String[] texts = new String[units.getSize()];
            boolean[] checked = new boolean[texts.length];
            int selected = -1;
            for (int i = 0; i < texts.length; i++) {
                texts[i] = units.get(i).getText();
                checked[i] = units.get(i).isSelected();
                selected = checked[i] ? i : selected;
            }
            if (provider.isMultiSelect()) {
                builder.setMultiChoiceItems(texts, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        units.get(which).setSelected(isChecked);
                    }
                });
                builder.setPositiveButton(IFResourceUtil.getStringById(R.string.fr_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        provider.confirmChange(true);
                    }
                });
            } else {
                builder.setSingleChoiceItems(texts, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeValue(units.get(which).getValue());
                        dialog.dismiss();
                    }
                });
            }
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    provider.cancelChange();
                }
            });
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
        builder.show();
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

    /**
     * With choices, the provider selects those v names (none for an empty v).
     */
    @Override
    public void setValue(String v) {
        if (provider == null) {
            super.setValue(v);
        } else if (IFStringUtils.isEmpty(v)) {
            provider.resetValue();
            provider.confirmChange(false);
        } else {
            provider.restoreValue(v);
        }
        if (attacher != null) {
            attacher.setValue(value);
            attacher.setText(text);
        }
    }

    /**
     * The provider committed its choices; confirmed by the user, they are the new value.
     */
    @Override
    public void onDataChanged(boolean fireHandler) {
        if (fireHandler) {
            changeValue(IFTreeDataProvider.plain(provider, provider.getValueForSubmit()));
        } else {
            value = IFTreeDataProvider.plain(provider, provider.getValueForSubmit());
            text = IFTreeDataProvider.plain(provider, provider.getTextForSubmit());
        }
    }

    @Override
    public IFMapDataProvider getDataProvider() {
        return provider;
    }

    @Override
    public Object getValueForSubmit() {
        return provider == null ? value : provider.getValueForSubmit();
    }

    @Override
    public void setData(JSONArray array) {
        if (provider != null) {
            provider.setData(array);
            // selected again among the new choices
            setValue(value);
        }
    }

    @Override
    public JSONArray getData() {
        return provider == null ? super.getData() : provider.getData();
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
                // cleared first, not to be kept as a typed-in choice
                if (IFStringUtils.isNotEmpty(value) && !hasValue(array, value)) {
                    changeValue("");
                }
                setData(array);
                needRefresh = false;
            }

            @Override
            public void loadFail() {
                IFLogger.error("error in widget dependence");
            }
        });
    }

    /**
     * With a provider, each piece of a multiple value must be one of the choices it reads from
     * array (a tree's leaves); without, the value must be a row's.
     */
    private boolean hasValue(JSONArray array, String value) {
        if (provider != null) {
            provider.setData(array);
            for (String piece : provider.isMultiSelect() ? IFStringUtils.split(value, provider.getDelimiter()) : new String[]{value}) {
                if (!isChoice(piece)) {
                    return false;
                }
            }
            return true;
        }
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            if (row != null && IFStringUtils.equals(row.optString("value"), value)) {
                return true;
            }
        }
        return false;
    }

    private boolean isChoice(String piece) {
        IFParaDataList units = provider.getDataList();
        for (int i = 0; i < units.getSize(); i++) {
            if (IFStringUtils.equals(units.get(i).getValue(), piece)) {
                return true;
            }
        }
        return false;
    }
}
