package com.fr.android.parameter.data;

import com.fr.android.ifbase.IFStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of a parameter widget, in order, with the delimiter that joins several selected
 * values.
 */
public class IFParaDataList {

    private final List<IFParaDataUnit> units = new ArrayList<IFParaDataUnit>();
    private String delimiter = ",";

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter == null ? "," : delimiter;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void addUnit(IFParaDataUnit unit) {
        if (unit != null) {
            units.add(unit);
        }
    }

    /**
     * The unit at index, null outside the list.
     */
    public IFParaDataUnit get(int index) {
        return index >= 0 && index < units.size() ? units.get(index) : null;
    }

    public int getSize() {
        return units.size();
    }

    public void clearList() {
        units.clear();
    }

    public void cleanSelected() {
        for (IFParaDataUnit unit : units) {
            unit.setSelected(false);
        }
    }

    /**
     * Selects the unit with this value (or else this text); adds it as a typed-in one when there is
     * none.
     */
    public void setSelectedUnit(String text, String value) {
        for (IFParaDataUnit unit : units) {
            if (IFStringUtils.equals(unit.getValue(), value)) {
                unit.setSelected(true);
                return;
            }
        }
        for (IFParaDataUnit unit : units) {
            if (IFStringUtils.equals(unit.getText(), text)) {
                unit.setSelected(true);
                return;
            }
        }
        IFParaDataUnit unit = new IFParaDataUnit(text, value);
        unit.setCustomed(true);
        unit.setSelected(true);
        units.add(unit);
    }
}
