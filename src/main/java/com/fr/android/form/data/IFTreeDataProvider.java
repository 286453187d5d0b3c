package com.fr.android.form.data;

import com.fr.android.parameter.data.IFParaDataUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data of a tree widget: its choices are the leaves of the nodes {text, value, children[...]}
 * (controlAttr.data), valued by their value path ("a,b,c" with the widget's delimiter) when the
 * widget returns full paths.
 */
public class IFTreeDataProvider extends IFMapDataProvider {

    public IFTreeDataProvider(JSONObject widgetOption, IFDataHolder holder) {
        super(widgetOption, holder);
    }

    /**
     * The provider of a choice widget: a tree's, or the map of a combo, radiogroup or checkboxgroup.
     */
    public static IFMapDataProvider create(JSONObject widgetOption, IFDataHolder holder) {
        return "tree".equals(widgetOption.optString("type")) ? new IFTreeDataProvider(widgetOption, holder)
                : new IFMapDataProvider(widgetOption, holder);
    }

    /**
     * A provider's value or text for submit as plain text: ["a","b"], or "[a,b]" between the start
     * and end symbols, give "a,b".
     */
    public static String plain(IFDataProvider provider, Object submit) {
        return provider.createStringWithoutSymbol(provider.handleArrayStr(String.valueOf(submit)));
    }

    @Override
    public void initParas() {
        super.initParas();
        config = new IFDataConfigHelper(this, widgetOption);
        JSONObject control = widgetOption.optJSONObject("controlAttr");
        setData(control == null ? null : control.optJSONArray("data"));
    }

    /**
     * Replaces the choices with the leaves of nodes, none chosen.
     */
    @Override
    public void setData(JSONArray nodes) {
        getDataList().clearList();
        collect(nodes, "");
    }

    private void collect(JSONArray level, String prefix) {
        for (int i = 0; level != null && i < level.length(); i++) {
            JSONObject node = level.optJSONObject(i);
            if (node != null) {
                String path = prefix + node.optString("value");
                JSONArray children = node.optJSONArray("children");
                if (children == null || children.length() == 0) {
                    getDataList().addUnit(new IFParaDataUnit(node.optString("text"),
                            config.isReturnFullPath() ? path : node.optString("value")));
                } else {
                    collect(children, path + getDelimiter());
                }
            }
        }
    }
}
