/*
 * Plain holder that scripts reach through for the options, the parameter panel and the content UI.
 * Its only action, refresh, forwards to the content UI's doRefreshPage and does nothing while none
 * is set.
 */
package com.fr.android.script.object;

import com.fr.android.base.IFBaseContentUI;
import com.fr.android.parameter.ui.IFParameterUI;

/**
 * "globalObject" of the scripts: the content UI that runs them, its options and parameter panel.
 */
public class IFJSGlobalObject {

    private IFJSOptions options;
    private IFParameterUI parameterUI;
    private IFBaseContentUI reportContentUI;

    public void setOptions(IFJSOptions options) {
        this.options = options;
    }

    public IFJSOptions getOptions() {
        return options;
    }

    public void setParameterUI(IFParameterUI parameterUI) {
        this.parameterUI = parameterUI;
    }

    public IFParameterUI getParameterUI() {
        return parameterUI;
    }

    public void setReportContentUI(IFBaseContentUI contentUI) {
        this.reportContentUI = contentUI;
    }

    public IFBaseContentUI getReportContentUI() {
        return reportContentUI;
    }

    public void refresh() {
        if (reportContentUI != null) {
            reportContentUI.doRefreshPage();
        }
    }
}
