package com.fr.android.utils;

/**
 * Small JSON text checks.
 */
public class IFJSONHelper {

    private IFJSONHelper() {
    }

    /**
     * Whether s is the text of a JSON array ("[...]", blanks around allowed).
     */
    public static boolean isArrayString(String s) {
        if (s == null) {
            return false;
        }
        String t = s.trim();
        return t.length() >= 2 && t.charAt(0) == '[' && t.charAt(t.length() - 1) == ']';
    }
}
