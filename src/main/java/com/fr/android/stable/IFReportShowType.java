package com.fr.android.stable;

/**
 * How a report is shown: to read (VIEW) or to fill in (WRITE).
 */
public enum IFReportShowType {
    VIEW, WRITE;

    /**
     * "write" in any letter case gives WRITE; anything else, null included, gives VIEW.
     */
    public static IFReportShowType parseSring(String type) {
        return "write".equalsIgnoreCase(type) ? WRITE : VIEW;
    }
}
