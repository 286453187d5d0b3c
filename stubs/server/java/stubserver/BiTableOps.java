// Stand-in for the BI table data of the report server: detail, group and cross tables computed from a data table's rows.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The answer of op=fr_bi&cmd=widget_data for a table widget (types 1-4), from the rows that passed
 * the widget's filter (see BiOps). Dimensions are grouped in the order of their view region,
 * sorted by their "sort" ({"type": 0 ascending, 1 descending, "sortTarget": a target to order
 * by}, see BiFilterOps), and targets summed.
 * <ul>
 * <li>Detail table (4): the used columns of view "10000", ordered by "sortSequence", page "page"
 * (from 1) of {@value #DETAIL_PAGE_SIZE} rows: {"data": {"value": [[..]]}, "size", "row" (all
 * rows), "page": [has previous, has next]}.</li>
 * <li>Group table (1): {"data": {"c": [{"n", "s": [sums], "c": [..]}], "s": [totals]}, "page"}.
 * A node below the top shows its children only when it is expanded: the row "expander"
 * {"y": {"type": all open, "value": [[{"name", "children"}]]}} lists the nodes toggled from that
 * default.</li>
 * <li>Cross table (2, 3): rows of view "10000", columns of "20000": {"data": {"t": {"c": column
 * tree, leaves [{"n": target id}]}, "l": {"c": [{"n", "s": values, "c": [..]}], "s": totals}},
 * "page"}, where values are {"c": [per column node], "s": [per target]}. Columns expand by the
 * "x" expander.</li>
 * </ul>
 * The grouped tables page their top-level rows by {@value #ROW_PAGE_SIZE} and (cross) their
 * top-level columns by {@value #COLUMN_PAGE_SIZE}: "page" is the operation (0 refresh, 1/2
 * previous/next rows, 3/4 previous/next columns, 5 expand, -1 everything) applied to the pages
 * shown before, "_page_": {"v", "h"}; the answer's "page" is [has previous rows, has next rows,
 * has previous columns, has next columns].
 */
final class BiTableOps {

    static final int DETAIL_PAGE_SIZE = 10;
    static final int ROW_PAGE_SIZE = 10;
    static final int COLUMN_PAGE_SIZE = 2;

    private BiTableOps() {
    }

    static JsonObject answer(int type, JsonObject widget, List<JsonObject> rows, List<JsonObject> dims,
                             List<JsonObject> series, List<JsonObject> targets) {
        if (type == 4) {
            return detail(widget, rows, dims);
        }
        int operator = widget.has("page") ? widget.get("page").getAsInt() : 0;
        JsonObject last = widget.has("_page_") && widget.get("_page_").isJsonObject() ? widget.getAsJsonObject("_page_") : new JsonObject();
        int v = Math.max(1, last.has("v") ? last.get("v").getAsInt() : 1) + (operator == 1 ? -1 : operator == 2 ? 1 : 0);
        int h = Math.max(1, last.has("h") ? last.get("h").getAsInt() : 1) + (operator == 3 ? -1 : operator == 4 ? 1 : 0);
        boolean all = operator == -1;
        JsonObject expander = widget.has("expander") && widget.get("expander").isJsonObject() ? widget.getAsJsonObject("expander") : new JsonObject();
        Expanded yOpen = new Expanded(expander.getAsJsonObject("y"));
        Expanded xOpen = new Expanded(expander.getAsJsonObject("x"));

        List<Map.Entry<String, List<JsonObject>>> top = groups(rows, dims, 0, targets);
        int rowPages = Math.max(1, (top.size() + ROW_PAGE_SIZE - 1) / ROW_PAGE_SIZE);
        v = Math.min(v, rowPages);
        if (!all) {
            top = top.subList((v - 1) * ROW_PAGE_SIZE, Math.min(top.size(), v * ROW_PAGE_SIZE));
        }
        JsonObject data = new JsonObject();
        JsonArray page = new JsonArray();
        page.add(!all && v > 1);
        page.add(!all && v < rowPages);
        if (type == 1) {
            data.add("c", groupNodes(top, dims, 1, targets, yOpen.root, yOpen.all));
            data.add("s", sums(rows, targets));
            page.add(false);
            page.add(false);
        } else {
            List<Map.Entry<String, List<JsonObject>>> columns = groups(rows, series, 0, targets);
            int columnPages = Math.max(1, (columns.size() + COLUMN_PAGE_SIZE - 1) / COLUMN_PAGE_SIZE);
            h = Math.min(h, columnPages);
            if (!all && !series.isEmpty()) {
                columns = columns.subList((h - 1) * COLUMN_PAGE_SIZE, Math.min(columns.size(), h * COLUMN_PAGE_SIZE));
            }
            ColumnTree tree = new ColumnTree(columns, series, targets, xOpen);
            JsonObject t = new JsonObject();
            t.add("c", tree.head());
            data.add("t", t);
            JsonObject l = new JsonObject();
            l.add("c", crossNodes(top, dims, 1, tree, yOpen.root, yOpen.all));
            l.add("s", tree.values(rows));
            data.add("l", l);
            page.add(!all && h > 1);
            page.add(!all && h < columnPages);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("page", page);
        return answer;
    }

    private static JsonObject detail(JsonObject widget, List<JsonObject> rows, List<JsonObject> columns) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        JsonArray sequence = widget.has("sortSequence") && widget.get("sortSequence").isJsonArray() ? widget.getAsJsonArray("sortSequence") : new JsonArray();
        Comparator<JsonObject> order = null;
        for (JsonElement id : sequence) {
            for (JsonObject c : columns) {
                int sortType = sortType(c);
                if (c.get("__id").getAsString().equals(id.getAsString()) && sortType >= 0) {
                    String field = BiOps.field(c);
                    Comparator<JsonObject> next = (a, b) -> compare(a.get(field), b.get(field));
                    next = sortType == 1 ? next.reversed() : next;
                    order = order == null ? next : order.thenComparing(next);
                }
            }
        }
        if (order != null) {
            sorted.sort(order);
        }
        int pages = Math.max(1, (sorted.size() + DETAIL_PAGE_SIZE - 1) / DETAIL_PAGE_SIZE);
        int page = Math.min(pages, Math.max(1, widget.has("page") ? widget.get("page").getAsInt() : 1));
        JsonArray values = new JsonArray();
        for (JsonObject row : sorted.subList((page - 1) * DETAIL_PAGE_SIZE, Math.min(sorted.size(), page * DETAIL_PAGE_SIZE))) {
            JsonArray line = new JsonArray();
            for (JsonObject c : columns) {
                line.add(row.get(BiOps.field(c)));
            }
            values.add(line);
        }
        JsonObject data = new JsonObject();
        data.add("value", values);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.addProperty("size", DETAIL_PAGE_SIZE);
        answer.addProperty("row", sorted.size());
        JsonArray flags = new JsonArray();
        flags.add(page > 1);
        flags.add(page < pages);
        answer.add("page", flags);
        return answer;
    }

