/*
 * Shows a drill dialog for a table cell. The values of the cell and its ancestors are collected
 * cell first, and the used dimension at the cell's depth is found in the group holding the cell's
 * dimension. The dialog's drill-up and drill-down choices then call the widget's driller with that
 * dimension and those values.
 */
package com.fr.android.bi.utils.drill;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.fr.android.bi.R;
import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.model.dimension.IFBIDimensionGroup;
import com.fr.android.bi.model.dimension.IFBIDimensionModel;
import com.fr.android.bi.ui.IFBIDrillDialog;
import com.fr.android.bi.widget.BIBaseWidget;
import com.fr.android.bi.widget.table.model.IFBITableCell;

import java.util.ArrayList;
import java.util.List;

public class IFBIDrillSelectorTableHelper {

    public static void showDrillDialog(final Context ctx, final BIBaseWidget widget, @NonNull IFBITableCell cell) {
        // level + 1 slots: a cell at level 1 gives [its value, its parent's value]; a shorter
        // parent chain leaves the last slots null.
        String[] cateValue = new String[cell.getLevel() + 1];
        IFBITableCell temp = cell;
        for(int i = 0; temp != null && i < cateValue.length; i ++){
            cateValue[i] = temp.getValue();
            temp = temp.getParent();
        }

        final IFBIDriller cateDriller = widget.getDriller();

        if(cateDriller == null){
            return;
        }

        String id = cell.getDimensionName();

        IFBIBaseWidgetModel widgetModel = widget.getWidgetModel();

        IFBIDimensionGroup dimension;
        // The group is found by the cell's dimension name; anything not in dimension1 goes to
        // dimension2.
        if(widgetModel.getDimension1().contains(id)) {
            dimension = widgetModel.getDimension1();
        }else{
            dimension = widgetModel.getDimension2();
        }

        // A cell at level n maps to the (n + 1)-th used dimension of that group; with no such
        // dimension no dialog opens.
        final IFBIDimensionModel current = getUsedDimensionIndexOf(dimension, cateValue.length);
        if (current == null) {
            return;
        }
        final IFBIDimensionModel next = cateDriller.getDrillUpDimension(current);
        final String[] value = cateValue;
        final List<IFBIDimensionModel> drillDownDimensions = cateDriller.getDrillDownDimensions(current);

        if (next == null && drillDownDimensions.isEmpty()) {
            return;
        }
        IFBIDrillDialog drillDialog = new IFBIDrillDialog(ctx);

        if (next != null) {
            drillDialog.setHasDrillUp(true);
            drillDialog.setDrillUpTitle(ctx.getString(R.string.drill_up));
            drillDialog.setDrillUpItem(next.getName());
            drillDialog.setDrillUpListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    widget.getDriller().doDrillUp(current);
                }
            });
        } else {
            drillDialog.setHasDrillUp(false);
        }
        if (drillDownDimensions.isEmpty()) {
            drillDialog.setHasDrillDown(false);
        } else {
            drillDialog.setHasDrillDown(true);
            drillDialog.setTitle(ctx.getString(R.string.drill_down));
            drillDialog.setItems(convertDrillNameList(drillDownDimensions), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IFBIDimensionModel dimensionModel = drillDownDimensions.get(which);
                    if(dimensionModel != null) {
                        // All values are passed. For types up to 3, IFBICommonDriller pairs
                        // value[0], the cell's own value, with the last of as many used
                        // dimensions, which is the one chosen here as current when both pick the
                        // same group.
                        widget.getDriller().doDrillDown(current, dimensionModel, value);
                    }
                }
            });
        }
        drillDialog.show();
    }


    /**
     * Counts used dimensions in group order and returns the size-th one, counting from 1: with
     * used flags [yes, no, yes] and size 2 it returns the third entry; null when there are fewer.
     */
    private static IFBIDimensionModel getUsedDimensionIndexOf(IFBIDimensionGroup dimension1, int size) {
        int k = 0;
        for (IFBIDimensionModel model : dimension1.values()) {
            if (!model.isUsed()) {
                continue;
            }
            k ++;

            if (k == size) {
                return model;
            }
        }
        return null;
    }

    /**
     * Names keep list order so a dialog index maps back to the same dimension.
     */
    private static List<CharSequence> convertDrillNameList(List<IFBIDimensionModel> drillArray) {
        List<CharSequence> list = new ArrayList<CharSequence>();
        if(drillArray != null){
            for(IFBIDimensionModel drill : drillArray){
                list.add(drill.getName());
            }
        }
        return list;
    }
}
