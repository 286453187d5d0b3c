/*
 * Loads a tree of values from the server and shows one check box per node, indented by depth. It
 * ticks the nodes the stored selection names and returns the ticked branches as nested objects.
 * The constructor parses the current selection, and setNetworkPara fetches the tree, which
 * showTree and addNodes turn into Node objects and boxes. onTick keeps a branch consistent when a
 * box is clicked, and getValue collects the branches through collect. Before the tree loads, or
 * when it is empty, the stored selection is returned as it was read.
 */
package com.fr.android.bi.parameter.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fr.android.bi.api.BIBaseWidgetApi;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFUIConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The editor of a tree filter (e.g. province / city): the tree of values, loaded from the server
 * (op=fr_bi&cmd=tree_values with the widget's options, answer {"tree": {"江苏": {"南京": {}}}}),
 * one check box per node, indented by level. Ticking a node ticks its whole branch; the value is
 * the selection as nested objects, a ticked node ending its branch: {"江苏": {"南京": {}}}.
 */
public class IFParaTreeComboBox4BIEditor extends IFParaBaseEditor {

    /**
     * The command name sent with BIBaseWidgetApi.OP to fetch the tree.
     */
    public static final String CMD_TREE = "tree_values";

    private final JSONObject options;
    private final String webParameter;
    private final boolean singleSelect;
    private final LinearLayout rows;
    private final List<Node> roots = new ArrayList<Node>();
    /**
     * The selection as read from the options; it ticks the boxes while the tree is built and is
     * returned as is while no nodes exist.
     */
    private JSONObject selection;

    /**
     * options: the widget's options ("value" the current selection, "filter" the other filters);
     * filter, when given, replaces the options' filter; singleSelect keeps at most one node ticked.
     */
    public IFParaTreeComboBox4BIEditor(Context context, JSONObject options, String webParameter, JSONObject filter, boolean singleSelect) {
        super(context);
        // A null options object becomes an empty one, so the put, opt and toString calls below
        // need no null checks.
        this.options = options == null ? new JSONObject() : options;
        this.webParameter = webParameter;
        this.singleSelect = singleSelect;
        // The filter is written into the options object itself, so the "widget" text sent in
        // setNetworkPara carries it.
        if (filter != null) {
            try {
                this.options.put("filter", filter);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }
        // The value may come as an object or as JSON text; blank or unparseable text gives an
        // empty selection.
        selection = readSelection(this.options.opt("value"));
        ScrollView scroll = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        scroll.addView(rows);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns the same object when given one, so this editor then shares that object with the
     * options.
     */
    private static JSONObject readSelection(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        try {
            return value == null || IFStringUtils.isBlank(value.toString()) ? new JSONObject() : new JSONObject(value.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public void setNetworkPara(String serverUrl, String sessionID) {
        // The request sends the session, the whole options object as "widget" and, only when
        // present, the web parameters.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionID", sessionID);
        params.put("widget", options.toString());
        if (IFStringUtils.isNotEmpty(webParameter)) {
            params.put("parameters", webParameter);
        }
        // The answer arrives through the callback, and only then are the boxes built.
        IFNetworkHelper.loadJSONDataAsync(serverUrl, BIBaseWidgetApi.OP, CMD_TREE, params, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                showTree(data == null ? null : data.optJSONObject("tree"));
            }

            @Override
            public void loadFail() {
                // A failed request clears the tree, which leaves getValue returning the stored
                // selection.
                showTree(null);
            }
        });
    }

    /**
     * Roots and rows are cleared first so that a second answer replaces the tree instead of adding
     * to it.
     */
    private void showTree(JSONObject tree) {
        roots.clear();
        rows.removeAllViews();
        addNodes(tree, null, selection, roots);
    }

    /**
     * Walks the tree depth-first, adding each node's box before its children's, so rows read
     * top-down in tree order with keys in the order the JSON object yields them.
     */
    private void addNodes(JSONObject level, Node parent, JSONObject selected, List<Node> into) {
        if (level == null) {
            return;
        }
        Iterator<String> keys = level.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            final Node node = new Node(name, parent);
            into.add(node);
            // A ticked parent ticks all its children; this works because the parent's box is
            // checked before its children are built.
            boolean ticked = parent != null && parent.box.isChecked();
            JSONObject below = selected == null ? null : selected.optJSONObject(name);
            // A name mapped to an empty object in the selection marks a whole ticked branch. With
            // selection {"A": {"B": {}}} and tree {"A": {"B": {}, "C": {}}}, A stays unticked, B
            // is ticked and C is not.
            if (below != null && below.length() == 0) {
                ticked = true;
            }
            // Sets the tick before the click listener exists, so building the tree does not run
            // onTick.
            node.box.setChecked(ticked);
            node.box.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTick(node);
                }
            });
            LayoutParams indent = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The indent grows by 20 dp per level, e.g. a node on level 2 sits 40 dp from the
            // left.
            indent.leftMargin = IFHelper.dip2px(getContext(), 20 * node.level);
            rows.addView(node.box, indent);
            // The matching sub-selection goes down with the children, so only names under the same
            // path can tick them.
            addNodes(level.optJSONObject(name), node, below, node.children);
        }
    }

    private void onTick(Node node) {
        // A check box toggles itself before its click listener runs, so this is already the new
        // state.
        boolean checked = node.box.isChecked();
        // In single-select mode a new tick first clears every branch, then re-ticks the clicked
        // node so that the tickBranch call below keeps it ticked.
        if (singleSelect && checked) {
            for (Node root : roots) {
                tickBranch(root, false);
            }
            node.box.setChecked(true);
        }
        // Ticking or unticking a node applies to its whole branch.
        tickBranch(node, checked);
        // Unticking a node also unticks every ancestor, since a ticked ancestor would stand for
        // its whole branch. Ticking does not tick ancestors, even when all their children are
        // ticked.
        for (Node up = node.parent; !checked && up != null; up = up.parent) {
            up.box.setChecked(false);
        }
    }

    /**
     * Recurses through every descendant, so the work grows with the size of the branch.
     */
    private static void tickBranch(Node node, boolean checked) {
        node.box.setChecked(checked);
        for (Node child : node.children) {
            tickBranch(child, checked);
        }
    }

    /**
     * The ticked branches as nested objects; "{}" when nothing is ticked.
     */
    @Override
    public String getValue() {
        // No nodes means the tree has not loaded or came back empty; the stored selection is kept
        // as it was read.
        if (roots.isEmpty()) {
            return selection.toString();
        }
        return collect(roots).toString();
    }

    /**
     * Builds the nested value from the top down, dropping unticked nodes that have nothing ticked
     * below them.
     */
    private static JSONObject collect(List<Node> nodes) {
        JSONObject result = new JSONObject();
        for (Node node : nodes) {
            try {
                // A ticked node ends its branch with an empty object and its children are not
                // listed. Ticking A with children B and C gives {"A": {}}.
                if (node.box.isChecked()) {
                    result.put(node.name, new JSONObject());
                } else {
                    // An unticked node appears only with the ticked parts beneath it, e.g. {"A":
                    // {"B": {}}} when only B is ticked.
                    JSONObject below = collect(node.children);
                    if (below.length() > 0) {
                        result.put(node.name, below);
                    }
                }
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }
        return result;
    }

    /**
     * A tree node together with its check box; the links to parent and children let onTick walk
     * the tree both up and down.
     */
    private class Node {
        final String name;
        final Node parent;
        final List<Node> children = new ArrayList<Node>();
        final CheckBox box;
        final int level;

        Node(String name, Node parent) {
            this.name = name;
            this.parent = parent;
            // Roots are on level 0 and each child is one level below its parent, which sets the
            // indent.
            level = parent == null ? 0 : parent.level + 1;
            box = new CheckBox(getContext());
            box.setText(name);
            box.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        }
    }
}
