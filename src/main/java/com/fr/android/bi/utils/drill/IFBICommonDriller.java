/*
 * Carries out drill up and drill down for one widget by keeping a drill history of items, each
 * holding a destination dimension and the source dimension and value pairs it was reached from,
 * and by moving dimensions between the widget model's two dimension groups. Drilling down records
 * an item and places its destination beside its source. Drilling up removes the item, flips the
 * used flags back and returns the destination to the group it belongs to. Both then refresh the
 * widget, and the candidate queries read the same history.
 */
package com.fr.android.bi.utils.drill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.model.dimension.IFBIDimensionGroup;
import com.fr.android.bi.model.dimension.IFBIDimensionModel;
import com.fr.android.bi.model.drill.IFBIDrillHistory;
import com.fr.android.bi.model.drill.IFBIDrillItem;
import com.fr.android.bi.widget.BIBaseWidget;
import com.fr.android.stable.IFLogger;

import java.util.ArrayList;
import java.util.List;

public class IFBICommonDriller implements IFBIDriller {

    private IFBIBaseWidgetModel mWidgetModel;
    private BIBaseWidget mBaseWidget;
    //下钻历史
    private IFBIDrillHistory mDrillHistory;

    /**
     * The model and its history are read once here: the widget makes a new driller when its model
     * is replaced.
     */
    public IFBICommonDriller(BIBaseWidget widget){
        mBaseWidget = widget;
        mWidgetModel = mBaseWidget.getWidgetModel();
        mDrillHistory = mWidgetModel.getDrillHistory();
    }

    @Override
    public void doDrillUp(IFBIDimensionModel current) {
        // remove hands back the step taken to reach current, or null when there is none; in that
        // case nothing changes and no refresh happens.
        IFBIDrillItem item = mDrillHistory.remove(current);
        if(item == null) {
            IFLogger.error("can not drill up!!!");
        }else{
            resetDimensionState(item);
            // If the history still holds a step that reached the source, that step's destination
            // is placed again next to its own source.
            updateDimensionsState(item.getSrc());
            mBaseWidget.refreshData();
        }
    }

    @Override
    public void doDrillDown(IFBIDimensionModel current, @NonNull IFBIDimensionModel dest, @NonNull String... value) {
        // With no values no step is recorded and nothing is refreshed.
        if(value.length == 0) {
            return;
        }
        IFBIDimensionGroup group;
        // dimension1 is used when it contains current; otherwise dimension2, including when
        // current is in neither group.
        if(mWidgetModel.getDimension1().contains(current)){
            group = mWidgetModel.getDimension1();
        }else{
            group = mWidgetModel.getDimension2();
        }
        List<IFBIDimensionModel> usedDimension = group.getAllUsed();
        // Each value needs a used dimension to pair with, so more values than used dimensions only
        // logs.
        if(usedDimension.size() < value.length){
            IFLogger.error("can not drill down!!!");
        }else{
            List<Pair<IFBIDimensionModel, String>> srcList =new ArrayList<>();
            // For widget types up to 3 the values pair with used dimensions in reverse: with
            // values A and B, A goes with used entry 1 and B with used entry 0. Other types record
            // only current with the first value.
            if(mWidgetModel.getType() <= 3) {
                for (int i = 0; i < value.length; i ++) {
                    IFBIDimensionModel src = usedDimension.get(value.length - i - 1);
                    Pair<IFBIDimensionModel, String> pair = Pair.create(src, value[i]);
                    srcList.add(pair);
                }
            }else{
                Pair<IFBIDimensionModel, String> pair = Pair.create(current, value[0]);
                srcList.add(pair);
            }
            IFBIDrillItem item = IFBIDrillItem.create(dest, srcList);
            // The item must be in the history before updateDimensionsState, which finds it again
            // through getLast(dest).
            mDrillHistory.add(item);
            updateDimensionsState(item.getDest());
            mBaseWidget.refreshData();
        }
    }

    @Nullable
    @Override
    public IFBIDimensionModel getDrillUpDimension(IFBIDimensionModel current) {
        // Null when the history is empty or holds no step for current; otherwise the source of the
        // latest such step.
        return mDrillHistory.isEmpty() ||
                mDrillHistory.getLast(current) == null? null : mDrillHistory.getLast(current).getSrc();
    }

