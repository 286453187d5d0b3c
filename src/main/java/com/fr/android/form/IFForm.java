/*
 * Builds a form page from the page JSON. The constructor only stores the session, the sizes and
 * the options and paints the background; each subclass constructor then calls initLayout.
 * initLayout stacks the top bar over a pull-to-refresh scroller, takes the body from the
 * subclass's createBody, and then wires the parameter dependencies. Every widget is made through
 * createWidget, which appends it to the shared widgets list. Lookups by name, dependency reloads,
 * editor results (found by list index), red dots and release all read that same list.
 */
package com.fr.android.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fr.android.base.IFBaseContentUI;
import com.fr.android.base.IFBaseViewActivity;
import com.fr.android.base.IFBaseWidget;
import com.fr.android.form.widget.IFParaWidget;
import com.fr.android.ifbase.IFParaStateChangeListener;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.parameter.ui.action.IFActionCallback;
import com.fr.android.parameter.ui.action.IFActionBar;
import com.fr.android.parameter.ui.action.IFActionEventBus;
import com.fr.android.parameter.ui.action.IFCollectAction;
import com.fr.android.parameter.ui.action.IFFilterAction;
import com.fr.android.parameter.ui.action.IFShareAction;
import com.fr.android.parameter.ui.action.IFTopBar;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.IFUIHelper;
import com.fr.android.report.R;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.tools.IFFeature;
import com.fr.android.tools.IFMonitor;
import com.fr.android.ui.IFSwipeRefreshLayout;
import com.fr.android.ui.IFWidget;
import com.fr.android.utils.IFWidgetFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A form (.frm) page: a title bar, and the form's widgets in a pull-to-refresh scroller. The page
 * JSON (fr_form/load_content) holds "items": [{"el": {"items": [widget options...]}}], the design
 * size is the rightmost and lowest widget edge ("bounds" of each widget). The phone portrait form
 * stacks the widgets at full width (IFForm4Phone); the pad and the phone landscape forms keep
 * their design positions, scaled to the shown width. Pulling down refreshes the form through its
 * content view; a parameter widget's new value reloads the widgets that depend on it.
 */
public abstract class IFForm extends FrameLayout {

    /**
     * The Rhino context and scope are handed unchanged to each widget the factory creates.
     */
    protected org.mozilla.javascript.Context jsCx;
    protected Scriptable parentScope;
    protected String uiTitle;
    /**
     * Never null after construction: a missing options object becomes an empty one, so
     * readWidgetOptions then yields an empty list and the body has no widgets.
     */
    protected JSONObject options;
    protected String sessionID;
    protected boolean isFavourite;
    protected int entryinfoid;
    /**
     * The width, in pixels, that the subclasses scale the design bounds to.
     */
    protected int showWidth;
    protected int showHeight;

    protected IFTopBar topBar;
    protected IFSwipeRefreshLayout refreshLayout;
    protected ScrollView scrollView;
    /**
     * Holds every widget createWidget produced, in creation order. getResult treats a request code
     * as an index into this list, so that order must stay stable while editors are open.
     */
    protected final List<IFWidget> widgets = new ArrayList<IFWidget>();
    /**
     * Names that already carry a red dot, so a repeated notification adds no second dot.
     */
    protected final List<String> bubbledWidgets = new ArrayList<String>();

    /**
     * The constructor does not build the page. Subclasses first set their own fields and then call
     * initLayout, so overrides such as initActions and afterLayout can already read those fields.
     */
    public IFForm(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String uiTitle, JSONObject options,
                  String sessionID, boolean isFavourite, int entryinfoid, int showWidth, int showHeight) {
        super(context);
        this.jsCx = jsCx;
        this.parentScope = parentScope;
        this.uiTitle = uiTitle;
        this.options = options == null ? new JSONObject() : options;
        this.sessionID = sessionID;
        this.isFavourite = isFavourite;
        this.entryinfoid = entryinfoid;
        this.showWidth = showWidth;
        this.showHeight = showHeight;
        // White is the fallback; an options "background" then replaces it.
        setBackgroundColor(Color.WHITE);
        JSONObject background = this.options.optJSONObject("background");
        if (background != null) {
            setBackgroundDrawable(new IFFormUIBackgroundPane(background));
        }
        // A monitor node is added for every form built.
        IFMonitor.getInstance().addMonitorNode(IFFeature.createFeature("Form", "Form"));
    }

