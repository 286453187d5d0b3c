package com.fr.android.parameter.ui.action;

import android.content.Context;

import com.fr.android.report.R;
import com.fr.android.stable.IFResourceUtil;

/**
 * The collect (favourite) button (bus target 8). Its label tells whether the report is a
 * favourite; a state event (8, 6, Boolean) updates it after the server answered.
 */
public class IFCollectAction extends IFAction {

    public static final int TARGET = 8;

    private boolean collected;

    public IFCollectAction(Context context) {
        super(context);
    }

    @Override
    protected int getLabelId() {
        return R.string.fr_action_collect;
    }

    @Override
    public int getTarget() {
        return TARGET;
    }

    public IFCollectAction show(boolean collected) {
        this.collected = collected;
        label.setText(IFResourceUtil.getStringById(collected ? R.string.fr_action_collected : R.string.fr_action_collect));
        return this;
    }

    public boolean isCollected() {
        return collected;
    }

    @Override
    protected void onState(Object value) {
        show(value instanceof Boolean && (Boolean) value);
    }
}