    @NonNull
    @Override
    public List<IFBIDimensionModel> getDrillDownDimensions(IFBIDimensionModel current) {
        List<IFBIDimensionModel> list = new ArrayList<>();
        int type = 0; //0:不确定  1：分类下钻    2：系列下钻

        if(mWidgetModel.getDimension1().contains(current)){
            type = IFBIDriller.TYPE_CATE;
        }else{
            type = IFBIDriller.TYPE_SERIES;
        }

        // Candidates are unused, not yet drilled dimensions of both groups. Example: current in
        // dimension1 with used A and unused B, and dimension2 holding unused C, gives [B, C]; with
        // nothing used in current's group the result is empty.
        boolean usedCate = false;
        boolean usedSeries = false;
        for(IFBIDimensionModel model : mWidgetModel.getDimension1().values()){
            if(!model.isUsed()){
                if(!mDrillHistory.isDrilled(model)) {
                    list.add(model);
                }
            }else{
                usedCate = true;
            }
        }

        if(type == IFBIDriller.TYPE_CATE && !usedCate){
            list = new ArrayList<>();
        }else {
            for (IFBIDimensionModel model : mWidgetModel.getDimension2().values()) {
                if (!model.isUsed()) {
                    if (!mDrillHistory.isDrilled(model)) {
                        list.add(model);
                    }
                } else {
                    usedSeries = true;
                }
            }

            if(type == IFBIDriller.TYPE_SERIES && !usedSeries){
                list = new ArrayList<>();
            }
        }
        return  list;
    }

    private void resetDimensionState(IFBIDrillItem item){
        if(item != null) {
            IFBIDimensionModel dest = item.getDest();
            // The destination is hidden and its source shown again; a null source is left as it
            // is.
            dest.setUsed(false);

            IFBIDimensionModel src = item.getSrc();
            if(src != null) {
                src.setUsed(true);
            }

            //Reset position
            IFBIDimensionGroup dimension1 = mWidgetModel.getDimension1();
            IFBIDimensionGroup dimension2 = mWidgetModel.getDimension2();

            // isBelongTo picks the home group of dest, which is moved back only when it sits
            // solely in the other group.
            if(dimension1.isBelongTo(dest)) {
                if (!dimension1.contains(dest) && dimension2.contains(dest)) {
                    dimension2.remove(dest);
                    dimension1.add(dest);
                }
            }else{
                if (dimension1.contains(dest) && !dimension2.contains(dest)) {
                    dimension1.remove(dest);
                    dimension2.add(dest);
                }
            }
        }
    }

    /**
     * Takes the latest destination for model out of both groups and re-adds it to the group
     * holding its source. With 2 source pairs, index is 1, and dest is inserted where the loop
     * stands once one used entry has been passed. If the loop ends first, dest stays out of both
     * groups.
     */
    private void updateDimensionsState(IFBIDimensionModel model) {
        IFBIDrillItem last = mDrillHistory.getLast(model);
        if(last != null) {
            IFBIDimensionModel dimen = last.getDest();
            if (dimen != null) {
                int index = last.getSrcList().size() - 1;
                if(index < 0){
                    return;
                }

                IFBIDimensionGroup dimension1 = mWidgetModel.getDimension1();
                IFBIDimensionGroup dimension2 = mWidgetModel.getDimension2();
                // Removing dest from both groups first means the insert below is the only place it
                // ends up.
                dimension1.remove(dimen);
                dimension2.remove(dimen);

                IFBIDimensionModel src = last.getSrc();
                IFBIDimensionGroup newGroup = dimension1.contains(src) ? dimension1 : dimension2;

                int k = 0;
                for (int i = 0; i < newGroup.values().size(); i ++) {
                    IFBIDimensionModel dimension = newGroup.get(i);
                    if(k == index){
                        newGroup.add(i, dimen);
                        return;
                    }

                    if(dimension.isUsed()){
                        k ++;
                    }
                }
            }
        }
    }

    @Override
    public void reset() {
        // Each step is taken back as a drill up does, the latest first, so the widget shows its
        // first dimensions again without a drill filter.
        for (IFBIDrillItem item = mDrillHistory.getLast(); item != null; item = mDrillHistory.getLast()) {
            // Removing the item first lets the next getLast() return an older step, which is how
            // the loop moves on; reset itself does not call refreshData.
            mDrillHistory.remove(item.getDest());
            resetDimensionState(item);
            updateDimensionsState(item.getSrc());
        }
    }
}
