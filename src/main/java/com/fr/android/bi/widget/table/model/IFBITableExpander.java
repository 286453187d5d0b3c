package com.fr.android.bi.widget.table.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The nodes of a row (or column) header tree the user has toggled, sent as the "expander" of a
 * table request: [{"name": value, "children": [..]}, ..]. With "open all nodes" on, the listed
 * nodes are the collapsed ones; otherwise they are the expanded ones.
 */
public class IFBITableExpander {

    private final boolean openAll;
    private final Node root = new Node();

    public IFBITableExpander(boolean openAll) {
        this.openAll = openAll;
    }

    /**
     * Toggles the node of the cell (the path of values from its top-level ancestor down to it).
     * Untoggling a node forgets the nodes under it as well.
     */
    public void adjust(IFBITableCell cell) {
        List<String> path = new ArrayList<String>();
        for (IFBITableCell c = cell; c != null; c = c.getParent()) {
            path.add(0, c.getValue());
        }
        Node node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            Node child = node.children.get(path.get(i));
            if (child == null) {
                child = new Node();
                node.children.put(path.get(i), child);
            }
            node = child;
        }
        String last = path.get(path.size() - 1);
        if (node.children.containsKey(last)) {
            node.children.remove(last);
        } else {
            node.children.put(last, new Node());
        }
    }

    public void clear() {
        root.children.clear();
    }

    public JSONArray toJSONArray() {
        return root.toJSONArray();
    }

    private static class Node {
        final Map<String, Node> children = new LinkedHashMap<String, Node>();

        JSONArray toJSONArray() {
            JSONArray array = new JSONArray();
            Iterator<Map.Entry<String, Node>> it = children.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Node> entry = it.next();
                JSONObject item = new JSONObject();
                try {
                    item.put("name", entry.getKey());
                    item.put("children", entry.getValue().toJSONArray());
                } catch (JSONException e) {
                    continue;
                }
                array.put(item);
            }
            return array;
        }
    }
}
