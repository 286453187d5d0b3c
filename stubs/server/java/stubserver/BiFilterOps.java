// Stand-in for the BI server's filter part: the values and value trees filter widgets pick from, date filters, and the sort of grouped data.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Used by BiOps (op=fr_bi):
 * <ul>
 * <li>cmd=filter_values&sessionID&widget=options: {"values": distinct values of the field of the
 * widget's first dimension, "min", "max" (numbers)}, from the rows its "filter" lets through
 * (conditions on its own field left out).</li>
 * <li>cmd=tree_values&sessionID&widget=options: {"tree": {v1: {v2: {}}}}, the values of the fields
 * of its view "10000" levels nested.</li>
 * <li>date filters: 70/72 {"group": 6 year, 7 quarter, 8 month (1-12), 10 day (millis), "values",
 * "year"}; 64 {"start", "end"} millis; a row's date is "yyyy-MM-dd".</li>
 * <li>sort of a dimension's groups: "sort": {"type": 0 ascending, 1 descending, else none;
 * "sortTarget": the dimension itself (its values) or a target (the group's sum)}.</li>
 * </ul>
 */
final class BiFilterOps {

    private BiFilterOps() {
    }

    static JsonObject answer(String cmd, Map<String, String> params, BiOps ops) throws IOException {
        JsonObject widget = JsonParser.parseString(params.getOrDefault("widget", "{}")).getAsJsonObject();
        JsonObject dimensions = widget.has("dimensions") ? widget.getAsJsonObject("dimensions") : new JsonObject();
        List<JsonObject> levels = new ArrayList<>();
        JsonObject view = widget.getAsJsonObject("view");
        if ("tree_values".equals(cmd) && view != null && view.has("10000")) {
            for (JsonElement id : view.getAsJsonArray("10000")) {
                if (dimensions.has(id.getAsString())) {
                    levels.add(dimensions.getAsJsonObject(id.getAsString()));
                }
            }
        } else {
            for (Map.Entry<String, JsonElement> d : dimensions.entrySet()) {
                levels.add(d.getValue().getAsJsonObject());
                break;
            }
        }
        JsonObject answer = new JsonObject();
        if (levels.isEmpty() || src(levels.get(0), "tableId").isEmpty()) {
            answer.add("tree_values".equals(cmd) ? "tree" : "values", "tree_values".equals(cmd) ? new JsonObject() : new JsonArray());
            return answer;
        }
        Set<String> own = new HashSet<>();
        for (JsonObject level : levels) {
            own.add(src(level, "fieldId"));
        }
        JsonElement filter = widget.get("filter");
        JsonObject others = filter != null && filter.isJsonObject() ? without(filter.getAsJsonObject(), own) : null;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement r : ops.read(src(levels.get(0), "tableId")).getAsJsonArray("rows")) {
            if (BiOps.matches(others, r.getAsJsonObject())) {
                rows.add(r.getAsJsonObject());
            }
        }
        if ("tree_values".equals(cmd)) {
            JsonObject tree = new JsonObject();
            for (JsonObject row : rows) {
                JsonObject node = tree;
                for (JsonObject level : levels) {
                    String value = text(row.get(src(level, "fieldId")));
                    if (!node.has(value)) {
                        node.add(value, new JsonObject());
                    }
                    node = node.getAsJsonObject(value);
                }
            }
            answer.add("tree", tree);
            return answer;
        }
        String field = src(levels.get(0), "fieldId");
        Set<String> seen = new HashSet<>();
        JsonArray values = new JsonArray();
        for (JsonObject row : rows) {
            JsonElement cell = row.get(field);
            if (seen.add(text(cell))) {
                values.add(text(cell));
            }
            if (cell != null && cell.isJsonPrimitive() && cell.getAsJsonPrimitive().isNumber()) {
                double x = cell.getAsDouble();
                answer.addProperty("min", answer.has("min") ? Math.min(answer.get("min").getAsDouble(), x) : x);
                answer.addProperty("max", answer.has("max") ? Math.max(answer.get("max").getAsDouble(), x) : x);
            }
        }
        answer.add("values", values);
        return answer;
    }

    private static String src(JsonObject dimension, String key) {
        JsonObject src = dimension.getAsJsonObject("_src");
        return src == null || !src.has(key) ? "" : src.get(key).getAsString();
    }

    private static String text(JsonElement cell) {
        return cell == null || cell.isJsonNull() ? "" : cell.getAsString();
    }

    /** The filter without the conditions on the given fields. */
    private static JsonObject without(JsonObject filter, Set<String> fields) {
        JsonObject copy = filter.deepCopy();
        JsonElement value = copy.get("filterValue");
        if (value != null && value.isJsonArray()) {
            JsonArray kept = new JsonArray();
            for (JsonElement f : value.getAsJsonArray()) {
                if (!f.isJsonObject()) {
                    continue;
                }
                JsonObject item = f.getAsJsonObject();
                JsonObject src = item.has("_src") && item.get("_src").isJsonObject() ? item.getAsJsonObject("_src") : null;
                if (src == null || !src.has("fieldId") || !fields.contains(src.get("fieldId").getAsString())) {
                    kept.add(src == null ? without(item, fields) : item);
                }
            }
            copy.add("filterValue", kept);
        }
        return copy;
    }

    /** Whether the row's date (text "yyyy-MM-dd") passes a date filter (64, 70, 72); other types pass. */
    static boolean matchesDate(int type, JsonElement value, String text) {
        if ((type != 64 && type != 70 && type != 72) || value == null || !value.isJsonObject()) {
            return true;
        }
        LocalDate day;
        try {
            day = LocalDate.parse(text);
        } catch (RuntimeException e) {
            return false;
        }
        JsonObject v = value.getAsJsonObject();
        long millis = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        if (type == 64) {
            return (!v.has("start") || v.get("start").getAsLong() <= millis) && (!v.has("end") || millis <= v.get("end").getAsLong());
        }
        if (v.has("year") && v.get("year").getAsInt() != day.getYear()) {
            return false;
        }
        long wanted = v.has("values") ? v.get("values").getAsLong() : 0;
        switch (v.has("group") ? v.get("group").getAsInt() : 0) {
            case 6:
                return day.getYear() == wanted;
            case 7:
                return (day.getMonthValue() - 1) / 3 + 1 == wanted;
            case 8:
                return day.getMonthValue() == wanted;
            case 10:
                return LocalDate.ofInstant(java.time.Instant.ofEpochMilli(wanted), ZoneId.systemDefault()).equals(day);
            default:
                return true;
        }
    }

    /**
     * The groups of a dimension in its sort order: by their values or by the sum of the sort
     * target (one of targets, which carry their id as "__id"); unsorted groups keep their order.
     */
    static Map<String, List<JsonObject>> sorted(Map<String, List<JsonObject>> groups, JsonObject dimension, List<JsonObject> targets) {
        JsonObject sort = dimension.has("sort") && dimension.get("sort").isJsonObject() ? dimension.getAsJsonObject("sort") : null;
        int type = sort == null || !sort.has("type") ? 3 : sort.get("type").getAsInt();
        if (type != 0 && type != 1) {
            return groups;
        }
        String by = sort.has("sortTarget") ? sort.get("sortTarget").getAsString() : "";
        String field = null;
        for (JsonObject t : targets) {
            if (by.equals(t.get("__id").getAsString())) {
                field = src(t, "fieldId");
            }
        }
        final String sumField = field;
        Comparator<Map.Entry<String, List<JsonObject>>> order = sumField == null
                ? (a, b) -> compareValues(a.getKey(), b.getKey())
                : Comparator.comparingDouble(e -> sum(e.getValue(), sumField));
        List<Map.Entry<String, List<JsonObject>>> entries = new ArrayList<>(groups.entrySet());
        entries.sort(type == 1 ? order.reversed() : order);
        Map<String, List<JsonObject>> result = new LinkedHashMap<>();
        for (Map.Entry<String, List<JsonObject>> e : entries) {
            result.put(e.getKey(), e.getValue());
        }
        return result;
    }

    private static int compareValues(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private static double sum(List<JsonObject> rows, String field) {
        double sum = 0;
        for (JsonObject row : rows) {
            JsonElement v = row.get(field);
            if (v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                sum += v.getAsDouble();
            }
        }
        return sum;
    }
}
