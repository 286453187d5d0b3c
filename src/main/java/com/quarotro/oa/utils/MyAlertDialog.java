/*
 * Exposes the dialog package's MyAlertDialog under the utils package, passing the context straight
 * through.
 */
package com.quarotro.oa.utils;

import android.content.Context;

/**
 * The same dialog as com.quarotro.oa.dialog.MyAlertDialog.
 */
public class MyAlertDialog extends com.quarotro.oa.dialog.MyAlertDialog {

    public MyAlertDialog(Context context) {
        super(context);
    }
}
