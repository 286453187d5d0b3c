package com.fr.android.script.object;

import com.fr.android.platform.utils.IFContextManager;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The "options" object of a report's scripts: the form, and for a cell's script the cell location
 * ("A1") and sheet index it runs for. Scripts read them as options.form, options.location and
 * options.reportIndex.
 */
public class IFJSOptions extends ScriptableObject {

    private IFJSForm form;
    private String location = "";
    private int reportIndex;

    @Override
    public String getClassName() {
        return "Options";
    }

    public void setForm(IFJSForm form) {
        this.form = form;
    }

    /**
     * "form" is wrapped for scripts when they read it, in the scope options lives in (the
     * current report scope when it has not been given one).
     */
    @Override
    public Object get(String name, Scriptable start) {
        if ("form".equals(name) && form != null) {
            Scriptable scope = getParentScope() != null ? getParentScope() : IFContextManager.getScope();
            if (scope != null) {
                return org.mozilla.javascript.Context.javaToJS(form, scope);
            }
        }
        return super.get(name, start);
    }

    @Override
    public boolean has(String name, Scriptable start) {
        return ("form".equals(name) && form != null) || super.has(name, start);
    }

    public IFJSForm getForm() {
        return form;
    }

    public void setLocation(String location) {
        this.location = location == null ? "" : location;
        put("location", this, this.location);
    }

    public String getLocation() {
        return location;
    }

    public void setReportIndex(int reportIndex) {
        this.reportIndex = reportIndex;
        put("reportIndex", this, reportIndex);
    }

    public int getReportIndex() {
        return reportIndex;
    }
}