    /**
     * Builds the page; the subclasses call it at the end of their constructors.
     */
    protected void initLayout() {
        LinearLayout main = new LinearLayout(getContext());
        main.setOrientation(LinearLayout.VERTICAL);
        // The page is a vertical column: the top bar, then the refresh area, then whatever
        // afterLayout appends.
        addView(main, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        topBar = new IFTopBar(getContext(), sessionID, uiTitle);
        topBar.setOnBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is forwarded only when the context is an Activity; otherwise the tap does
                // nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        main.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The actions are added while the bar exists. The landscape form overrides initActions to
        // do nothing and adds the actions to its bottom bar in afterLayout instead.
        initActions(topBar);

        refreshLayout = new IFSwipeRefreshLayout(getContext());
        // Each pull runs doPullRefresh; the spinner stays on until notifyRefreshEnd, or
        // doPullRefresh itself, turns it off.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doPullRefresh();
            }
        });
        scrollView = new ScrollView(getContext());
        // fillViewport stretches a body shorter than the screen to the scroller's height.
        scrollView.setFillViewport(true);
        refreshLayout.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 gives the refresh area all the height left below the top bar and
        // above any bar afterLayout adds.
        main.addView(refreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // createBody fills the widgets list through createWidget, so linkDependence must run
        // afterwards or no listener would be attached.
        View body = createBody(readWidgetOptions());
        scrollView.addView(body);
        linkDependence();
        // afterLayout runs last, so anything it appends to main sits below the refresh area.
        afterLayout(main);
    }

    /**
     * The bar's actions: filter (shown once the content says there is a parameter page), share
     * and collect.
     */
    protected void initActions(IFActionBar bar) {
        // The filter starts hidden, as the class comment says it appears only once a parameter
        // page is known.
        IFFilterAction filter = bar.addAction(IFFilterAction.class);
        filter.setCallback(new IFActionCallback<IFFilterAction>() {
            @Override
            public void performAction(IFFilterAction action) {
                // A filter tap is not handled here. It is published on the action event bus under
                // this form's session ID, like the collect tap below.
                IFActionEventBus.getInstance().publish(sessionID, 9, 7);
            }
        });
        filter.setVisible(false);
        bar.addAction(IFShareAction.class).setCallback(new IFActionCallback<IFShareAction>() {
            @Override
            public void performAction(IFShareAction action) {
                // Shares a picture of the scroll view only, so the top bar is not in the image.
                IFUIHelper.sharePicture(scrollView);
            }
        });
        IFCollectAction collect = bar.addAction(IFCollectAction.class);
        collect.setCallback(new IFActionCallback<IFCollectAction>() {
            @Override
            public void performAction(IFCollectAction action) {
                IFActionEventBus.getInstance().publish(sessionID, 8, 7);
            }
        });
        // The collect action reflects whether the entry is already a favourite, and it is hidden
        // when the context manager says not to show a collect button.
        collect.show(isFavourite).setVisible(!IFContextManager.isNoShowCollectButton());
    }

    /**
     * After the page is built (for example a bottom bar under it).
     */
    protected void afterLayout(LinearLayout main) {
    }

    /**
     * The view holding the widgets.
     */
    protected abstract View createBody(List<JSONObject> widgetOptions);

    public abstract boolean isOrientationPortrait();

    /**
     * Flattens two levels: each top item's "el" object and its "items" array. Missing or
     * non-object entries at either level are skipped, and so are empty widget objects. Example:
     * items [{el:{items:[{name:"a"},{}]}}, {}] gives a list with one widget.
     */
    protected List<JSONObject> readWidgetOptions() {
        List<JSONObject> result = new ArrayList<JSONObject>();
        JSONArray items = options.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            JSONObject el = item == null ? null : item.optJSONObject("el");
            JSONArray els = el == null ? null : el.optJSONArray("items");
            for (int j = 0; els != null && j < els.length(); j++) {
                JSONObject widget = els.optJSONObject(j);
                if (widget != null && widget.length() > 0) {
                    result.add(widget);
                }
            }
        }
        return result;
    }

    /**
     * The widget for options at the given size (null for a type the form cannot show).
     */
    protected IFWidget createWidget(JSONObject widgetOptions, int width, int height) {
        // Works on a copy so the width and height written for this layout do not alter the
        // caller's options, which getDesignWidth and getDesignHeight read. If copying fails, the
        // original options are passed on without the size keys.
        JSONObject copy;
        try {
            copy = new JSONObject(widgetOptions.toString());
            copy.put("width", width);
            copy.put("height", height);
        } catch (Exception e) {
            copy = widgetOptions;
        }
        IFWidget widget = IFWidgetFactory.createWidget(getContext(), jsCx, parentScope, copy, sessionID, entryinfoid,
                copy.optBoolean("appRelayout", true));
        if (widget != null) {
            widget.setDimension(width, height, false, true);
            // A widget can have its own background as well as the form's.
            JSONObject widgetBackground = copy.optJSONObject("widgetBackground");
            if (widgetBackground != null) {
                widget.setBackgroundDrawable(new IFFormUIBackgroundPane(widgetBackground));
            }
            // The visibility the widget reports is passed back through setVisible once, right
            // after creation.
            widget.setVisible(widget.isVisible());
            // Only created widgets are recorded. A null for an unsupported type leaves the list
            // unchanged, so request-code indexes count shown widgets only.
            widgets.add(widget);
        }
        return widget;
    }

    /**
     * The width of the design: the rightmost widget edge.
     */
    protected static int getDesignWidth(List<JSONObject> widgetOptions) {
        // Widgets without "bounds" are ignored, and a missing left or width counts as 0. Example:
        // bounds {left 100, width 200} and {left 0, width 250} give 300. With no bounds at all the
        // result is 0, and both layouts then use a scale of 1.
        int max = 0;
        for (JSONObject o : widgetOptions) {
            JSONObject b = o.optJSONObject("bounds");
            if (b != null) {
                max = Math.max(max, b.optInt("left") + b.optInt("width"));
            }
        }
        return max;
    }

    /**
     * The lowest widget edge, top plus height, found by the same rules as the width. Example: {top
     * 40, height 60} and {top 90, height 30} give 120.
     */
    protected static int getDesignHeight(List<JSONObject> widgetOptions) {
        int max = 0;
        for (JSONObject o : widgetOptions) {
            JSONObject b = o.optJSONObject("bounds");
            if (b != null) {
                max = Math.max(max, b.optInt("top") + b.optInt("height"));
            }
        }
        return max;
    }

    /**
     * A parameter widget's new value reloads the choices of the widgets whose "dependence" names
     * it, with the values of all the widgets they depend on.
     */
    private void linkDependence() {
        // Only parameter widgets get a listener. Because the loop variable is final, each listener
        // reports its own widget's name. Only value changes do anything; enable and visibility
        // changes are ignored.
        for (final IFWidget widget : widgets) {
            if (!(widget instanceof IFParaWidget)) {
                continue;
            }
            ((IFParaWidget) widget).setStateChangeListener(new IFParaStateChangeListener() {
                @Override
                public void onValueChange() {
                    refreshDependents(widget.getWidgetName());
                }

                @Override
                public void onEnableChange() {
                }

                @Override
                public void onVisibleChange(boolean visible) {
                }
            });
        }
    }

    /**
     * For each parameter widget, this walks its "dependence" names. It marks a case-insensitive
     * match with the changed name and collects every named widget's submit value, using "" when no
     * widget has that name. Example: B depends on ["A","C"] and A changes; B reloads with {A: A's
     * value, C: C's value}. A widget whose list does not name A is left alone, even though its
     * values were gathered.
     */
    protected void refreshDependents(String changedName) {
        for (IFWidget widget : widgets) {
            if (!(widget instanceof IFParaWidget)) {
                continue;
            }
            JSONArray dependence = ((IFParaWidget) widget).getDependence();
            boolean depends = false;
            Map<String, String> values = new HashMap<String, String>();
            for (int i = 0; i < dependence.length(); i++) {
                String name = dependence.optString(i);
                if (name.equalsIgnoreCase(changedName)) {
                    depends = true;
                }
                IFBaseWidget source = getWidgetByName(name);
                values.put(name, source == null ? "" : String.valueOf(source.getValueForSubmit()));
            }
            if (depends) {
                widget.setNeedRefresh(true);
                ((IFParaWidget) widget).reloadData(values);
            }
        }
    }

    /**
     * Climbs the view parents to the nearest IFBaseContentUI and asks it to refresh the page.
     * Failing that, it asks the hosting IFBaseViewActivity. If neither exists, nothing can
     * refresh, so the spinner is stopped at once instead of spinning forever.
     */
    protected void doPullRefresh() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof IFBaseContentUI)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ((IFBaseContentUI) parent).doRefreshPage();
        } else if (getContext() instanceof IFBaseViewActivity) {
            ((IFBaseViewActivity) getContext()).doRefresh();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The end of a refresh: the spinner stops and a top message shows the outcome, blue for
     * success and red for failure. The null check covers a call before initLayout.
     */
    public void notifyRefreshEnd(boolean success) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (success) {
            IFUITopMessager.topInfo(getContext(), IFResourceUtil.getStringById(R.string.fr_refresh_succeeded), IFUIConstants.TEXT_COLOR_BLUE);
        } else {
            IFUITopMessager.topInfo(getContext(), IFResourceUtil.getStringById(R.string.fr_refresh_failed), IFUIConstants.TEXT_COLOR_RED);
        }
    }

    /**
     * Does nothing before initLayout has created the refresh layout.
     */
    public void setPullRefreshEnable(boolean enable) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enable);
        }
    }

    public IFSwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public IFTopBar getTopBar() {
        return topBar;
    }

    /**
     * Callers get a copy, so they cannot change the list that request-code indexes rely on.
     */
    public List<IFWidget> getWidgets() {
        return new ArrayList<IFWidget>(widgets);
    }

    /**
     * Marks the named widgets (the ones with news since the last visit) with a red dot.
     */
    public void doMakeNotificationBubble(List<String> names) {
        // A null list is ignored. Names with no widget, names that resolve to something other than
        // an IFWidget, and names already dotted are skipped.
        if (names == null) {
            return;
        }
        for (String name : names) {
            IFBaseWidget widget = getWidgetByName(name);
            if (widget instanceof IFWidget && !bubbledWidgets.contains(name)) {
                TextView bubble = new TextView(getContext());
                bubble.setText("●");
                bubble.setTextColor(IFUIConstants.TEXT_COLOR_RED);
                int size = IFHelper.dip2px(getContext(), 12);
                ((IFWidget) widget).addView(bubble, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
                bubbledWidgets.add(name);
            }
        }
    }

    public void fireEventAfterInit(String eventName) {
        // Iterates a copy, so a handler that adds or removes widgets cannot break the loop with a
        // concurrent modification.
        for (IFWidget widget : new ArrayList<IFWidget>(widgets)) {
            widget.fireEvent(eventName);
        }
    }

    public IFBaseWidget getWidgetByName(String name) {
        // A null or empty name finds nothing.
        if (IFStringUtils.isEmpty(name)) {
            return null;
        }
        for (IFWidget widget : widgets) {
            // Names match ignoring case; with duplicate names the first created widget wins.
            if (name.equalsIgnoreCase(widget.getWidgetName())) {
                return widget;
            }
        }
        return null;
    }

    /**
     * An editor screen (back stack tag = widget name) closed: the widget is shown again.
     */
    public void onFragReturn(String fragTag) {
        // The back stack tag is looked up as a widget name; an unknown tag, or a widget that is
        // not a View, is ignored.
        IFBaseWidget widget = getWidgetByName(fragTag);
        if (widget instanceof View) {
            ((View) widget).requestLayout();
        }
    }

    /**
     * The result of an editor started for widget number requestCode: its text and value.
     */
    public void getResult(int requestCode, String value, String realValue) {
        // requestCode indexes the widgets list in creation order. An index outside it is logged
        // and the result is dropped.
        if (requestCode < 0 || requestCode >= widgets.size()) {
            IFLogger.error("no form widget " + requestCode);
            return;
        }
        IFWidget widget = widgets.get(requestCode);
        // The real value is preferred and the shown text is the fallback. Example: value "Beijing"
        // with realValue "010" sets the value to "010" and, for a non-parameter widget, the text
        // to "Beijing". Parameter widgets instead get changeValue with just the value.
        if (widget instanceof IFParaWidget) {
            ((IFParaWidget) widget).changeValue(realValue == null ? value : realValue);
        } else {
            widget.setValue(realValue == null ? value : realValue);
            widget.setText(value);
        }
    }

    public void release() {
        // Each widget is released before the lists are cleared. After this, lookups by name and by
        // index find nothing.
        Iterator<IFWidget> it = widgets.iterator();
        while (it.hasNext()) {
            it.next().release();
        }
        widgets.clear();
        bubbledWidgets.clear();
        removeAllViews();
    }

    protected int getGap() {
        // The gap in pixels from a dimension resource; both layouts use it for insets and spacing.
        return IFDeviceUtils.getDimensionPx(getContext(), R.dimen.layout_border_padding);
    }
}
