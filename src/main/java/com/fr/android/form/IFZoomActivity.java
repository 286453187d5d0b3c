/*
 * Shows one form widget enlarged on its own screen, with a close button. init reads the session
 * id, widget name and entryinfoid from the launching Intent and looks up the widget's options
 * through IFLinkManager. It then fills the pane from createMainBackground, with the widget and the
 * close bar ordered by orientation. A configuration change pops the top back-stack entry and
 * builds the pane again. Each build copies initOptions, so the stored options never change, and
 * passes on the page the previous report widget was showing. Hyperlink requests go to the form
 * activity held by IFContextManager, and then this screen closes.
 * The first zoom on the device also shows the zoom tip (IFZoomTipActivity) over the widget.
 */
package com.fr.android.form;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fr.android.form.widget.IFReportWidget;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.report.R;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.IFWidget;
import com.fr.android.utils.IFHyperLinkDynamicHandler;
import com.fr.android.utils.IFLinkManager;
import com.fr.android.utils.IFWidgetFactory;

import org.json.JSONObject;

public class IFZoomActivity extends IFZoom implements IFHyperLinkDynamicHandler {

    private static final int BUTTON_HEIGHT = 80;
    private static final int BUTTON_HEIGHT_LAND = 40;
    private static final int ICON_SIZE = 30;
    private static final String ZOOM_TIP_SHOWN = "fr_zoom_tip_shown";

    private IFWidget zoomWidget;

    protected String sessionID;
    protected JSONObject initOptions;

    protected int entryinfoid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is built only on a fresh launch, not when the activity is recreated with saved
        // state.
        if (savedInstanceState == null) {
            init();
        }
    }

    protected void init() {
        sessionID = getIntent().getStringExtra("sessionID");
        initOptions = IFLinkManager.getWidgetOptions(getIntent().getStringExtra("widgetName"), sessionID);
        // Falls back to -1 when the Intent carries no entryinfoid.
        entryinfoid = getIntent().getIntExtra("entryinfoid", -1);
        LinearLayout mainPane = createMainBackground();
        add(mainPane);
        SharedPreferences preferences = getSharedPreferences(ZOOM_TIP_SHOWN, MODE_PRIVATE);
        if (!preferences.getBoolean(ZOOM_TIP_SHOWN, false)) {
            preferences.edit().putBoolean(ZOOM_TIP_SHOWN, true).apply();
            startActivity(new Intent(this, IFZoomTipActivity.class));
        }
    }

    /**
     * In portrait the widget sits above the close bar; in landscape the bar comes first, on top.
     */
    protected void add(LinearLayout mainPane) {
        if (IFDeviceUtils.isPortrait(this)) {
            addMain(mainPane);
            addClose(mainPane);
        } else {
            addClose(mainPane);
            addMain(mainPane);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A failed pop is only logged, so the rebuild below still runs for the new orientation.
        try {
            getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
        LinearLayout mainPane = createMainBackground();
        add(mainPane);
    }

    /**
     * 80 dp in portrait and 40 dp in landscape, converted to pixels for the current density.
     */
    protected int getButtonHeight() {
        return IFHelper.dip2px(this, IFDeviceUtils.isPortrait(this) ? BUTTON_HEIGHT : BUTTON_HEIGHT_LAND);
    }

    protected void addMain(LinearLayout mainPane) {
        JSONObject widgetOption = cloneJson(initOptions);
        // Leaves a 4 dp margin on each side. At density 3, a show height of 1800 px gives 1800 -
        // 240 - 12*2 = 1536 px, and a screen width of 1080 px gives 1056 px.
        int height = getShowHeight() - getButtonHeight() - IFHelper.dip2px(this, 4.0F) * 2;
        int width = IFDeviceUtils.getScreenWidth(this) - IFHelper.dip2px(this, 4.0F) * 2;
        try {
            widgetOption.put("report_from_zoom", true);
            widgetOption.put("height", height);
            widgetOption.put("width", width);
            // keep the page the previous report widget was showing
            if (zoomWidget != null && zoomWidget instanceof IFReportWidget) {
                widgetOption.put("currentPageIndex", ((IFReportWidget) zoomWidget).getCurrentPageIndex());
            }
        } catch (Exception e) {
            IFLogger.error(e.getLocalizedMessage());
        }
        // Landscape never relays out; portrait follows the option and defaults to true when it is
        // absent.
        boolean appRelayout = IFDeviceUtils.isLandScape(this)
                ? false
                : widgetOption.optBoolean("appRelayout", true);
        // Replaces zoomWidget. A null result leaves the pane with no widget area at all.
        zoomWidget = IFWidgetFactory.createWidget(this, IFContextManager.getJsCx(), IFContextManager.getScope(),
                widgetOption, sessionID, entryinfoid, appRelayout);
        if (zoomWidget != null) {
            // White container sized exactly like the widget, so any area the widget leaves
            // uncovered shows white.
            LinearLayout whiteBackground = new LinearLayout(this);
            whiteBackground.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            whiteBackground.setBackgroundColor(Color.WHITE);
            mainPane.addView(whiteBackground);
            whiteBackground.addView(zoomWidget, new LinearLayout.LayoutParams(width, height));
            JSONObject widgetBackground = widgetOption.optJSONObject("widgetBackground");
            if (widgetBackground != null) {
                zoomWidget.setBackgroundDrawable(new IFFormUIBackgroundPane(widgetBackground));
            }
        }
    }

    /**
     * Screen height minus the top of the visible window frame, i.e. the height below the status
     * bar.
     */
    protected int getShowHeight() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int screenHeight;
        if (IFDeviceUtils.isPortrait(this)) {
            screenHeight = IFDeviceUtils.getScreenHeight(this) - frame.top;
        } else {
            screenHeight = IFDeviceUtils.getScreenHeight(this) - frame.top;
        }
        return screenHeight;
    }

    /**
     * Full-width bar whose height comes from getButtonHeight. The icon is centred in portrait and
     * right-aligned, vertically centred, in landscape.
     */
    protected void addClose(LinearLayout mainPane) {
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
            public void onClick(View view) {
                // Closing behaves exactly like the Back key.
                IFZoomActivity.this.onBackPressed();
            }
        });
        buttonLayout.addView(imageView);
    }

    /**
     * Deep copy made by serialising to text and parsing again. Any failure, including a null
     * input, yields an empty object, so addMain can still add its keys.
     */
    protected JSONObject cloneJson(JSONObject jsonObject) {
        JSONObject object;
        try {
            object = new JSONObject(jsonObject.toString());
        } catch (Exception e) {
            IFLogger.error(e.getLocalizedMessage());
            object = new JSONObject();
        }
        return object;
    }

    @Override
    public void doHyperLinkDynamic(String paras) {
        Context context = IFContextManager.getDeviceContext();
        if (context instanceof IFFormActivity) {
            ((IFFormActivity) context).doHyperLinkDynamic(paras);
        }
        finish();
    }
}
