/*
 * Builds and shows a list dialog of a widget's linkages and reports the chosen one's target back
 * to a listener. showRelateDialog keeps only linkages whose first cid matches the given dimension
 * and labels each with dimension names joined by "-". Each target is kept in a parallel item list,
 * so a click index resolves to its target.
 */
package com.fr.android.bi.utils.relate;

import android.content.Context;
import android.content.DialogInterface;

import com.fr.android.bi.R;
import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.model.dimension.IFBIDimensionModel;
import com.fr.android.bi.ui.IFBIListDialog;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单例，显示关联选择对话框
 */
public class IFBIRelateSelectorHelper {

    private IFBIRelateSelectorHelper() {
    }

    private static IFBIRelateSelectorHelper helper;

    /**
     * The shared instance. It holds no context: each showRelateDialog builds its dialog on the
     * context it is given, so no closed activity is kept.
     */
    public static IFBIRelateSelectorHelper getInstance(Context context) {
        if (helper == null) {
            helper = new IFBIRelateSelectorHelper();
        }
        return helper;
    }


    /**
     * Each label is built from the dimension models in widgetModel.getAllDimensionMap(): for cids
     * ["d1","d2"] named Region and City, and from "t" named Sales, the label is
     * "Region-City-Sales".
     */
    public void showRelateDialog(Context context,final IFBIBaseWidgetModel widgetModel, String dimensionName, final IFBIRelateListListener listener) {
        IFBIListDialog dialog = new IFBIListDialog(context);
        dialog.setTitle(IFResourceUtil.getStringById(R.string.fr_relate));

        // The display texts and their items are appended together in the same order, so list index
        // i and relateList index i describe the same linkage.
        final List<CharSequence> list = new ArrayList<CharSequence>();
        final List<RelateListItem> relateList = new ArrayList<RelateListItem>();
        Map<String, IFBIDimensionModel> dimensionMap = widgetModel.getAllDimensionMap();
        JSONArray linkages = widgetModel.getLinkages();
        for (int i = 0; i < linkages.length(); i++) {
            JSONObject linkageJO = linkages.optJSONObject(i);
            JSONArray cids = linkageJO.optJSONArray("cids");
            // Only linkages whose first cid equals dimensionName are offered; the rest of the cids
            // array only feeds the label text.
            if (cids != null && IFStringUtils.equals(dimensionName, cids.optString(0))) {
                String from = linkageJO.optString("from");
                String text = "";
                int length = cids.length();
                for (int j = 0; j < length; j++) {
                    text += getDimensionText(cids.optString(j), dimensionMap);
                    text += "-";
                }
                // The target dimension's name goes last, after the trailing "-" left by the loop.
                text += getDimensionText(from, dimensionMap);
                RelateListItem item = new RelateListItem(text, from);
                list.add(text);
                relateList.add(item);
            }
        }

        dialog.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog passes the clicked position, which indexes relateList directly; the
                // listener gets the linkage's "from" value, not the display text.
                listener.getTargetNameOfClickedItem(relateList.get(which).getOriginalTargetName());
            }
        });

        dialog.show();
    }

    /**
     * Resolves a cid to its dimension's display name through the widget's dimension map.
     */
    private static String getDimensionText(String cid, Map<String, IFBIDimensionModel> dimensionMap) {
        IFBIDimensionModel dimensionModel = dimensionMap.get(cid);
        return dimensionModel.getName();
    }

    /**
     * Pairs a dialog label with the "from" value it stands for, so the click handler can return
     * the raw target instead of the text.
     */
    private static class RelateListItem {
        private String text;
        private String originalTargetName;

        private RelateListItem(String text, String originalTargetName) {
            this.text = text;
            this.originalTargetName = originalTargetName;
        }

        private String getOriginalTargetName() {
            return originalTargetName;
        }
    }
}
