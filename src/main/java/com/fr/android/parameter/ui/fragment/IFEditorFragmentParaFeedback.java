/*
 * Builds the editor view for one parameter widget from its fragment arguments and returns the
 * result through a broadcast. The widget's choices come from widgetJson through
 * IFTreeDataProvider, replaced by optionDependence when that is non-empty. If any choices exist
 * they become check boxes bound to the provider's data units; otherwise a single-line text box
 * holds the value. confirm reads the selection or text, sends it with the widget index, and pops
 * the editor off the back stack.
 */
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

import com.fr.android.form.data.IFMapDataProvider;
import com.fr.android.form.data.IFTreeDataProvider;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.data.IFParaDataList;
import com.fr.android.parameter.data.IFParaDataUnit;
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

    /**
     * The widget index from the arguments, sent back as "widgetIndex" so the receiver knows which
     * widget changed.
     */
    private int index;
    private EditText textEditor;
    private final List<CheckBox> choiceBoxes = new ArrayList<CheckBox>();
    private IFMapDataProvider provider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // The view can be built more than once for the same fragment, so boxes and the editor from
        // an earlier view are dropped. confirm chooses between text mode and choice mode by
        // whether textEditor is null.
        choiceBoxes.clear();
        textEditor = null;
        index = args.getInt("index");
        JSONObject widgetJson;
        try {
            // Missing or unreadable widgetJson falls back to an empty object instead of failing.
            widgetJson = new JSONObject(args.getString("widgetJson", "{}"));
        } catch (Exception e) {
            widgetJson = new JSONObject();
        }
        provider = IFTreeDataProvider.create(widgetJson, null);
        readChoices(args);

        android.content.Context context = inflater.getContext();
        int padding = IFHelper.dip2px(context, 12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        root.setClickable(true);

        TextView title = new TextView(context);
        // The widget's title is used only when widgetJson has no "label" key. With no widget, the
        // fallback is an empty string.
        String label = widgetJson.optString("label", widget == null ? "" : widget.getMobileUITitleLabel());
        title.setText(label);
        title.setTextSize(17);
        title.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        root.addView(title);

        // The starting value prefers the bound widget's options "value". widgetJson is used only
        // when there is no widget or it has no options, and an absent key gives "".
        String current = widget != null && widget.getOptions() != null ? widget.getOptions().optString("value") : widgetJson.optString("value");
        final IFParaDataList units = provider.getDataList();
        int size = units.getSize();
        // Any choice makes this a choice editor; with none, the text box below is used instead.
        if (size > 0) {
            ScrollView scroll = new ScrollView(context);
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            // a typed-in value not among the choices is added after them, unshown
            provider.restoreValue(current);
            for (int i = 0; i < size; i++) {
                final IFParaDataUnit unit = units.get(i);
                final CheckBox box = new CheckBox(context);
                box.setText(unit.getText());
                box.setChecked(unit.isSelected());
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In single-choice mode, checking a box first clears every unit and
                        // unchecks the other boxes. For example, with A checked, tapping B leaves
                        // only B selected. Unchecking a box just deselects its unit, so no choice
                        // may remain. In multi-choice mode, a box toggles only its own unit.
                        if (!provider.isMultiSelect() && box.isChecked()) {
                            units.cleanSelected();
                            for (CheckBox other : choiceBoxes) {
                                if (other != box) {
                                    other.setChecked(false);
                                }
                            }
                        }
                        unit.setSelected(box.isChecked());
                    }
                });
                choiceBoxes.add(box);
                list.addView(box);
            }
            scroll.addView(list);
            // Height 0 with weight 1 lets the list take the space left over, keeping the buttons
            // below it visible.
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

    /**
     * Replaces the provider's data with the reloaded choices only when the argument is non-empty.
     * Unparsable JSON is logged, and the choices from widgetJson stay.
     */
    private void readChoices(Bundle args) {
        try {
            String reloaded = args.getString("optionDependence");
            if (IFStringUtils.isNotEmpty(reloaded)) {
                provider.setData(new JSONArray(reloaded));
            }
        } catch (Exception e) {
            IFLogger.error("unreadable choices: " + e.getMessage());
        }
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
        // With choices, both strings come from the provider's selected units, passed through
        // IFTreeDataProvider.plain. In text mode, the typed text serves as both the shown text and
        // the real value.
        String text = textEditor == null ? IFTreeDataProvider.plain(provider, provider.getTextForSubmit())
                : String.valueOf(textEditor.getText());
        String value = textEditor == null ? IFTreeDataProvider.plain(provider, provider.getValueForSubmit()) : text;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("back_type", "back_to_para");
            intent.putExtra("widgetIndex", index);
            intent.putExtra("value", text);
            intent.putExtra("realValue", value);
            // The action name ends with this activity's toString, so only a receiver registered
            // for this activity instance gets the result. Without an activity nothing is sent, but
            // the editor still closes.
            IFBroadCastManager.sendBroadCast(activity, intent, "back_to_content_ui" + activity.toString());
        }
        close();
    }

    private void close() {
        // Pops the top back-stack entry, which closes this editor when it was added as that entry.
        // Without a fragment manager, nothing happens.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
