/*
 * Widget lookups and commits for form scripts, built on two references set from outside: the
 * parameter panel through setParameterUI and the content UI through init4DBCommit. Until those are
 * set, lookups return null and dbCommit does nothing.
 */
package com.fr.android.script.object;

import com.fr.android.base.IFBaseContentUI;
import com.fr.android.base.IFBaseWidget;
import com.fr.android.parameter.ui.IFParameterUI;

/**
 * "options.form" of the scripts: finds widgets by name (the parameter panel's first, then the
 * content's) and commits data to the server.
 */
public class IFJSForm {

    private IFBaseContentUI contentUI;
    private IFParameterUI parameterUI;
    private Object form;

    public void init4DBCommit(IFBaseContentUI contentUI) {
        this.contentUI = contentUI;
    }

    public void setParameterUI(IFParameterUI parameterUI) {
        this.parameterUI = parameterUI;
    }

    public void setForm(Object form) {
        this.form = form;
    }

    public Object getForm() {
        return form;
    }

    public IFBaseWidget getWidgetByName(String name) {
        // The panel wins: a name found there hides a content widget of the same name, and content
        // is searched only when the panel has no match or no panel is set.
        IFBaseWidget widget = parameterUI == null ? null : parameterUI.getWidgetByName(name);
        if (widget == null && contentUI != null) {
            widget = contentUI.getWidgetByName(name);
        }
        return widget;
    }

    public void dbCommit(Object postData) {
        if (contentUI != null) {
            contentUI.dbCommit(postData);
        }
    }
}
