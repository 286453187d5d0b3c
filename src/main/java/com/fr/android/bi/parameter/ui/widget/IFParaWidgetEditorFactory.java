package com.fr.android.bi.parameter.ui.widget;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The BI filter widgets the parameter panel can edit: text list (32), number range (33), tree
 * (34), interval slider (36) and the dates (48 range, 49 year, 50 quarter, 51 month, 52 day,
 * 61 date pane).
 */
public class IFParaWidgetEditorFactory {

    private static final Set<String> SUPPORTED = new HashSet<String>(Arrays.asList(
            "32", "33", "34", "36", "48", "49", "50", "51", "52", "61"));

    private IFParaWidgetEditorFactory() {
    }

    public static boolean checkSupport(String type) {
        return SUPPORTED.contains(type);
    }
}
