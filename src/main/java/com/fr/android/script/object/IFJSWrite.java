package com.fr.android.script.object;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fill-in side of a page for scripts: cell values set by scripts ("A1" → value) for the
 * report to submit.
 */
public class IFJSWrite {

    private final Map<String, String> cellValues = new LinkedHashMap<String, String>();

    public void setCellValue(String location, String value) {
        cellValues.put(location, value);
    }

    public String getCellValue(String location) {
        return cellValues.get(location);
    }

    public Map<String, String> getCellValues() {
        return cellValues;
    }
}
