package com.fr.android.bi.parameter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.bi.R;
import com.fr.android.bi.parameter.convert.IFParameter4BIBase;
import com.fr.android.bi.parameter.ui.widget.IFParaBaseEditor;
import com.fr.android.bi.parameter.ui.widget.IFParaWidgetEditorFactory;
import com.fr.android.core.base.BaseFragment;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.utils.IFBroadCastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the value of one BI filter widget over the screen. Arguments: "widgetJson" (the widget's
 * options), "sessionID", "widgetName", "index" (its place in the parameter panel), "label",
 * "isBI", "isRealtime". The body is the editor of the widget's type (IFParaWidgetEditorFactory):
 * values to pick, a number range, a tree, a slider or a date. Its value is the widget's JSON
 * value as text. Confirm leaves the panel and sends "back_to_content_ui"+activity with back_type "back_to_para" and the widget's index,
 * name and new value; cancel just leaves.
 */
public class IFEditorFragmentPara extends BaseFragment {

    private IFParameter4BIBase widget;
    private int orientation = -1;
    private IFParaBaseEditor valueEditor;

    public void setWidget(IFParameter4BIBase widget) {
        this.widget = widget;
    }

    /**
     * Whether the screen turned since the editor was built (it is then built anew).
     */
    public boolean hasChangeOrientation() {
        Context context = getActivity();
        return context != null && orientation != -1
                && orientation != context.getResources().getConfiguration().orientation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        orientation = context.getResources().getConfiguration().orientation;
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        root.setClickable(true);
        IFParaTitle title = new IFParaTitle(context);
        title.setLeftButtonText(IFResourceUtil.getStringById(R.string.fr_cancel));
        title.setRightButtonText(IFResourceUtil.getStringById(R.string.fr_confirm));
        title.setTitle(arguments.getString("label", ""));
        root.addView(title);
        JSONObject widgetJson;
        try {
            // a reused editor shows the widget as it is now (value, other filters), not as first given
            widgetJson = widget == null ? new JSONObject(arguments.getString("widgetJson", "{}"))
                    : new JSONObject(widget.getOptions().toString()).put("value", widget.getValue());
        } catch (JSONException e) {
            widgetJson = new JSONObject();
        }
        valueEditor = IFParaWidgetEditorFactory.createEditor(context, widgetJson, arguments.getString("sessionID"));
        if (valueEditor != null) {
            root.addView(valueEditor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        final int index = arguments.getInt("index");
        final String widgetName = arguments.getString("widgetName");
        title.addOnCleanListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        title.addOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = valueEditor == null ? (widget == null ? "" : widget.getValue()) : valueEditor.getValue();
                Context activity = getActivity();
                close();
                Intent intent = new Intent();
                intent.putExtra("back_type", "back_to_para");
                intent.putExtra("widgetIndex", index);
                intent.putExtra("widgetName", widgetName);
                intent.putExtra("value", value);
                intent.putExtra("realValue", value);
                IFBroadCastManager.sendBroadCast(activity, intent, "back_to_content_ui" + activity.toString());
            }
        });
        return root;
    }

    private void close() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStackImmediate();
        }
    }
}
