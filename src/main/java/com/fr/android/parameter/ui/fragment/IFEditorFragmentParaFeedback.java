package com.fr.android.parameter.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.convert.IFWidgetUtils;
import com.fr.android.report.R;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFBroadCastManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor of one parameter widget (arguments: widgetJson, sessionID, widgetName, index,
 * optionDependence, optionsDep, depPara). A widget with choices (controlAttr.data, or the
 * reloaded optionDependence) shows them as check boxes (one choice for combo and radiogroup);
 * any other widget shows a text box with its value. OK sends the text and value back to the
 * content UI ("back_to_content_ui" broadcast of this activity, back_type "back_to_para") and
 * closes the editor; cancel just closes it.
 */
public class IFEditorFragmentParaFeedback extends IFEditorFragment {

    private JSONObject widgetJson;
    private int index;
    private EditText textEditor;
    private final List<CheckBox> choiceBoxes = new ArrayList<CheckBox>();
    private final List<JSONObject> choices = new ArrayList<JSONObject>();
    private boolean singleChoice;
    private String delimiter = ",";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        choiceBoxes.clear();
        choices.clear();
        textEditor = null;
        index = args.getInt("index");
        try {
            widgetJson = new JSONObject(args.getString("widgetJson", "{}"));
        } catch (Exception e) {
            widgetJson = new JSONObject();
        }
        delimiter = widgetJson.optString("delimiter", ",");
        String type = widgetJson.optString("type");
        singleChoice = IFStringUtils.equals(type, "combo") || IFStringUtils.equals(type, "radiogroup");
        JSONArray data = readChoices(args);

        android.content.Context context = inflater.getContext();
        int padding = IFHelper.dip2px(context, 12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        root.setClickable(true);

        TextView title = new TextView(context);
        String label = widgetJson.optString("label", widget == null ? "" : widget.getMobileUITitleLabel());
        title.setText(label);
        title.setTextSize(17);
        title.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        root.addView(title);

        String current = widget != null && widget.getOptions() != null ? widget.getOptions().optString("value") : widgetJson.optString("value");
        if (data != null && data.length() > 0) {
            ScrollView scroll = new ScrollView(context);
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            List<String> selected = new ArrayList<String>();
            for (String s : IFStringUtils.split(IFWidgetUtils.createStringWithoutSymbol(current,
                    widgetJson.optString("startSymbol"), widgetJson.optString("endSymbol")), delimiter)) {
                selected.add(s);
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                final CheckBox box = new CheckBox(context);
                box.setText(item.optString("text"));
                box.setChecked(selected.contains(item.optString("value")));
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (singleChoice && box.isChecked()) {
                            for (CheckBox other : choiceBoxes) {
                                if (other != box) {
                                    other.setChecked(false);
                                }
                            }
                        }
                    }
                });
                choiceBoxes.add(box);
                choices.add(item);
                list.addView(box);
            }
            scroll.addView(list);
            root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        } else {
            textEditor = new EditText(context);
            textEditor.setSingleLine(true);
            textEditor.setText(current);
            textEditor.setHint(widgetJson.optString("watermark"));
            root.addView(textEditor, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(R.string.fr_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        Button ok = new Button(context);
        ok.setText(R.string.fr_confirm);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        return root;
    }

    private JSONArray readChoices(Bundle args) {
        try {
            String reloaded = args.getString("optionDependence");
            if (IFStringUtils.isNotEmpty(reloaded)) {
                return new JSONArray(reloaded);
            }
        } catch (Exception e) {
            IFLogger.error("unreadable choices: " + e.getMessage());
        }
        JSONObject control = widgetJson.optJSONObject("controlAttr");
        return control == null ? null : control.optJSONArray("data");
    }

    public EditText getTextEditor() {
        return textEditor;
    }

    public List<CheckBox> getChoiceBoxes() {
        return choiceBoxes;
    }

    /**
     * Sends the edited text and value back and closes.
     */
    public void confirm() {
        String text;
        String value;
        if (textEditor != null) {
            text = String.valueOf(textEditor.getText());
            value = text;
        } else {
            StringBuilder texts = new StringBuilder();
            StringBuilder values = new StringBuilder();
            for (int i = 0; i < choiceBoxes.size(); i++) {
                if (choiceBoxes.get(i).isChecked()) {
                    if (values.length() > 0) {
                        texts.append(delimiter);
                        values.append(delimiter);
                    }
                    texts.append(choices.get(i).optString("text"));
                    values.append(choices.get(i).optString("value"));
                }
            }
            text = texts.toString();
            value = values.toString();
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("back_type", "back_to_para");
            intent.putExtra("widgetIndex", index);
            intent.putExtra("value", text);
            intent.putExtra("realValue", value);
            IFBroadCastManager.sendBroadCast(activity, intent, "back_to_content_ui" + activity.toString());
        }
        close();
    }

    private void close() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
