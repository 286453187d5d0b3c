/*
 * Routes loadUrl strings to evaluateJavascript, ignoring its result, on API 19 and later, and to
 * the normal loadUrl on older versions.
 */
package com.fr.android.base;

import android.content.Context;
import android.os.Build;

public abstract class IFBaseWebLoadDataView extends IFBaseWebView {
    public IFBaseWebLoadDataView(Context context) {
        super(context);
    }

    @Override
    public void loadUrl(String data) {
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(data ,null);
        } else {
            super.loadUrl(data);
        }
    }

}
