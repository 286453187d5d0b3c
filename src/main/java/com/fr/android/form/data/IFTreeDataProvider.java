package com.fr.android.form.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of a tree widget: nodes {text, value, children[...]} from the widget's controlAttr.data,
 * with the value path of each leaf ("a,b,c" with the widget's delimiter) for full-path values.
 */
public class IFTreeDataProvider extends IFDataProvider {

    // no initializer: initParas fills it from the superclass constructor
    private JSONArray nodes;

    public IFTreeDataProvider(JSONObject widgetOption, IFDataHolder holder) {
        super(widgetOption, holder);
    }

    @Override
    public void initParas() {
        if (widgetOption != null) {
            JSONObject control = widgetOption.optJSONObject("controlAttr");
            JSONArray data = control == null ? null : control.optJSONArray("data");
            nodes = data == null ? new JSONArray() : data;
        }
    }

    @Override
    public void setData(JSONArray array) {
        nodes = array == null ? new JSONArray() : array;
    }

    public JSONArray getNodes() {
        return nodes == null ? new JSONArray() : nodes;
    }

    /**
     * The value paths of all leaves, depth first.
     */
    public List<String> getLeafPaths() {
        List<String> paths = new ArrayList<String>();
        collect(getNodes(), "", paths);
        return paths;
    }

    private void collect(JSONArray level, String prefix, List<String> paths) {
        for (int i = 0; i < level.length(); i++) {
            JSONObject node = level.optJSONObject(i);
            if (node == null) {
                continue;
            }
            String path = prefix.length() == 0 ? node.optString("value") : prefix + getDelimiter() + node.optString("value");
            JSONArray children = node.optJSONArray("children");
            if (children == null || children.length() == 0) {
                paths.add(path);
            } else {
                collect(children, path, paths);
            }
        }
    }
}
