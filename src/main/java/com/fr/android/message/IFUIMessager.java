/*
 * Every public dialog method goes through showDialog, which varies only the title, the message
 * colour, the confirm action and whether a cancel button is added; toast() is the fallback when
 * the context cannot host a dialog. The static currentDialog is the state that showDialog and
 * dismiss() share. showDialog closes the previous dialog before building a new one, and dismiss()
 * both closes and forgets it, so button listeners and outside callers can close whatever dialog is
 * current.
 */
package com.fr.android.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fr.android.core.R;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

/**
 * Messages to the user: toasts, and one dialog at a time (a new dialog replaces the one shown, and
 * dismiss() closes it). A dialog needs a running activity; for any other context the message is
 * shown as a toast.
 */
public class IFUIMessager {

    /**
     * Threshold for the toast length; showDialog's fallback also passes it, and since 2000 is not
     * greater than 2000 that fallback always gets the short toast.
     */
    private static final int LONG_TOAST_MILLIS = 2000;
    /**
     * Turned into pixels on each showDialog call; the bottom padding and the button row's top
     * padding use half of it.
     */
    private static final int PADDING_DP = 16;

    /**
     * Static so dismiss() can reach it from any caller, including the dialog's own buttons; null
     * when no dialog is tracked, and held until dismiss() or the next showDialog replaces it.
     */
    private static Dialog currentDialog;

    private IFUIMessager() {
    }

    /**
     * Android has two toast lengths: more than 2000 ms is the long one.
     */
    public static void toast(Context context, String message, int durationMillis) {
        // A null context drops the message silently.
        if (context == null) {
            return;
        }
        // For example, 3500 ms gives LENGTH_LONG, while 2000 or 0 gives LENGTH_SHORT; beyond
        // choosing between the two lengths, the millisecond value is not used.
        Toast.makeText(context, message, durationMillis > LONG_TOAST_MILLIS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void info(Context context, String message) {
        // No title and no action, so the confirm button just closes the dialog and the back key
        // can cancel it.
        showDialog(context, null, message, IFUIConstants.TEXT_COLOR_DARK, null, false);
    }

    public static void error(Context context, String message) {
        // Same as info, but with the message in red.
        showDialog(context, null, message, IFUIConstants.TEXT_COLOR_RED, null, false);
    }

    public static void error(Context context, String title, String message) {
        // In the toast fallback the title is put before the message as "title: message".
        showDialog(context, title, message, IFUIConstants.TEXT_COLOR_RED, null, false);
    }

    /**
     * A message with one confirm button. A click runs onConfirm, which then decides about the
     * dialog (usually dismiss()); without onConfirm the click just closes it.
     */
    public static void operation(Context context, String message, View.OnClickListener onConfirm) {
        // With a non-null onConfirm the dialog is not cancelable and confirm does not close it, so
        // onConfirm has to close it itself or the user cannot leave it.
        showDialog(context, null, message, IFUIConstants.TEXT_COLOR_DARK, onConfirm, false);
    }

    /**
     * Asks before leaving: cancel closes the dialog, confirm runs onConfirm.
     */
    public static void exitDialog(Context context, String message, View.OnClickListener onConfirm) {
        // The only caller that passes withCancel=true, so only this dialog has a cancel button,
        // placed left of confirm.
        showDialog(context, null, message, IFUIConstants.TEXT_COLOR_DARK, onConfirm, true);
    }

    public static void dismiss() {
        // Does nothing when no dialog is tracked.
        if (currentDialog != null) {
            // The isShowing check skips a dialog that is already closed, but the field is still
            // cleared so it never points at a stale dialog.
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            currentDialog = null;
        }
    }

    private static void showDialog(Context context, String title, String message, int messageColor,
                                   final View.OnClickListener onConfirm, boolean withCancel) {
        if (context == null) {
            return;
        }
        // A context that is not a running activity gets the text as a toast instead of a dialog.
        if (!IFContextHelper.isActivityRunning(context)) {
            toast(context, title == null ? message : title + ": " + message, LONG_TOAST_MILLIS);
            return;
        }
        // Closes the previous dialog first, so at most one dialog is tracked and shown by this
        // class.
        dismiss();
        int padding = IFHelper.dip2px(context, PADDING_DP);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is halved because the button row adds its own half-padding above
        // itself.
        content.setPadding(padding, padding, padding, padding / 2);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(messageColor);
        messageView.setTextSize(16);
        content.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, padding / 2, 0, 0);
        // Buttons are added in order, so cancel, when present, sits left of confirm.
        if (withCancel) {
            Button cancel = new Button(context);
            cancel.setText(R.string.fr_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            buttons.addView(cancel);
        }
        Button confirm = new Button(context);
        confirm.setText(R.string.fr_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an action, the action alone decides what happens and dismiss() is not
                // called here.
                if (onConfirm != null) {
                    onConfirm.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(confirm);
        content.addView(buttons);

        // Cancelable only without onConfirm, so an action dialog can be left only through its
        // buttons, not with the back key.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content).setCancelable(onConfirm == null);
        if (title != null) {
            builder.setTitle(title);
        }
        // Stored before show() so that dismiss(), including a call from a button, can reach it.
        currentDialog = builder.create();
        currentDialog.show();
    }
}
