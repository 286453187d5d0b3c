/*
 * Tree filter widget that turns its value JSON into a list of selected leaf nodes. That list is
 * reparsed only when the value string changes, and both the label and the server JSON read it.
 * initValue must run before the server methods, because it sets the key names and the
 * level-to-dimension array. For the server, one type 81 entry is added under the combined type 80
 * filter. It holds, for each leaf, a type 80 group of type 32 conditions running from the leaf up
 * toward the root.
 */
package com.fr.android.bi.parameter.convert;

import android.content.Context;

import com.fr.android.bi.R;
import com.fr.android.bi.model.KeyCompat;
import com.fr.android.bi.parameter.data.IFParaTreeNode;
import com.fr.android.bi.parameter.utils.IFParaTreeNodeHelper;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFParameterTreeComboBox4BI extends IFParameter4BIBase {

    /**
     * Set only in initValue, so it stays null until that has run.
     */
    private KeyCompat keyCompat;
    /**
     * Dimension ids ordered by tree level, read from the "10000" entry of the "view" object. It
     * stays null when there are no dimensions.
     */
    private JSONArray levelArray;
    private List<IFParaTreeNode> mSelectedTreeNodeLeaves;

    public IFParameterTreeComboBox4BI(Context context, String widgetID, JSONObject initOptions, String sessionID) {
        super(context, widgetID, initOptions, sessionID);
    }

    @Override
    protected void initValue() {
        super.initValue();
        keyCompat = KeyCompat.get();
        initSelectedTreeNode();
        if (dimensions == null || dimensions.length() == 0) {
            return;
        }
        levelArray = initOptions.optJSONObject("view").optJSONArray("10000");
    }

    private void initSelectedTreeNode() {
        try {
            if (!IFStringUtils.isEmpty(value)) {
                mSelectedTreeNodeLeaves = IFParaTreeNodeHelper.parseSelectedTreeNodes(new JSONObject(value));
            } else {
                mSelectedTreeNodeLeaves = new ArrayList<>();
            }
        } catch (JSONException e) {
            // On a parse failure the list keeps its previous contents, or stays null if it was
            // never set.
            IFLogger.error("树控件初始化选中列表异常", e);
        }
    }

    @Override
    public int getImageID(Context context) {
        return R.drawable.fr_bi_tree_widget;
    }

    @Override
    public void setValue(String value) {
        // An unchanged string skips reparsing the selected nodes.
        if (!IFStringUtils.equals(this.value, value)) {
            this.value = value;
            initSelectedTreeNode();
        }
    }

    @Override
    public String getValue4Label() {
        if (mSelectedTreeNodeLeaves.isEmpty()) {
            return defaultEmptyValue;
        }

        StringBuilder result = new StringBuilder();
        for (IFParaTreeNode node : mSelectedTreeNodeLeaves) {
            result.append(node.getValue());
            result.append(",");
        }
        // Drops the trailing comma, so leaves "A" and "B" give "A,B".
        result.deleteCharAt(result.length() - 1);

        return result.toString();
    }

    @Override
    public void addServerResultToJSON(JSONObject resultJSON) {
        if (dimensions == null || dimensions.length() == 0) {
            return;
        }
        try {
            resultJSON.put(keyCompat.filterType, 80);
            JSONArray filterValueArray = resultJSON.optJSONArray(keyCompat.filterValue);
            if (filterValueArray == null) {
                filterValueArray = new JSONArray();
            }
            // An empty value returns after the outer type 80 is set but before any array is
            // written back.
            if (!IFStringUtils.isNotEmpty(value)) {
                return;
            }
            try {
                JSONObject outObject = new JSONObject();
                outObject.put(keyCompat.filterType, 81);
                JSONArray outArray = new JSONArray();
                for (IFParaTreeNode node : mSelectedTreeNodeLeaves) {
                    outArray.put(getTreeValue4BIServer(node));
                }
                outObject.put(keyCompat.filterValue, outArray);
                filterValueArray.put(outObject);
            } catch (JSONException e) {
                IFLogger.error(e.getLocalizedMessage());
            }
            resultJSON.put(keyCompat.filterValue, filterValueArray);
        } catch (JSONException e) {
            IFLogger.error(e.getLocalizedMessage());
        }
    }

    private JSONObject getTreeValue4BIServer(IFParaTreeNode node) {
        JSONObject object = new JSONObject();
        if (node != null) {
            try {
                object.put(keyCompat.filterType, 80);
                JSONArray filterValue = new JSONArray();
                // Walks from the leaf up to, but excluding, the root. A level-2 leaf under a
                // level-1 node yields two conditions, leaf first, whose "_src" comes from
                // levelArray indexes 1 and 0.
                while (node != null && !node.isRootNode()) {
                    JSONObject innerObject = new JSONObject();
                    innerObject.put(keyCompat.filterType, 32);
                    innerObject.put(keyCompat.filterValue, createItemObject(node.getValue()));
                    // Subtracting 1 maps a node level to a levelArray index, so level-1 nodes use
                    // index 0.
                    innerObject.put("_src", getDimensionField(node.getLevel() - 1));
                    filterValue.put(innerObject);
                    node = node.getParent();
                }
                object.put(keyCompat.filterValue, filterValue);
            } catch (JSONException e) {
                IFLogger.error(e.getLocalizedMessage());
            }
        }
        return object;
    }

    private JSONObject createItemObject(String item) {
        JSONObject object = new JSONObject();
        try {
            // Each condition matches exactly one node value, wrapped as a type 1 single-element
            // array.
            object.put("type", 1);
            JSONArray value = new JSONArray();
            value.put(item);
            object.put("value", value);
        } catch (JSONException e) {
            IFLogger.error(e.getLocalizedMessage());
        }
        return object;
    }

    private JSONObject getDimensionField(int level) {
        if (levelArray != null && levelArray.length() > level) {
            String id = levelArray.optString(level);
            JSONObject field = dimensions.optJSONObject(id);
            if (field != null && field.length() > 0) {
                // _src 控件字段来源
                return field.optJSONObject("_src");
            }
        }
        // An out-of-range level or a missing or empty dimension yields an empty "_src" object.
        return new JSONObject();
    }
}
