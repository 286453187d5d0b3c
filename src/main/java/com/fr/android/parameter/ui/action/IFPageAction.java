/*
 * A single bar action made of three tappable text parts: previous page, the "current/total" page
 * text and next page. Each part forwards a tap to its own ActionCallback method. show stores the
 * page numbers and enables only the arrows that lead to an existing page. IFActionBar routes bus
 * events for targets 5, 6 and 7 here through hasTarget.
 */
package com.fr.android.parameter.ui.action;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fr.android.report.R;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

/**
 * Paging of a report: previous page (bus target 5), the page number "current/total", which turns
 * to a chosen page when pressed (target 6), and next page (target 7).
 */
public class IFPageAction extends IFAction {

    public static final int TARGET_PAGE_UP = 5;
    public static final int TARGET_PAGE_TURN = 6;
    public static final int TARGET_PAGE_DOWN = 7;

    /**
     * Told which of the three parts was pressed.
     */
    public interface ActionCallback {

        void performPageUp(IFPageAction action);

        void performPageTurn(IFPageAction action);

        void performPageDown(IFPageAction action);
    }

    /**
     * These are assigned in initView, which IFAction's constructor calls. Giving these fields
     * initializers would overwrite them right after that call.
     */
    private TextView pageUp;
    private TextView pageText;
    private TextView pageDown;
    private ActionCallback pageCallback;
    /**
     * Both start at 0 until show is called, so page up and page down ignore taps before then.
     */
    private int current;
    private int total;

    public IFPageAction(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        // This replaces the base initView, so no label is made and no listener is set on the whole
        // action. Taps therefore never call perform, and getLabel is overridden below to read the
        // page text instead.
        pageUp = part(context, IFResourceUtil.getStringById(R.string.fr_page_up));
        pageText = part(context, "");
        pageText.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        pageDown = part(context, IFResourceUtil.getStringById(R.string.fr_page_down));
        pageUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled() && pageCallback != null && current > 1) {
                    pageCallback.performPageUp(IFPageAction.this);
                }
            }
        });
        pageText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled() && pageCallback != null) {
                    pageCallback.performPageTurn(IFPageAction.this);
                }
            }
        });
        pageDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled() && pageCallback != null && current < total) {
                    pageCallback.performPageDown(IFPageAction.this);
                }
            }
        });
    }

    private TextView part(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(15);
        view.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        view.setGravity(Gravity.CENTER);
        int padding = IFHelper.dip2px(context, 6);
        view.setPadding(padding, 0, padding, 0);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    protected int getLabelId() {
        return R.string.fr_page_turn;
    }

    @Override
    public int getTarget() {
        return TARGET_PAGE_TURN;
    }

    /**
     * Lets IFActionBar.onEvent route all three paging targets to this one action. State events
     * still reach the empty base onState, so only show changes the numbers.
     */
    boolean hasTarget(int target) {
        return target == TARGET_PAGE_UP || target == TARGET_PAGE_TURN || target == TARGET_PAGE_DOWN;
    }

    /**
     * Overloads the base setCallback: it stores the page callback and shows the action, but leaves
     * the base IFActionCallback unset.
     */
    public IFPageAction setCallback(ActionCallback callback) {
        this.pageCallback = callback;
        setVisibility(VISIBLE);
        return this;
    }

    /**
     * Shows "current/total" and enables the previous/next parts that lead somewhere.
     */
    public IFPageAction show(int current, int total) {
        this.current = current;
        this.total = total;
        // For example, show(1, 3) gives "1/3", with page up dimmed to 0.4 and disabled and page
        // down active. show(3, 3) dims page down instead, and show(0, 0) dims both.
        pageText.setText(current + "/" + total);
        pageUp.setEnabled(current > 1);
        pageUp.setAlpha(current > 1 ? 1f : 0.4f);
        pageDown.setEnabled(current < total);
        pageDown.setAlpha(current < total ? 1f : 0.4f);
        return this;
    }

    public int getCurrent() {
        return current;
    }

    public TextView getPageUpView() {
        return pageUp;
    }

    public TextView getPageTextView() {
        return pageText;
    }

    public TextView getPageDownView() {
        return pageDown;
    }

    @Override
    public String getLabel() {
        return String.valueOf(pageText.getText());
    }
}
