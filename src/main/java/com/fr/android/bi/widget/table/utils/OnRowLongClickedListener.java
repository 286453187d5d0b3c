/*
 * Callback interface that receives the non-null cell data of a table row that was long-pressed.
 */
package com.fr.android.bi.widget.table.utils;

import android.support.annotation.NonNull;

import com.fr.android.bi.widget.table.model.IFBITableCell;

public interface OnRowLongClickedListener {
    /**
     * 当某行被长按了
     *
     * @param cell 被长按了的行单元数据
     */
    void onRowLongClicked(@NonNull IFBITableCell cell);
}
