package com.fr.android.parameter.data;

/**
 * One choice of a parameter widget: its text, its value, whether it is selected and whether the
 * user typed it in (not one of the widget's own choices).
 */
public class IFParaDataUnit {

    private String text;
    private String value;
    private boolean selected;
    private boolean customed;

    public IFParaDataUnit(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCustomed(boolean customed) {
        this.customed = customed;
    }
}
