/*
 * Callback interface that receives the non-null cell data of a table row that was clicked.
 */
package com.fr.android.bi.widget.table.utils;

import android.support.annotation.NonNull;

import com.fr.android.bi.widget.table.model.IFBITableCell;

public interface OnRowClickedListener {
    /**
     * 当某行被点击了
     *
     * @param cell 被点击了的行单元数据
     */
    void onRowClicked(@NonNull IFBITableCell cell);
}
