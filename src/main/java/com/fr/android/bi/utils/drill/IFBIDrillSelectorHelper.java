/*
 * Shows a small floating panel over a widget with one drill view per category value and one for
 * the series, each offering drill up and a drill-down list that call the widget's driller.
 * showDrillDialog sets the static pixel sizes first, builds the category and series views, sizes
 * the container from how many views it got, adds it to the widget and then starts the timer. Only
 * one panel lives at a time: initTimer removes the previous one, and a panel also goes away after
 * ten seconds or when a drill action is picked.
 */
package com.fr.android.bi.utils.drill;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.bi.R;
import com.fr.android.bi.model.dimension.IFBIDimensionGroup;
import com.fr.android.bi.model.dimension.IFBIDimensionModel;
import com.fr.android.bi.ui.IFBIDrillView;
import com.fr.android.bi.ui.IFBIListDialog;
import com.fr.android.bi.widget.BIBaseWidget;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class IFBIDrillSelectorHelper {

    /**
     * Size of one drill view in dp; showDrillDialog turns these into pixels in width and height.
     */
    private final static int DRILL_ITEM_WIDTH = 190;
    private final static int DRILL_ITEM_HEIGHT = 30;
    /**
     * This static state is shared. A new panel overwrites the pixel sizes, cancels the previous
     * panel's timer and removes that panel.
     */
    private static int width = 0;
    private static int height = 0;
    private static Timer timer;
    private static LinearLayout panel;

    public static void showDrillDialog(final Context context,
                                            final BIBaseWidget widget, String cateTitle, final String cate, String seriesTitle, final String series) {

        // Nothing is shown unless the activity is running and the widget type is not 23.
        if( IFContextHelper.isActivityRunning(context)
                && widget.getWidgetModel().getType() != 23) {

            // These must be set before the views below are built, since their layout params read
            // them.
            width = IFHelper.dip2px(context, (float) DRILL_ITEM_WIDTH);
            height = IFHelper.dip2px(context, (float) DRILL_ITEM_HEIGHT);

            final LinearLayout widgetContainer = new LinearLayout(context);

            try{
                // cate may be a JSON array of values. If it is null or does not parse, the whole
                // string becomes the only value.
                JSONArray cateValue = new JSONArray(cate == null ? "" : cate);
                String[] strings = new String[cateValue.length()];
                for(int i = 0; i < cateValue.length(); i ++) {
                    strings[i] = cateValue.optString(i);
                }
                initCateView(context, widgetContainer, widget, cateTitle, strings);
            } catch (JSONException e) {
                initCateView(context, widgetContainer, widget, cateTitle, new String[]{cate});
            }

            initSeriesView(context, widgetContainer, widget, seriesTitle, series);

            // Styling comes after both builders because size and orientation depend on how many
            // views were added.
            setViewStyle(widgetContainer, widget);

            widget.addView(widgetContainer);

            // The container is added first, since initTimer stores it as the panel to remove
            // later.
            initTimer(widgetContainer, widget);

        }
    }

    private static void initTimer(final LinearLayout widgetContainer, final BIBaseWidget baseWidget){

        try{
            // The old timer is cancelled so it cannot fire later, and the old panel is taken off
            // its parent; any failure is printed and ignored so the new panel is still scheduled.
            if(timer != null){
                timer.cancel();
            }
            if(panel != null){
                dismiss((BIBaseWidget) panel.getParent(), panel);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        timer = new Timer();
        panel = widgetContainer;

        // The task runs on the Timer's own thread, so dismiss is posted to the container to run on
        // the thread that owns the view, 10 * 1000 ms after showing.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                widgetContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss(baseWidget, widgetContainer);
                    }
                });
            }
        }, 10 * 1000);
    }


    /**
     * One view gets width by height; two views sit side by side only when the widget is wider than
     * two views, otherwise views stack at height times their count. Example: width 570 px, a 1000
     * px widget and two views: 1000 is not over 1140, so the panel is 570 by 2 × height. With no
     * views the layout is left as it is.
     */
    private static void setViewStyle(final LinearLayout widgetContainer, BIBaseWidget widgetBelong) {
        int childCount = widgetContainer.getChildCount();

        if(childCount == 0){
            return;
        }else if(childCount ==1){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            // The offset centers the panel: (1000 − 570) / 2 = 215 px; a widget narrower than the
            // panel gives a negative offset.
            int navWidth = widgetBelong.getWidth() - width;
            widgetContainer.setLayoutParams(layoutParams);
            widgetContainer.setX(navWidth / 2);

        }else{
            LinearLayout.LayoutParams layoutParams;
            int navWidth;
            if(childCount == 2 &&  widgetBelong.getWidth() > width * 2){
                widgetContainer.setOrientation(LinearLayout.HORIZONTAL);
                navWidth = widgetBelong.getWidth() - width * 2;
                layoutParams = new LinearLayout.LayoutParams(width * 2, height);
            }else{
                widgetContainer.setOrientation(LinearLayout.VERTICAL);
                navWidth = widgetBelong.getWidth() - width;
                layoutParams = new LinearLayout.LayoutParams(width, height * childCount);
            }


            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            widgetContainer.setLayoutParams(layoutParams);
            widgetContainer.setX(navWidth / 2);
        }

    }

    /**
     * Value i drills the i-th used dimension of dimension1, so more values than used dimensions
     * builds no view. A null value, or a dimension with neither a drill-up source nor a drill-down
     * candidate, ends the loop, leaving later values without a view.
     */
    private static void initCateView(final Context context, final LinearLayout widgetContainer, final BIBaseWidget widget, final String cateTitle, final String[] cateValue) {

        final IFBIDriller cateDriller = widget.getDriller();

        final IFBIDimensionGroup dimension1 = widget.getWidgetModel().getDimension1();

        List<IFBIDimensionModel> allUsed = dimension1.getAllUsed();
        if(allUsed.size() < cateValue.length) {
         return;
        }

        for(int i =0; i < cateValue.length; i++) {

            final String cate = cateValue[i];

            if(cate == null) {
                    return;
            }

            final IFBIDimensionModel current = allUsed.get(i);

            // next is the source the current step came from; current1 is the copy the listeners
            // capture.
            final IFBIDimensionModel next = cateDriller.getDrillUpDimension(current), current1 = current;


            final List<IFBIDimensionModel> cateArray = cateDriller.getDrillDownDimensions(current);

            if (next == null && cateArray.isEmpty()) {
                return;
            }

            IFBIDrillView cateView;

            // Widget types 67 and 40 label the drill view with the cell value instead of the title
            if(widget.getWidgetModel().getType() == 67 || widget.getWidgetModel().getType() == 40)
            {
                cateView = new IFBIDrillView(context, new LinearLayout.LayoutParams(width, height), cateValue[i]);
            }else{
                cateView = new IFBIDrillView(context, new LinearLayout.LayoutParams(width, height), cateTitle);
            }


            widgetContainer.addView(cateView);

            if (next != null) {

                // The panel is removed before the drill-up step runs.
                cateView.setDrillUpListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dismiss(widget, widgetContainer);
                        widget.getDriller().doDrillUp(current1);
                    }
                });
            } else {

                cateView.disableDrillUpButton();
            }

            if (cateArray.isEmpty()) {
                cateView.disableDrillDownButton();
            } else {

                // The dialog lists names in cateArray's order, so the chosen index picks the same
                // dimension; only this one value is passed to the drill down.
                cateView.setDrillDownLisenter(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        final IFBIDimensionModel current = current1;
                        final String cateStr = cate;
                        IFBIListDialog drillDialog = new IFBIListDialog(context);
                        drillDialog.setTitle(IFResourceUtil.getStringById(R.string.drill_down));
                        drillDialog.setItems(convertDrillNameList(cateArray), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss(widget, widgetContainer);
                                IFBIDimensionModel dimensionModel = cateArray.get(which);
                                if(dimensionModel != null) {
                                    widget.getDriller().doDrillDown(current, dimensionModel, cateStr);
                                }
                            }
                        });
                        drillDialog.show();
                    }
                });
            }
        }
    }

    /**
     * Only the first used dimension of dimension2 gets a view, labelled with seriTitle. Nothing is
     * added when title and value are both null, the widget has no driller, no series dimension is
     * used, or there is neither a drill-up source nor a drill-down candidate.
     */
    private static void initSeriesView(final Context context, final LinearLayout widgetContainer, final BIBaseWidget widget, String seriTitle, final String seriValue) {

        if(seriTitle == null && seriValue == null) {
            return;
        }

        IFBIDriller seriesDriller = widget.getDriller();

        if (seriesDriller == null) {
            return;
        }

        IFBIDimensionGroup dimension2 = widget.getWidgetModel().getDimension2();

        final IFBIDimensionModel current = dimension2.getFirstUsed(), current1 = current;

        if (current == null) {
            return;
        }

        final IFBIDimensionModel next = seriesDriller.getDrillUpDimension(current);
        final List<IFBIDimensionModel> seriArray = seriesDriller.getDrillDownDimensions(current);

        if (next == null && seriArray.isEmpty()) {
            return;
        }

        IFBIDrillView seriView = new IFBIDrillView(context, new LinearLayout.LayoutParams(width, height), seriTitle);
        widgetContainer.addView(seriView);

        if (next == null) {
            seriView.disableDrillUpButton();
        } else {

            seriView.setDrillUpListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    widget.getDriller().doDrillUp(current1);
                    dismiss(widget, widgetContainer);
                }
            });
        }

        if (seriArray.isEmpty()) {
            seriView.disableDrillDownButton();
        } else {

            seriView.setDrillDownLisenter(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    final IFBIDimensionModel current = current1;
                    final String value = seriValue;
                    IFBIListDialog drillDialog = new IFBIListDialog(context);
                    drillDialog.setTitle(IFResourceUtil.getStringById(R.string.drill_down));
                    // As in the category list, which indexes seriArray, and seriValue is the only
                    // value passed.
                    drillDialog.setItems(convertDrillNameList(seriArray), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss(widget, widgetContainer);
                            IFBIDimensionModel dimensionModel = seriArray.get(which);
                            if(dimensionModel != null) {
                                widget.getDriller().doDrillDown(current, dimensionModel, value);
                            }
                        }
                    });
                    drillDialog.show();
                }
            });
        }
    }

    /**
     * Names keep the list order so a dialog index maps back to the same dimension; a null list
     * gives an empty one.
     */
    private static List<CharSequence> convertDrillNameList(List<IFBIDimensionModel> drillArray) {
        List<CharSequence> list = new ArrayList<>();
        if(drillArray != null) {
            for (IFBIDimensionModel drill : drillArray) {
                list.add(drill.getName());
            }
        }
        return list;
    }

    /**
     * Removes the container's views and then the container; exceptions are printed and ignored.
     * Clearing panel when it is this container keeps initTimer from removing it again. A panel
     * removed by a tap keeps its timer, whose later call repeats the removal.
     */
    public static void dismiss(BIBaseWidget widgetBelong, LinearLayout widgetContainer) {
        if(widgetBelong != null && widgetContainer != null) {
            try {
                widgetContainer.removeAllViews();
                widgetBelong.removeView(widgetContainer);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(widgetContainer == panel){
            panel = null;
        }
    }

}
