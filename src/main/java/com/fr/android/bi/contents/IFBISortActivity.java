/*
 * Shows a bottom-anchored sort panel for one row over a transparent backdrop, where the user picks
 * a direction and the target to sort by. onCreate must run initData before initUI, because the UI
 * reads key, sort and targets. They arrive as the Intent extras "key", "sort" (a JSON object) and
 * "targets" (a JSON array). Saving sends the picker result back as a "biDimensionConfig" broadcast
 * carrying "result" and "key"; cancelling, tapping the backdrop or pressing Back closes without
 * sending anything.
 */
package com.fr.android.bi.contents;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fr.android.bi.R;
import com.fr.android.bi.parameter.ui.IFParaTitle;
import com.fr.android.core.base.BaseActivity;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFBroadCastManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class IFBISortActivity extends BaseActivity{
    private String key;
    private JSONObject sort;
    private JSONArray targets;
    private LinearLayout root;
    private IFParaTitle title;
    private IFBISortArea sortArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initUI();
    }

    /**
     * Both strings are parsed in one try, so a sort string that fails to parse also leaves targets
     * unset. Errors are only logged.
     */
    private void initData() {
        Intent intent = getIntent();
        key = intent.getStringExtra("key");
        String sortStr = intent.getStringExtra("sort");
        String targetStr = intent.getStringExtra("targets");
        try {
            sort = new JSONObject(sortStr);
            targets = new JSONArray(targetStr);
        } catch (Exception e) {
            IFLogger.error(e.getLocalizedMessage());
        }
    }

    private void initUI() {
        root = new LinearLayout(this);
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.TRANSPARENT);
        // The root fills the screen, so END|BOTTOM gravity pins the panel to the bottom-right
        // corner. On phones the panel is full width, so only the bottom edge matters there.
        root.setGravity(Gravity.END | Gravity.BOTTOM);
        root.setOrientation(LinearLayout.VERTICAL);
        // A tap that reaches the backdrop closes the activity without saving.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageView line = new ImageView(this);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(this, 1)));
        line.setBackgroundColor(IFUIConstants.DIVIDING_LINE_GREY);
        root.addView(line);
        LinearLayout layout = new LinearLayout(this);
        if (IFDeviceUtils.isPad()) {
            // The panel height is 38% of the screen height; on a 2000 px tall screen that is 760
            // px. On pads the width is also fixed at 360 dp.
            layout.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(this, 360), (int)(IFDeviceUtils.getScreenHeight(this) * 0.38)));
        } else {
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(IFDeviceUtils.getScreenHeight(this) * 0.38)));
        }
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        title = new IFParaTitle(this);
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setLeftButtonText(IFResourceUtil.getStringById(R.string.fr_cancel));
        title.setRightButtonText(IFResourceUtil.getStringById(R.string.fr_save));
        // The title is the quoted name of the target whose "key" equals this row's key, followed
        // by the sort label. For example, a target named Sales gives "\"Sales\"" plus the label.
        // If nothing matches or the data failed to parse, only the label is shown.
        String titleText = "";
        if (sort != null && targets != null) {
            for (int i = 0; i < targets.length(); i++) {
                JSONObject object = targets.optJSONObject(i);
                if (object != null && IFComparatorUtils.equals(object.optString("key"), key)) {
                    titleText += ("\"" + object.optString("name") + "\"");
                    break;
                }
            }
        }
        titleText += IFResourceUtil.getStringById(R.string.fr_bi_sort);
        title.setTitle(titleText);
        // The back listener saves through doWhenBack, while the clean listener only closes.
        title.addOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doWhenBack();
            }
        });
        title.addOnCleanListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layout.addView(title);

        sortArea = new IFBISortArea(this, key, sort, targets);
        sortArea.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(sortArea);
        root.addView(layout);

        setContentView(root);
    }

    /**
     * The activity is closed first and the broadcast sent after. onBackPressed only requests
     * finishing, so sortArea is still usable here. The result is the sort object updated by the
     * pickers and serialized to a string.
     */
    private void doWhenBack() {
        onBackPressed();
        if (sortArea != null) {
            Intent intent = new Intent();
            intent.putExtra("result", sortArea.getSortResult().toString());
            intent.putExtra("key", key);
            IFBroadCastManager.sendBroadCast(this, intent, "biDimensionConfig");
        }
    }
}
