package com.fr.android.parameter.convert;

import com.fr.android.ifbase.IFStringUtils;

/**
 * Turns a listener's action text into the source of a function the viewer can call: a function
 * stays as it is, a bare statement list becomes the body of one.
 */
public class IFJSFormatHelper {

    private IFJSFormatHelper() {
    }

    public static String convertJSOfSwitch(String action) {
        if (IFStringUtils.isBlank(action)) {
            return "function(){}";
        }
        String js = action.trim();
        if (js.startsWith("function")) {
            return js;
        }
        return "function(){" + js + "\n}";
    }
}
