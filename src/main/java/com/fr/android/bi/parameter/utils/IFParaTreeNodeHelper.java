package com.fr.android.bi.parameter.utils;

import com.fr.android.bi.parameter.data.IFParaTreeNode;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The selection of a tree filter, kept as nested objects: {"江苏": {"南京": {}, "苏州": {}}}
 * selects the cities 南京 and 苏州 under 江苏; an empty object ends a branch.
 */
public class IFParaTreeNodeHelper {

    private IFParaTreeNodeHelper() {
    }

    /**
     * The selected leaves, each linked up to the root, in the order of the JSON.
     */
    public static List<IFParaTreeNode> parseSelectedTreeNodes(JSONObject selection) {
        List<IFParaTreeNode> leaves = new ArrayList<IFParaTreeNode>();
        collect(selection, new IFParaTreeNode(null, null), leaves);
        return leaves;
    }

    private static void collect(JSONObject level, IFParaTreeNode parent, List<IFParaTreeNode> leaves) {
        if (level == null) {
            return;
        }
        Iterator<String> keys = level.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            IFParaTreeNode node = new IFParaTreeNode(key, parent);
            JSONObject children = level.optJSONObject(key);
            if (children == null || children.length() == 0) {
                leaves.add(node);
            } else {
                collect(children, node, leaves);
            }
        }
    }
}
