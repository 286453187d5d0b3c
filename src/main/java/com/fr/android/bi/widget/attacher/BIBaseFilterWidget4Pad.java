package com.fr.android.bi.widget.attacher;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.bi.parameter.convert.IFParameter4BIBase;
import com.fr.android.bi.parameter.widgetattach.IFAbsFormParaWidgetAttacher;
import com.fr.android.bi.utils.IFBIParameterHelper;
import com.fr.android.bi.widget.BIBaseWidget;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.layout.core.IFRelativeLayout4Pad;
import com.fr.android.utils.IFLinkManager;

import org.json.JSONObject;

import java.util.List;

/**
 * A filter widget shown on a pad dashboard itself (rather than in the parameter panel): its name
 * and the label of its current value. It stands for the session's filter parameter of the same
 * widget id (built by the parameter panel); a tap opens that parameter's editor, whose answer
 * reaches the parameter panel, which filters the dashboard and asks this widget to show its value
 * again (refreshValue).
 */
public abstract class BIBaseFilterWidget4Pad extends BIBaseWidget {

    protected IFRelativeLayout4Pad fitLayout;
    // assigned in createRenderer, which the super constructor calls: no initialiser here
    private IFAbsFormParaWidgetAttacher attacher;

    public BIBaseFilterWidget4Pad(Context context, JSONObject widgetOptions, String sessionID, int entryInfoID,
                                  int showWidth, int showHeight, boolean isAppRelayout) {
        super(context, widgetOptions, sessionID, entryInfoID, showWidth, showHeight, isAppRelayout);
    }

    /**
     * The pad widget of a filter type: ranges (33 numbers, 36 slider) show their range as text,
     * the others (32 text, 34 tree, dates) a box with a drop-down button; null for other types.
     */
    public static Class<? extends BIBaseFilterWidget4Pad> classOf(String type) {
        if ("33".equals(type) || "36".equals(type)) {
            return BIRangeFilterWidget4Pad.class;
        }
        if ("32".equals(type) || "34".equals(type) || "48".equals(type) || "49".equals(type) || "50".equals(type)
                || "51".equals(type) || "52".equals(type) || "61".equals(type)) {
            return BIComboFilterWidget4Pad.class;
        }
        return null;
    }

    protected abstract IFAbsFormParaWidgetAttacher createAttacher(Context context);

    public void setFitLayout(IFRelativeLayout4Pad fitLayout) {
        this.fitLayout = fitLayout;
    }

    @Override
    protected void initData() {
    }

    @NonNull
    @Override
    protected View createRenderer() {
        Context context = getContext();
        int padding = IFHelper.dip2px(context, PADDING);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(padding, padding, padding, padding);
        TextView name = new TextView(context);
        name.setText(getWidgetOptions().optString("name"));
        name.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        box.addView(name);
        attacher = createAttacher(context);
        attacher.setLayoutParams(new LinearLayout.LayoutParams(Math.max(1, showWidth - 2 * padding), ViewGroup.LayoutParams.WRAP_CONTENT));
        attacher.setClicklistener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor();
            }
        });
        box.addView(attacher);
        return box;
    }

    private void openEditor() {
        List<IFParameter4BIBase> parameters = IFBIParameterHelper.getParameterList(getSessionID());
        for (int i = 0; i < parameters.size(); i++) {
            if (IFStringUtils.equals(parameters.get(i).getParameterId(), getBIWidgetId())) {
                parameters.get(i).didClickItem(getContext(), i, IFLinkManager.getParameterResult(getSessionID()));
                return;
            }
        }
    }

    /**
     * Shows the label of the parameter's current value.
     */
    public void refreshValue() {
        for (IFParameter4BIBase parameter : IFBIParameterHelper.getParameterList(getSessionID())) {
            if (IFStringUtils.equals(parameter.getParameterId(), getBIWidgetId())) {
                attacher.setText(parameter.getValue4Label());
                return;
            }
        }
    }

    /**
     * A filter holds no data of its own: refreshing shows its value again.
     */
    @Override
    public void refreshData() {
        refreshValue();
    }
}
