package com.fr.android.script.object;

import com.fr.android.base.IFBaseWidget;
import com.fr.android.parameter.ui.IFParameterUI;

/**
 * "contentPane.parameterEl" of the scripts: the parameter panel's widgets by name.
 */
public class IFJSParameterEl {

    private IFParameterUI parameterUI;

    public void setParameterUI(IFParameterUI parameterUI) {
        this.parameterUI = parameterUI;
    }

    public IFBaseWidget getWidgetByName(String name) {
        return parameterUI == null ? null : parameterUI.getWidgetByName(name);
    }
}
