package com.fr.android.bi.widget.table.model;

import org.json.JSONArray;

/**
 * Paging of a grouped table. The server answers "page": [has previous row page, has next row page,
 * has previous column page, has next column page]. A request sends the operation asked for
 * (0 refresh, 1 previous rows, 2 next rows, 3 previous columns, 4 next columns) with the row and
 * column page shown before it ("_page_" {v, h}); pages count from 1.
 */
public class IFBITablePageModel {

    public static final int REFRESH = 0;
    public static final int ROW_PREVIOUS = 1;
    public static final int ROW_NEXT = 2;
    public static final int COLUMN_PREVIOUS = 3;
    public static final int COLUMN_NEXT = 4;

    private boolean hasPrevious;
    private boolean hasNext;
    private boolean hasPreviousColumn;
    private boolean hasNextColumn;
    private int currentPage = 1;
    private int currentColumnPage = 1;
    private int lastPage = 1;
    private int lastColumnPage = 1;
    private int operator = REFRESH;

    public IFBITablePageModel(IFBITableData tableData) {
    }

    /**
     * Reads the answer's flags; the page asked for is now the one shown.
     */
    public void parse(JSONArray page) {
        hasPrevious = page != null && page.optBoolean(0);
        hasNext = page != null && page.optBoolean(1);
        hasPreviousColumn = page != null && page.optBoolean(2);
        hasNextColumn = page != null && page.optBoolean(3);
        lastPage = currentPage;
        lastColumnPage = currentColumnPage;
        operator = REFRESH;
    }

    public boolean hasPreviousPage() {
        return hasPrevious;
    }

    public boolean hasNextPage() {
        return hasNext;
    }

    public boolean hasPreviousColumn() {
        return hasPreviousColumn;
    }

    public boolean hasNextColumn() {
        return hasNextColumn;
    }

    public void toPreviousPage() {
        move(ROW_PREVIOUS);
        currentPage = lastPage - 1;
    }

    public void toNextPage() {
        move(ROW_NEXT);
        currentPage = lastPage + 1;
    }

    public void toPreviousColumn() {
        move(COLUMN_PREVIOUS);
        currentColumnPage = lastColumnPage - 1;
    }

    public void toNextColumn() {
        move(COLUMN_NEXT);
        currentColumnPage = lastColumnPage + 1;
    }

    private void move(int operator) {
        this.operator = operator;
        lastPage = currentPage;
        lastColumnPage = currentColumnPage;
    }

    public int getPageOperator() {
        return operator;
    }

    public int getLastPage() {
        return lastPage;
    }

    public int getLastColumnPage() {
        return lastColumnPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Starts over at the page (e.g. 1 after a filter), first column page, as a refresh.
     */
    public void setCurrentPage(int page) {
        currentPage = page;
        lastPage = page;
        currentColumnPage = 1;
        lastColumnPage = 1;
        operator = REFRESH;
    }
}
