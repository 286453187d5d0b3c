/*
 * Builds a confirm/cancel dialog around a tree combo-box editor and hands the editor's value to a
 * caller-supplied listener when confirm is pressed. The constructor first turns the incoming
 * widget options into the shape the editor expects, through getWidgetOptions. It then gives the
 * editor the base server URL and the BI session id, wraps it in a full-size LinearLayout and
 * installs that as the dialog's view. Cancel has no listener, so it only dismisses the dialog.
 */
package com.fr.android.bi.contents;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.bi.R;
import com.fr.android.bi.parameter.ui.widget.IFParaBaseEditor;
import com.fr.android.bi.parameter.ui.widget.IFParaTreeComboBox4BIEditor;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.stable.IFLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class BITreeEditorUI extends AlertDialog.Builder {
    private IFParaBaseEditor editor;
    private LinearLayout root;

    public BITreeEditorUI(Context context, JSONObject o, String webParameter, String value, final OnOKButtonClickListener onOKButtonClickListener) {
        super(context);
        // getWidgetOptions runs before the editor exists. A null o gives null options, which are
        // passed straight into the editor.
        editor = new IFParaTreeComboBox4BIEditor(context, getWidgetOptions(o, value), webParameter, null, false);
        editor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The server URL and BI session id are read once here, when the dialog is built.
        editor.setNetworkPara(IFBaseFSConfig.getBaseServerURL(), IFContextManager.bisessionID);
        root = new LinearLayout(getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(editor);
        setView(root);
        String confirmSure = context.getString(R.string.fr_confirm);
        setPositiveButton(confirmSure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onOKButtonClickListener != null) {
                    // The value is read at click time, so it reflects what the user picked in the
                    // editor. With a null listener, confirm only closes the dialog, like cancel.
                    onOKButtonClickListener.onOkButtonClick(editor.getValue());
                }
            }
        });

        String cancelStr = context.getString(R.string.fr_cancel);
        setNegativeButton(cancelStr, null);
    }

    /**
     * Maps source keys to editor keys: "config" becomes "field" and "name" becomes "widgetName",
     * while "type", "foreignTable" and "rank" keep their names. A missing source key becomes an
     * empty string through optString, "value" is the caller's value, and returnFullPath is always
     * true. If a put throws, the error is logged and the partly filled object is still returned.
     */
    private JSONObject getWidgetOptions(JSONObject o, String value) {
        JSONObject originOptions = o;
        JSONObject targetOptions = new JSONObject();
        if (originOptions == null) {
            targetOptions = null;
        } else {
            try {
                targetOptions.put("type", originOptions.optString("type"));
                targetOptions.put("value", value);
                targetOptions.put("field", originOptions.optString("config"));
                targetOptions.put("foreignTable", originOptions.optString("foreignTable"));

                targetOptions.put("rank", originOptions.optString("rank"));
                targetOptions.put("widgetName", originOptions.optString("name"));

                targetOptions.put("returnFullPath", true);

            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }
        return targetOptions;
    }

    public interface OnOKButtonClickListener {
        public void onOkButtonClick(String value);

    }
}
