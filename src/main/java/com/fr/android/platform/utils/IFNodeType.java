package com.fr.android.platform.utils;

/**
 * The kind of template a report page comes from: a report (.cpt), a report from a dashboard or
 * page (.cpr, .frm) or none known.
 */
public enum IFNodeType {
    CPT, CPR, FRM, NULL;

    public boolean isSameType(IFNodeType other) {
        return this == other;
    }

    /**
     * The type named by the template path in a URL or node: ".cpt" → CPT, ".cpr" → CPR, ".frm" → FRM.
     */
    public static IFNodeType parse(String path) {
        if (path == null) {
            return NULL;
        }
        String p = path.toLowerCase();
        if (p.contains(".cpt")) {
            return CPT;
        } else if (p.contains(".cpr")) {
            return CPR;
        } else if (p.contains(".frm")) {
            return FRM;
        }
        return NULL;
    }
}
