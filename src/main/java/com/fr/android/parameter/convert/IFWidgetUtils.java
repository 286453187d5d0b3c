package com.fr.android.parameter.convert;

/**
 * Helpers for widget values.
 */
public class IFWidgetUtils {

    private IFWidgetUtils() {
    }

    /**
     * s without the start and end symbols around it (each taken off only when present).
     */
    public static String createStringWithoutSymbol(String s, String startSymbol, String endSymbol) {
        if (s == null) {
            return "";
        }
        String result = s;
        if (startSymbol != null && startSymbol.length() > 0 && result.startsWith(startSymbol)) {
            result = result.substring(startSymbol.length());
        }
        if (endSymbol != null && endSymbol.length() > 0 && result.endsWith(endSymbol)) {
            result = result.substring(0, result.length() - endSymbol.length());
        }
        return result;
    }
}