    /** The nodes of a level: shown with their children when expanded (or below the top, when their parent is). */
    private static JsonArray groupNodes(List<Map.Entry<String, List<JsonObject>>> groups, List<JsonObject> dims, int nextLevel,
                                        List<JsonObject> targets, JsonObject toggled, boolean openAll) {
        JsonArray nodes = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> g : groups) {
            JsonObject node = new JsonObject();
            node.addProperty("n", g.getKey());
            node.add("s", sums(g.getValue(), targets));
            JsonObject mark = child(toggled, g.getKey());
            if (nextLevel < dims.size() && (mark != null) != openAll) {
                node.add("c", groupNodes(groups(g.getValue(), dims, nextLevel, targets), dims, nextLevel + 1, targets,
                        mark == null ? new JsonObject() : mark, openAll));
            }
            nodes.add(node);
        }
        return nodes;
    }

    private static JsonArray crossNodes(List<Map.Entry<String, List<JsonObject>>> groups, List<JsonObject> dims, int nextLevel,
                                        ColumnTree tree, JsonObject toggled, boolean openAll) {
        JsonArray nodes = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> g : groups) {
            JsonObject node = new JsonObject();
            node.addProperty("n", g.getKey());
            node.add("s", tree.values(g.getValue()));
            JsonObject mark = child(toggled, g.getKey());
            if (nextLevel < dims.size() && (mark != null) != openAll) {
                node.add("c", crossNodes(groups(g.getValue(), dims, nextLevel, tree.targets), dims, nextLevel + 1, tree,
                        mark == null ? new JsonObject() : mark, openAll));
            }
            nodes.add(node);
        }
        return nodes;
    }

    /** The shown column tree: top-level column groups of the page, expanded by the column expander. */
    private static final class ColumnTree {
        final List<Map.Entry<String, List<JsonObject>>> columns;
        final List<JsonObject> series;
        final List<JsonObject> targets;
        final Expanded open;

        ColumnTree(List<Map.Entry<String, List<JsonObject>>> columns, List<JsonObject> series, List<JsonObject> targets, Expanded open) {
            this.columns = columns;
            this.series = series;
            this.targets = targets;
            this.open = open;
        }

        JsonArray head() {
            JsonArray head = new JsonArray();
            if (series.isEmpty()) {
                return targetLeaves();
            }
            for (Map.Entry<String, List<JsonObject>> c : columns) {
                head.add(headNode(c, 1, child(open.root, c.getKey())));
            }
            return head;
        }

        private JsonObject headNode(Map.Entry<String, List<JsonObject>> column, int nextLevel, JsonObject mark) {
            JsonObject node = new JsonObject();
            node.addProperty("n", column.getKey());
            if (nextLevel < series.size() && (mark != null) != open.all) {
                JsonArray children = new JsonArray();
                for (Map.Entry<String, List<JsonObject>> c : groups(column.getValue(), series, nextLevel, targets)) {
                    children.add(headNode(c, nextLevel + 1, mark == null ? null : child(mark, c.getKey())));
                }
                node.add("c", children);
            } else {
                node.add("c", targetLeaves());
            }
            return node;
        }

        private JsonArray targetLeaves() {
            JsonArray leaves = new JsonArray();
            for (JsonObject t : targets) {
                JsonObject leaf = new JsonObject();
                leaf.addProperty("n", t.get("__id").getAsString());
                leaves.add(leaf);
            }
            return leaves;
        }

        /** The values of some rows under the shown columns: {"c": [per column node], "s": totals}. */
        JsonObject values(List<JsonObject> rows) {
            JsonObject values = new JsonObject();
            if (!series.isEmpty()) {
                JsonArray c = new JsonArray();
                for (Map.Entry<String, List<JsonObject>> column : columns) {
                    c.add(columnValues(rows, column, 1, child(open.root, column.getKey())));
                }
                values.add("c", c);
            }
            values.add("s", sums(rows, targets));
            return values;
        }

        private JsonObject columnValues(List<JsonObject> rows, Map.Entry<String, List<JsonObject>> column, int nextLevel, JsonObject mark) {
            String field = BiOps.field(series.get(nextLevel - 1));
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject row : rows) {
                if (column.getKey().equals(text(row.get(field)))) {
                    mine.add(row);
                }
            }
            JsonObject values = new JsonObject();
            if (nextLevel < series.size() && (mark != null) != open.all) {
                JsonArray c = new JsonArray();
                for (Map.Entry<String, List<JsonObject>> child : groups(column.getValue(), series, nextLevel, targets)) {
                    c.add(columnValues(mine, child, nextLevel + 1, mark == null ? null : child(mark, child.getKey())));
                }
                values.add("c", c);
            }
            values.add("s", sums(mine, targets));
            return values;
        }
    }

    /** An expander part {"type": all open, "value": [[{"name", "children"}]]} as a tree of toggled names. */
    private static final class Expanded {
        final boolean all;
        final JsonObject root = new JsonObject();

        Expanded(JsonObject part) {
            all = part != null && part.has("type") && part.get("type").getAsBoolean();
            JsonArray value = part != null && part.has("value") && part.get("value").isJsonArray() ? part.getAsJsonArray("value") : null;
            if (value != null && value.size() > 0 && value.get(0).isJsonArray()) {
                add(root, value.get(0).getAsJsonArray());
            }
        }

        private static void add(JsonObject into, JsonArray nodes) {
            for (JsonElement n : nodes) {
                JsonObject node = n.getAsJsonObject();
                JsonObject sub = new JsonObject();
                if (node.has("children") && node.get("children").isJsonArray()) {
                    add(sub, node.getAsJsonArray("children"));
                }
                into.add(node.get("name").getAsString(), sub);
            }
        }
    }

    private static JsonObject child(JsonObject toggled, String name) {
        return toggled != null && toggled.has(name) ? toggled.getAsJsonObject(name) : null;
    }

    /** The groups of the rows by the level's dimension, in the dimension's sort order (BiFilterOps; first seen when unsorted). */
    private static List<Map.Entry<String, List<JsonObject>>> groups(List<JsonObject> rows, List<JsonObject> dims, int level, List<JsonObject> targets) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        if (level >= dims.size()) {
            return new ArrayList<>();
        }
        JsonObject dim = dims.get(level);
        String field = BiOps.field(dim);
        for (JsonObject row : rows) {
            groups.computeIfAbsent(text(row.get(field)), k -> new ArrayList<>()).add(row);
        }
        List<Map.Entry<String, List<JsonObject>>> list = new ArrayList<>(BiFilterOps.sorted(groups, dim, targets).entrySet());
        return list;
    }

    private static int sortType(JsonObject dim) {
        JsonElement sort = dim.get("sort");
        return sort != null && sort.isJsonObject() && sort.getAsJsonObject().has("type") ? sort.getAsJsonObject().get("type").getAsInt() : -1;
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a != null && b != null && a.isJsonPrimitive() && b.isJsonPrimitive()
                && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return text(a).compareTo(text(b));
    }

    private static String text(JsonElement v) {
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static JsonArray sums(List<JsonObject> rows, List<JsonObject> targets) {
        JsonArray s = new JsonArray();
        for (JsonObject t : targets) {
            double sum = 0;
            for (JsonObject row : rows) {
                JsonElement v = row.get(BiOps.field(t));
                if (v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                    sum += v.getAsDouble();
                }
            }
            s.add(sum);
        }
        return s;
    }
}
