/*
 * Shows the target-and-dimension settings panel for one BI widget, built from a JSON string passed
 * in the arguments under "JSONStr". onCreate parses it into an IFBIBaseWidgetModel. onCreateView
 * builds a dimmed full-screen container holding a title bar and either the horizontal or the
 * standard settings body, both given that model, and then wires the title bar. Completing
 * broadcasts the model as a string on an action tied to the host activity. Both completing and
 * cancelling pop this fragment off the back stack.
 */
package com.fr.android.bi.contents;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.bi.R;
import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.parameter.ui.IFParaTitle;
import com.fr.android.core.base.BaseFragment;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFBroadCastManager;

import org.json.JSONException;
import org.json.JSONObject;

public class IFReportSettingFragment extends BaseFragment {
    protected View rootContainer;
    private IFReportSettingUI body;
    private IFParaTitle titleBar;
    private IFBIBaseWidgetModel mWidgetModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set. An empty or unparsable string leaves mWidgetModel null; the body
        // receives null as is, and the completion broadcast is skipped.
        Bundle bundle = getArguments();
        final String jsonStr = bundle.getString("JSONStr", "");
        if(!IFStringUtils.isEmpty(jsonStr)) {
            try {
                JSONObject options = new JSONObject(jsonStr);
                mWidgetModel = new IFBIBaseWidgetModel(options);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootContainer = createRootContainer();
        initListener();
        return rootContainer;
    }

    private View createRootContainer() {
        Context context = getActivity();
        // Returning true claims every touch, so touches on the dimmed area never reach views
        // behind the fragment. Children still receive them through super.
        LinearLayout container = new LinearLayout(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                super.dispatchTouchEvent(ev);
                return true;
            }
        };
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(IFUIConstants.MAIN_PAGE_SHADOW);
        LinearLayout settingPane = new LinearLayout(context);
        settingPane.setOrientation(LinearLayout.VERTICAL);
        settingPane.setBackgroundColor(Color.TRANSPARENT);
        if (IFDeviceUtils.isPad()) {
            // On pads the pane is 360 dp wide and pinned to the right over the dimmed background;
            // on phones it fills the screen.
            container.setGravity(Gravity.RIGHT);
            settingPane.setLayoutParams(new ViewGroup.LayoutParams(IFHelper.dip2px(getActivity(), 360), ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            settingPane.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        View titleBarContainer = createTitleBar(context);
        settingPane.addView(titleBarContainer);

        // Phones in landscape get the horizontal body. Pads always use the standard body, whatever
        // the orientation.
        if (!IFDeviceUtils.isPad() && IFDeviceUtils.isLandScape(getActivity())) {
            body = new IFReportSettingUIHorizontal(context, mWidgetModel);
        } else {
            body = new IFReportSettingUI(context, mWidgetModel);
        }
        body.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settingPane.addView(body);
        container.addView(settingPane);
        return container;
    }

    private View createTitleBar(Context context) {
        titleBar = new IFParaTitle(context);
        if (IFDeviceUtils.isPad()) {
            titleBar.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(getActivity(), 360), ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            titleBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        titleBar.setLeftButtonText(IFResourceUtil.getStringById(R.string.fr_cancel));
        titleBar.setTitle(IFResourceUtil.getStringById(R.string.fr_bi_target_and_dimension_setting));
        titleBar.setRightButtonText(IFResourceUtil.getStringById(R.string.fr_completed));
        return titleBar;
    }

    /**
     * This must run after createRootContainer, which is where titleBar is created.
     */
    private void initListener() {
        titleBar.addOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWidgetModel != null) {
                    Intent intent = new Intent();
                    intent.putExtra("widget",mWidgetModel.toString());
                    // The action name ends with the activity's toString, so only a receiver
                    // registered with that same string gets it. The model is serialized when the
                    // button is tapped, so its state at that moment is what gets sent.
                    IFBroadCastManager.sendBroadCast(getActivity(),intent,"bi_dimension_setting"+getActivity().toString());
                }
                backToContentUI();
            }
        });
        titleBar.addOnCleanListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToContentUI();
            }
        });
    }

    private void backToContentUI() {
        // Pops synchronously, so the fragment is already removed when this returns.
        this.getFragmentManager().popBackStackImmediate();
    }
}
