package com.fr.android.bi.parameter.ui;

import android.content.Context;

/**
 * The text box of a BI filter editor. The same view as the report parameters' text box
 * (com.fr.android.parameter.ui.uitools.IFParaTextView), under the name the BI attachers import.
 */
public class IFParaTextView extends com.fr.android.parameter.ui.uitools.IFParaTextView {

    public IFParaTextView(Context context) {
        super(context);
    }
}
