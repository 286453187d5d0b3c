package com.fr.android.script.object;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * "contentPane.curLGP" of the scripts: the page shown now, with the form and the fill-in object it
 * belongs to, and the scope its scripts run in.
 */
public class IFJSCurLGP {

    private IFJSForm form;
    private IFJSWrite write;
    private Scriptable parentScope;
    private Context jsContext;

    public void setForm(IFJSForm form) {
        this.form = form;
    }

    public IFJSForm getForm() {
        return form;
    }

    public void setWrite(IFJSWrite write) {
        this.write = write;
    }

    public IFJSWrite getWrite() {
        return write;
    }

    public void setParentScope(Scriptable parentScope) {
        this.parentScope = parentScope;
    }

    public Scriptable getParentScope() {
        return parentScope;
    }

    public void setJsContext(Context jsContext) {
        this.jsContext = jsContext;
    }

    public Context getJsContext() {
        return jsContext;
    }
}
