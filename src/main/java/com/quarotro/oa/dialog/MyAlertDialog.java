/*
 * Builds a centred alert through a fluent chain. builder() inflates the layout, creates the dialog
 * and keeps the views, and the setters fill them in. show() then decides which buttons and divider
 * are visible before opening the dialog. Every setter uses views or the dialog made by builder(),
 * so builder() must run first.
 */
package com.quarotro.oa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarotro.oa.R;

/**
 * 提示对话框: a title, a message and up to two buttons (negative on the left, positive on the
 * right). A button shows only after its setXxxButton call; pressing it runs its listener, then
 * closes the dialog. Views: R.id.alert_title, alert_msg, alert_btn_neg, alert_btn_pos.
 */
public class MyAlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private Button btnNeg;
    private Button btnPos;
    private View btnLine;
    /**
     * Set by the button setters and read only in show(), so visibility is settled at that point.
     */
    private boolean showNegBtn = false;
    private boolean showPosBtn = false;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        txtTitle = (TextView) view.findViewById(R.id.alert_title);
        txtMsg = (TextView) view.findViewById(R.id.alert_msg);
        btnNeg = (Button) view.findViewById(R.id.alert_btn_neg);
        btnPos = (Button) view.findViewById(R.id.alert_btn_pos);
        btnLine = view.findViewById(R.id.alert_btn_line);

        dialog = new Dialog(context, R.style.AppClassesAlertDialogStyle);
        // The content takes 85% of the screen width; for example, 1080 px gives 918 px. The height
        // follows the content.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public MyAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        // Null or empty text changes nothing, leaving the title with whatever visibility the
        // layout gives it.
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
            txtTitle.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            txtMsg.setText(msg);
            txtMsg.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        // Null or empty text falls back to 取消. Calling this again replaces both the text and the
        // listener.
        btnNeg.setText(TextUtils.isEmpty(text) ? "取消" : text);
        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismissal follows the listener, so the listener still sees the dialog open.
                dialog.dismiss();
            }
        });
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        // Like the negative button, this falls back to 确定 when the text is empty.
        btnPos.setText(TextUtils.isEmpty(text) ? "确定" : text);
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        if (!showNegBtn && !showPosBtn) {
            // Without any button the dialog could not be closed when it is not cancelable.
            setPositiveButton("确定", null);
        }
        // When only one button is set, the other is hidden and so is the divider.
        btnNeg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        btnPos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
        // The divider between the buttons shows only when both are present.
        btnLine.setVisibility(showNegBtn && showPosBtn ? View.VISIBLE : View.GONE);
        dialog.show();
    }
}
