package com.fr.android.base;

/**
 * One cell value of a report page kept across a rebuild of the report view: the sheet, the cell
 * and the value (with the text shown for it).
 */
public class IFWriteDataNode {

    private int reportIndex;
    private int col;
    private int row;
    private String value;
    private String text;

    public IFWriteDataNode(int reportIndex, int col, int row, String value, String text) {
        this.reportIndex = reportIndex;
        this.col = col;
        this.row = row;
        this.value = value;
        this.text = text;
    }

    public int getReportIndex() {
        return reportIndex;
    }

    public int getCol() {
        return col;
    }

    public int getRow() {
        return row;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
