package com.fr.android.parameter.ui.action;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

/**
 * A button of a report/form bar. It is known on the action bus by its target number; pressing it
 * calls its callback. Subclasses give the label and may show a state.
 */
public abstract class IFAction extends LinearLayout {

    protected TextView label;
    @SuppressWarnings("rawtypes")
    private IFActionCallback callback;

    public IFAction(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = IFHelper.dip2px(context, 6);
        setPadding(padding, 0, padding, 0);
        setVisibility(GONE);
        initView(context);
    }

    protected void initView(Context context) {
        label = new TextView(context);
        label.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        label.setTextSize(15);
        label.setGravity(Gravity.CENTER);
        label.setText(IFResourceUtil.getStringById(getLabelId()));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                perform();
            }
        });
    }

    /**
     * The string resource of the button's label.
     */
    protected abstract int getLabelId();

    /**
     * The number this action has on the action bus.
     */
    public abstract int getTarget();

    public String getLabel() {
        return label == null ? "" : String.valueOf(label.getText());
    }

    @SuppressWarnings("rawtypes")
    public IFAction setCallback(IFActionCallback callback) {
        this.callback = callback;
        setVisibility(VISIBLE);
        return this;
    }

    @SuppressWarnings("unchecked")
    public void perform() {
        if (isEnabled() && callback != null) {
            callback.performAction(this);
        }
    }

    public IFAction setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * A state event (type 6) of this action's target; the value depends on the action.
     */
    protected void onState(Object value) {
    }
}
