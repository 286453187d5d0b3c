/*
 * Shows a single BI widget enlarged in a dialog-style activity. Launch extras supply the session
 * ID, widget name and entry info ID, and the widget's options are looked up by name and session. A
 * copy of those options is resized to the free screen area and passed to the widget factory. The
 * layout is a padded translucent pane holding the widget and a close row, ordered by orientation.
 * On a configuration change the pane is rebuilt so its sizes match the new orientation.
 */
package com.fr.android.bi.form;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fr.android.bi.R;
import com.fr.android.bi.utils.IFWidgetFactory;
import com.fr.android.bi.widget.BIBaseWidget;
import com.fr.android.bi.widget.IFChart4BI;
import com.fr.android.form.IFFormUIBackgroundPane;
import com.fr.android.platform.common.IFDialogActivity;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFLinkManager;

import org.json.JSONObject;

/**
 * 放大查看图表activity
 */
public class IFZoomActivity4BI extends IFDialogActivity {

    /**
     * Sizes are in dp and converted with dip2px. The padding applies on each side, so it is
     * subtracted twice from the width and the height.
     */
    private static final int ICON_SIZE = 30;

    private static final int ZOOM_PADDING = 4;

    private static final int BUTTON_HEIGHT = 80;

    private static final int BUTTON_HEIGHT_LAND = 40;

    private String sessionID;

    /**
     * Fetched once in init; addMain works on a copy, so rebuilding never changes it.
     */
    private JSONObject initOptions;

    /**
     * -1 when the launch intent has no such extra.
     */
    private int entryinfoid;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        sessionID = getIntent().getStringExtra("sessionID");
        initOptions = IFLinkManager.getWidgetOptions(getIntent().getStringExtra("widgetName"), sessionID);
        entryinfoid = getIntent().getIntExtra("entryinfoid", -1);

        LinearLayout mainPane = createMainBackground();
        add(mainPane);
    }

    private LinearLayout createMainBackground(){
        LinearLayout mainPane = new LinearLayout(this);
        // Replacing the content view drops any earlier pane, which is how a rebuild discards the
        // old layout.
        setContentView(mainPane);
        //半透明背景
        mainPane.setBackgroundColor(Color.argb(200, 0, 0, 0));
        mainPane.setOrientation(LinearLayout.VERTICAL);
        int padding = IFHelper.dip2px(this, ZOOM_PADDING);
        //用padding做缩放分界
        mainPane.setPadding(padding, padding, padding, padding);
        return mainPane;
    }

    private void add(LinearLayout mainPane){
        // In portrait the widget sits above the close row; in landscape the close row is on top.
        if (IFDeviceUtils.isPortrait(this)) {
            addMain(mainPane);
            addClose(mainPane);
        } else {
            addClose(mainPane);
            addMain(mainPane);
        }
    }

    private void addClose(LinearLayout mainPane) {
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getButtonHeight()));
        mainPane.addView(buttonLayout);
        if (IFDeviceUtils.isPortrait(this)) {
            buttonLayout.setGravity(Gravity.CENTER);
        } else {
            buttonLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.fr_zoom_close);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(this, ICON_SIZE), IFHelper.dip2px(this, ICON_SIZE)));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing behaves exactly like the back key.
                onBackPressed();
            }
        });
        buttonLayout.addView(imageView);

    }

    private void addMain(LinearLayout mainPane) {
        mainPane.setId(R.id.fr_content_ui);
        JSONObject widgetOption = cloneJson(initOptions);
        // Example: with a show height of 1000px and 1dp equal to 2px in portrait, 1000 - 160 - 16
        // gives 824px.
        int height = getShowHeight() - getButtonHeight() - IFHelper.dip2px(this, ZOOM_PADDING) * 2;
        int width = IFDeviceUtils.getScreenWidth(this) - IFHelper.dip2px(this, ZOOM_PADDING) * 2;
        try {
            widgetOption.put("report_from_zoom", true);
            widgetOption.put("height", height);
            widgetOption.put("width", width);
        }catch (Exception e) {
            IFLogger.error(e.getLocalizedMessage());
        }

        // Landscape always disables relayout. Portrait uses the widget's own option, which is
        // false when absent.
        boolean appRelayout = IFDeviceUtils.isLandScape(this)? false : widgetOption.optBoolean("appRelayout");
        BIBaseWidget widget = IFWidgetFactory.createWidget4BI(this, widgetOption, sessionID, entryinfoid, width, height, appRelayout);
        // If the factory returns null, only the close row is shown.
        if(widget != null){
            LinearLayout whiteBackground = new LinearLayout(this);
            whiteBackground.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            whiteBackground.setBackgroundColor(Color.WHITE);
            mainPane.addView(whiteBackground);
            whiteBackground.addView(widget, new LinearLayout.LayoutParams(width, height));
            JSONObject background = widgetOption.optJSONObject("widgetBackground");
            if (background != null) {
                widget.setBackgroundDrawable(new IFFormUIBackgroundPane(background));
            }
            //widget可能当前为懒加载
            if (widget.isLazy()) {
                widget.trigger();
            }
            ((IFChart4BI)widget).hideTitleBar();
        }
    }

    private int getShowHeight(){
        // Screen height minus the top of the visible frame; the result is the same in either
        // orientation.
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int height = 0;
        if (IFDeviceUtils.isPortrait(this)) {
            height = IFDeviceUtils.getScreenHeight(this) - r.top;
        } else {
            height = IFDeviceUtils.getScreenHeight(this) - r.top;
        }
        return height;
    }

    private int getButtonHeight(){
        return IFHelper.dip2px(this, IFDeviceUtils.isPortrait(this) ? BUTTON_HEIGHT : BUTTON_HEIGHT_LAND);
    }

    private JSONObject cloneJson(JSONObject jData) {
        JSONObject jsonObject;
        try {
            // A deep copy made by re-parsing the serialized text. Any failure, including a null
            // input, yields an empty object, so addMain still proceeds with only the size keys.
            jsonObject = new JSONObject(jData.toString());
        } catch (Exception e) {
            IFLogger.error(e.getLocalizedMessage());
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 先popBack，再重建背景
        try {
            getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
        LinearLayout mainPane = createMainBackground();
        add(mainPane);
    }

}
