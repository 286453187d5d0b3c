package com.fr.android.bi.model.dimension;

import com.fr.android.stable.IFLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One dimension or target of a BI widget, read from its entry in the widget's "dimensions":
 * {"name", "type" (1 text, 2 number, 3 date; targets use other types), "used", "_src" (the field
 * it reads), "filterValue", "group", "sort", "dimensionMap" (per target id the field used when a
 * target of another table is linked)}. It remembers the view region ("10000", "20000", "30000"...)
 * it came from, as drilling can move it to the other dimension region and back.
 */
public class IFBIDimensionModel {

    private final String id;
    private final String region;
    private final JSONObject json;
    private boolean used;
    private final Src src;
    private final Group group;

    public IFBIDimensionModel(String id, String region, JSONObject json) {
        this.id = id;
        this.region = region;
        this.json = json == null ? new JSONObject() : json;
        this.used = this.json.optBoolean("used", true);
        this.src = new Src(this.json.optJSONObject("_src"));
        this.group = new Group(this.json.optJSONObject("group"));
    }

    public String getID() {
        return id;
    }

    /**
     * The view region the widget put this dimension in first.
     */
    public String getRegion() {
        return region;
    }

    public String getName() {
        return json.optString("name");
    }

    public int getDimensionType() {
        return json.optInt("type");
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public Src getSrc() {
        return src;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * The filter set on this dimension, null without one.
     */
    public JSONObject getFilterValue() {
        return json.optJSONObject("filterValue");
    }

    /**
     * Never null; its JSON is null when the dimension is not sorted.
     */
    public Sort getSort() {
        return new Sort(json.optJSONObject("sort"));
    }

    public void setSort(JSONObject sort) {
        try {
            json.put("sort", sort);
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
    }

    /**
     * Never null; empty when the dimension is linked to no other table.
     */
    public JSONObject getDimensionMap() {
        JSONObject map = json.optJSONObject("dimensionMap");
        return map == null ? new JSONObject() : map;
    }

    /**
     * The dimension's JSON with its current "used" state.
     */
    public JSONObject toJSON() {
        try {
            JSONObject copy = new JSONObject(json.toString());
            copy.put("used", used);
            return copy;
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
            return json;
        }
    }

    /**
     * How the values are sorted: {"type" (0 ascending, 1 descending, other no order), "sort_target"}.
     */
    public static class Sort {
        private final JSONObject json;

        Sort(JSONObject json) {
            this.json = json;
        }

        /**
         * -1 when the dimension has no sort.
         */
        public int getType() {
            return json == null ? -1 : json.optInt("type", -1);
        }

        public JSONObject toJSON() {
            return json;
        }
    }

    /**
     * The field a dimension reads: {"fieldId", "tableId", "expression" (for a field computed
     * from others; its "ids" name the fields it was built from)}.
     */
    public static class Src {
        private final JSONObject json;
        private final Expression expression;

        Src(JSONObject json) {
            this.json = json == null ? new JSONObject() : json;
            JSONObject exp = this.json.optJSONObject("expression");
            this.expression = exp == null ? null : new Expression(exp);
        }

        public Expression getExpression() {
            return expression;
        }

        public JSONObject toJSON() {
            return json;
        }

        public static class Expression {
            private final JSONObject json;

            Expression(JSONObject json) {
                this.json = json;
            }
        }
    }

    /**
     * How the values of a dimension are grouped: "type" 4 custom groups ("details": [{"id",
     * "value", "content": [members]}], with "ungroup2Other" non-zero the rest go to the group
     * named "ungroup2OtherName"), 5 number ranges ("groupValue": {"groupNodes": [{"id",
     * "groupName", "min", "max", "closemin", "closemax"}], "useOther": name of the rest}), other
     * types group by value or by date part.
     */
    public static class Group {
        private final JSONObject json;
        private final List<DetailEntry> details = new ArrayList<DetailEntry>();
        private final GroupValue groupValue;

        Group(JSONObject json) {
            this.json = json == null ? new JSONObject() : json;
            JSONArray array = this.json.optJSONArray("details");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject detail = array.optJSONObject(i);
                if (detail != null) {
                    details.add(new DetailEntry(detail));
                }
            }
            groupValue = new GroupValue(this.json.optJSONObject("groupValue"));
        }

        public int getType() {
            return json.optInt("type");
        }

        public List<DetailEntry> getDetails() {
            return details;
        }

        public int getUnGroup2Other() {
            return json.optInt("ungroup2Other");
        }

        public String getUnGroup2OtherName() {
            return json.optString("ungroup2OtherName");
        }

        public GroupValue getGroupValue() {
            return groupValue;
        }

        public static class DetailEntry {
            private final JSONObject json;

            DetailEntry(JSONObject json) {
                this.json = json;
            }

            public String getID() {
                return json.optString("id");
            }

            public String getValue() {
                return json.optString("value");
            }

            public List<String> getContent() {
                List<String> content = new ArrayList<String>();
                JSONArray array = json.optJSONArray("content");
                for (int i = 0; array != null && i < array.length(); i++) {
                    content.add(array.optString(i));
                }
                return content;
            }
        }

        public static class GroupValue {
            private final JSONObject json;
            private final List<GroupNode> groupNodes = new ArrayList<GroupNode>();

            GroupValue(JSONObject json) {
                this.json = json == null ? new JSONObject() : json;
                JSONArray array = this.json.optJSONArray("groupNodes");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject node = array.optJSONObject(i);
                    if (node != null) {
                        groupNodes.add(new GroupNode(node));
                    }
                }
            }

            public List<GroupNode> getGroupNodes() {
                return groupNodes;
            }

            public String getUseOther() {
                return json.optString("useOther");
            }
        }

        public static class GroupNode {
            private final JSONObject json;

            GroupNode(JSONObject json) {
                this.json = json;
            }

            public String getID() {
                return json.optString("id");
            }

            public String getGroupName() {
                return json.optString("groupName");
            }

            public double getMin() {
                return json.optDouble("min", 0);
            }

            public double getMax() {
                return json.optDouble("max", 0);
            }

            public boolean isCloseMin() {
                return json.optBoolean("closemin");
            }

            public boolean isCloseMax() {
                return json.optBoolean("closemax");
            }
        }
    }
}
