/*
 * The title bar of a BI widget, inflated with a link icon, a title, a table pager and a settings
 * button. setWidgetModel sets the title centring, the title text and the total-page display from
 * the model. The pager shows 0 of 0 until refreshPageNum is called, and its arrows call the
 * listeners given to setPageClickListener. The link icon shows only when the widget has linkage
 * and has not yet been visited. The settings button opens a report settings fragment that carries
 * the model as JSON.
 */
package com.fr.android.bi.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.bi.R;
import com.fr.android.bi.contents.IFReportSettingFragment;
import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.widget.table.view.IFBITablePagerView;
import com.fr.android.core.base.BaseActivity;

public class IFBIFormTitleBar extends LinearLayout {

    private ImageView linkIcon;
    private TextView titleView;
    private IFBITablePagerView pagerView;
    private ImageView dimensionSettingButton;

    private String titleText;
    /**
     * The bar starts as visited, so the link icon stays hidden until setVisited(false) is called.
     */
    private boolean visited = true;
    private boolean hasLinkage = false;

    private IFBIBaseWidgetModel dataModel;

    public IFBIFormTitleBar(Context context) {
        this(context, null);
    }

    public IFBIFormTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IFBIFormTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.fr_bi_form_title_bar_layout, this);
        linkIcon = (ImageView) view.findViewById(R.id.fr_bi_form_title_bar_link_icon);
        titleView = (TextView) view.findViewById(R.id.fr_bi_form_title_bar_title);
        pagerView = (IFBITablePagerView) view.findViewById(R.id.fr_bi_form_title_bar_pager_view);
        dimensionSettingButton = (ImageView) view.findViewById(R.id.fr_bi_form_title_bar_setting_btn);
        pagerView.refreshStatues(0, 0);
        initListener();
    }

    public void setWidgetModel(@NonNull IFBIBaseWidgetModel model) {
        this.dataModel = model;
        // Gravity is set only when centring is on. A later model without centring does not undo
        // it.
        boolean isTitleCenter = dataModel.getSettings().isTitleCenter();
        if (isTitleCenter) {
            titleView.setGravity(Gravity.CENTER);
        }
        setTitle(model.getWidgetTitle());
        pagerView.setShowTotal(model.showTotalPage());
    }

    public void showTitle(boolean isShowTitle) {
        titleView.setVisibility(isShowTitle ? VISIBLE : GONE);
    }

    public void setHasPageView(boolean hasPageView) {
        pagerView.setVisibility(hasPageView ? VISIBLE : GONE);
    }

    public void setPageClickListener(View.OnClickListener left, View.OnClickListener right) {
        if (pagerView != null) {
            pagerView.setOnLeftClickListener(left);
            pagerView.setOnRightClickListener(right);
        }
    }

    private void initListener() {
        // Clicks do nothing until setWidgetModel has been called. The context must be a
        // BaseActivity, or the cast fails.
        dimensionSettingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataModel != null) {
                    FragmentManager fragmentManager = ((BaseActivity) getContext()).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    IFReportSettingFragment contents = new IFReportSettingFragment();
                    if (dataModel != null) {
                        // A new fragment normally has no arguments, so a bundle is created and
                        // attached before the model JSON is added.
                        Bundle bundle = contents.getArguments();
                        if (bundle == null) {
                            bundle = new Bundle();
                            contents.setArguments(bundle);
                        }
                        bundle.putString("JSONStr", dataModel.toJSON().toString());
                    }
                    // The current titleText is both the fragment tag and the back-stack name.
                    // commitAllowingStateLoss lets the commit go ahead even after the activity
                    // state has been saved.
                    fragmentTransaction.replace(R.id.fr_content_ui, contents, titleText);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.addToBackStack(titleText);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });

    }

    public boolean isVisited() {
        return visited;
    }

    /**
     * The link icon is refreshed only here. setHasLinkage alone leaves the icon as it is until the
     * next setVisited call.
     */
    public void setVisited(boolean visited) {
        this.visited = visited;
        setLinkIconVisible(hasLinkage && !visited);
    }

    /**
     * Takes effect on the icon only at the next setVisited call.
     */
    public void setHasLinkage(boolean hasLinkage) {
        this.hasLinkage = hasLinkage;
    }

    private void setLinkIconVisible(boolean visible) {
        if (visible) {
            linkIcon.setVisibility(View.VISIBLE);
        } else {
            linkIcon.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        this.titleText = title;
        titleView.setText(title);
    }

    public void refreshPageNum(int currentPage, int totalPage) {
        if (pagerView != null) {
            pagerView.refreshStatues(currentPage, totalPage);
        }
    }
}
