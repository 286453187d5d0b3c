package com.fr.android.stable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Hyperlink parameter strings of the viewer.
 */
public class IFWebHelper {

    private IFWebHelper() {
    }

    /**
     * Puts the pairs of a query string ("a=1&b=%E4%B8%AD", a leading "?" allowed) into maps,
     * decoded (UTF-8).
     */
    public static void putParaStringIntMaps(String parameters, Map<String, String> maps) {
        if (parameters == null || maps == null) {
            return;
        }
        String query = parameters.startsWith("?") ? parameters.substring(1) : parameters;
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            maps.put(decode(name), decode(value));
        }
    }

    /**
     * Adds the form of a hyperlink (its formlet path) to the hyperlink's parameters.
     */
    public static void checkFormletInHypers(String formlet, Map<String, String> maps) {
        if (formlet != null && formlet.length() > 0 && maps != null && !maps.containsKey("formlet")) {
            maps.put("formlet", formlet);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
