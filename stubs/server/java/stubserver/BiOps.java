// Stand-in for the BI (decision dashboard) part of the report server: dashboards, widget data computed from a small table, uploaded images.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * op=fr_bi, with the data in stubs/server/data/bi (a dashboard is &lt;id&gt;.json, a table
 * &lt;table&gt;.json with "rows"):
 * <ul>
 * <li>cmd=bi_init&id=..: opens a session for the dashboard and answers {"sessionID",
 * "description" (real time), "popConfig": {"widgets": {name: widget}, "dimensions": {id: dimension}}};
 * an unknown dashboard {"message", "exception"} (the client shows a failed load's message, a failed
 * refresh reads the exception).</li>
 * <li>cmd=widget_data (or direct_widget_data)&sessionID&widget=options: the widget's data. The rows
 * of the table its dimensions read are filtered by the options' "filter" (filterType 80 = and of
 * filterValue; 32 = the field's value in (filterValue.type 1) or not in (type 2) filterValue.value;
 * 34 = not in; 50/52 = number range min/max/closemin/closemax; 54 = empty; 81 = or; dates and the
 * group sort in BiFilterOps), grouped by the used
 * dimensions of view "10000" and "20000", and the used targets ("30000".."30002") summed.
 * Tables (types 1-4) answer as BiTableOps says, charts {"data":
 * [[{"x", "xValue", "y", "z", "zValue", "targetIds"}]] (one list per target)}; a closed session
 * answers {"exception"}.</li>
 * <li>cmd=get_uploaded_image&imageId=..: the image file's bytes.</li>
 * <li>cmd=filter_values / tree_values: the values a filter widget picks from (BiFilterOps).</li>
 * <li>cmd=update_cube: {"success": true}; cmd=get_sql_parameters: [].</li>
 * </ul>
 */
public class BiOps {

    private final ReportServerHandler server;
    private final Path dir;

    public BiOps(ReportServerHandler server) {
        this.server = server;
        this.dir = OaData.projectDir().resolve("stubs/server/data/bi");
    }

    public static boolean handles(String op) {
        return "fr_bi".equals(op);
    }

    public void answer(String cmd, Map<String, String> params, HttpExchange ex) throws IOException {
        try {
            switch (cmd) {
                case "bi_init":
                    send(ex, "application/json;charset=UTF-8", init(params).toString().getBytes(StandardCharsets.UTF_8));
                    return;
                case "widget_data":
                case "direct_widget_data":
                    send(ex, "application/json;charset=UTF-8", widgetData(params).toString().getBytes(StandardCharsets.UTF_8));
                    return;
                case "get_uploaded_image":
                    send(ex, "image/png", image(params.getOrDefault("imageId", "")));
                    return;
                case "update_cube":
                    send(ex, "application/json;charset=UTF-8", "{\"success\":true}".getBytes(StandardCharsets.UTF_8));
                    return;
                case "filter_values":
                case "tree_values":
                    send(ex, "application/json;charset=UTF-8", (server.hasSession(params.get("sessionID"))
                            ? BiFilterOps.answer(cmd, params, this) : exception("session timeout")).toString().getBytes(StandardCharsets.UTF_8));
                    return;
                case "get_sql_parameters":
                    send(ex, "application/json;charset=UTF-8", "[]".getBytes(StandardCharsets.UTF_8));
                    return;
                default:
                    send(ex, "application/json;charset=UTF-8", exception("unknown cmd " + cmd).toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            JsonObject failed = exception(String.valueOf(e.getMessage()));
            if ("bi_init".equals(cmd)) {
                failed.add("message", failed.get("exception"));
            }
            send(ex, "application/json;charset=UTF-8", failed.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static JsonObject exception(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("exception", message);
        return o;
    }

    JsonObject read(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9_]+")) {
            throw new IOException("no such file " + name);
        }
        Path file = dir.resolve(name + ".json");
        if (!Files.isRegularFile(file)) {
            throw new IOException("no such dashboard " + name);
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private JsonObject init(Map<String, String> params) throws IOException {
        JsonObject dash = read(params.getOrDefault("id", ""));
        Map<String, String> sessionParams = new LinkedHashMap<>(params);
        sessionParams.put("bi", dash.get("id").getAsString());
        String sessionID = server.openSession(sessionParams);
        JsonObject widgets = dash.getAsJsonObject("widgets").deepCopy();
        JsonObject dimensions = new JsonObject();
        for (Map.Entry<String, JsonElement> w : widgets.entrySet()) {
            JsonObject own = w.getValue().getAsJsonObject().getAsJsonObject("dimensions");
            if (own != null) {
                for (Map.Entry<String, JsonElement> d : own.entrySet()) {
                    dimensions.add(d.getKey(), d.getValue());
                }
            }
        }
        JsonObject popConfig = new JsonObject();
        popConfig.add("widgets", widgets);
        popConfig.add("dimensions", dimensions);
        JsonObject answer = new JsonObject();
        answer.addProperty("sessionID", sessionID);
        answer.addProperty("description", dash.has("description") && dash.get("description").getAsBoolean());
        answer.add("popConfig", popConfig);
        return answer;
    }

    private byte[] image(String id) throws IOException {
        if (!id.matches("[A-Za-z0-9_.-]+") || id.contains("..")) {
            throw new IOException("no such image " + id);
        }
        Path file = dir.resolve(id);
        if (!Files.isRegularFile(file)) {
            throw new IOException("no such image " + id);
        }
        return Files.readAllBytes(file);
    }

    /** The used dimension/target ids of a view region, in order. */
    private static List<JsonObject> used(JsonObject widget, String region) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject view = widget.getAsJsonObject("view");
        JsonObject dimensions = widget.getAsJsonObject("dimensions");
        if (view == null || dimensions == null || !view.has(region)) {
            return list;
        }
        for (JsonElement id : view.getAsJsonArray(region)) {
            JsonObject d = dimensions.getAsJsonObject(id.getAsString());
            if (d != null && (!d.has("used") || d.get("used").getAsBoolean())) {
                JsonObject withId = d.deepCopy();
                withId.addProperty("__id", id.getAsString());
                list.add(withId);
            }
        }
        return list;
    }

    static String field(JsonObject dimension) {
        JsonObject src = dimension.getAsJsonObject("_src");
        return src == null || !src.has("fieldId") ? "" : src.get("fieldId").getAsString();
    }

    private static String table(List<JsonObject> dimensions) {
        for (JsonObject d : dimensions) {
            JsonObject src = d.getAsJsonObject("_src");
            if (src != null && src.has("tableId")) {
                return src.get("tableId").getAsString();
            }
        }
        return "";
    }

    private JsonObject widgetData(Map<String, String> params) throws IOException {
        if (!server.hasSession(params.get("sessionID"))) {
            return exception("session timeout");
        }
        JsonObject widget = JsonParser.parseString(params.getOrDefault("widget", "{}")).getAsJsonObject();
        int type = widget.has("type") ? widget.get("type").getAsInt() : 0;
        List<JsonObject> dims = new ArrayList<>(used(widget, "10000"));
        List<JsonObject> series = used(widget, "20000");
        List<JsonObject> targets = new ArrayList<>();
        for (String region : new String[]{"30000", "30001", "30002"}) {
            targets.addAll(used(widget, region));
        }
        List<JsonObject> all = new ArrayList<>(dims);
        all.addAll(series);
        all.addAll(targets);
        String tableName = table(all);
        if (tableName.isEmpty()) {
            JsonObject empty = new JsonObject();
            empty.add("data", new JsonArray());
            return empty;
        }
        JsonObject filter = widget.has("filter") && widget.get("filter").isJsonObject() ? widget.getAsJsonObject("filter") : null;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement r : read(tableName).getAsJsonArray("rows")) {
            if (matches(filter, r.getAsJsonObject())) {
                rows.add(r.getAsJsonObject());
            }
        }
        if (type >= 1 && type <= 4) {
            return BiTableOps.answer(type, widget, rows, dims, series, targets);
        }
        return chart(rows, dims, series, targets);
    }

    /**
     * Distinct values of the dimension's field in the rows, in first-seen order, each with its rows;
     * a dimension with "group": {"interval": n} puts its numbers in ranges "low-high" n wide.
     */
    private static Map<String, List<JsonObject>> split(List<JsonObject> rows, JsonObject dimension) {
        String field = field(dimension);
        JsonObject group = dimension.getAsJsonObject("group");
        long width = group != null && group.has("interval") ? group.get("interval").getAsLong() : 0;
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject row : rows) {
            JsonElement v = row.get(field);
            String key = v == null || v.isJsonNull() ? "" : v.getAsString();
            if (width > 0 && !key.isEmpty()) {
                long low = Math.floorDiv((long) v.getAsDouble(), width) * width;
                key = low + "-" + (low + width);
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
        }
        return groups;
    }

    private static JsonObject chart(List<JsonObject> rows, List<JsonObject> dims, List<JsonObject> series, List<JsonObject> targets) {
        JsonArray data = new JsonArray();
        String cateField = dims.isEmpty() ? null : field(dims.get(0));
        String seriesField = series.isEmpty() ? null : field(series.get(0));
        for (JsonObject t : targets) {
            JsonArray points = new JsonArray();
            Map<String, List<JsonObject>> bySeries = seriesField == null ? Map.of("", rows) : split(rows, series.get(0));
            for (Map.Entry<String, List<JsonObject>> s : bySeries.entrySet()) {
                Map<String, List<JsonObject>> byCate = cateField == null ? Map.of("", s.getValue()) : BiFilterOps.sorted(split(s.getValue(), dims.get(0)), dims.get(0), targets);
                for (Map.Entry<String, List<JsonObject>> c : byCate.entrySet()) {
                    JsonObject point = new JsonObject();
                    point.addProperty("x", c.getKey());
                    point.addProperty("xValue", c.getKey());
                    point.addProperty("y", BiTableOps.sums(c.getValue(), List.of(t)).get(0).getAsDouble());
                    point.addProperty("z", s.getKey());
                    point.addProperty("zValue", s.getKey());
                    JsonArray ids = new JsonArray();
                    ids.add(t.get("__id").getAsString());
                    point.add("targetIds", ids);
                    points.add(point);
                }
            }
            data.add(points);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    static boolean matches(JsonObject filter, JsonObject row) {
        if (filter == null || filter.size() == 0 || !filter.has("filterType")) {
            return true;
        }
        int type = filter.get("filterType").getAsInt();
        JsonElement value = filter.get("filterValue");
        if (type == 80) {
            if (value != null && value.isJsonArray()) {
                for (JsonElement f : value.getAsJsonArray()) {
                    if (f.isJsonObject() && !matches(f.getAsJsonObject(), row)) {
                        return false;
                    }
                }
            }
            return true;
        }
        if (type == 81) {
            boolean any = value == null || !value.isJsonArray() || value.getAsJsonArray().size() == 0;
            for (JsonElement f : value == null || !value.isJsonArray() ? new JsonArray() : value.getAsJsonArray()) {
                any |= f.isJsonObject() && matches(f.getAsJsonObject(), row);
            }
            return any;
        }
        JsonObject src = filter.has("_src") && filter.get("_src").isJsonObject() ? filter.getAsJsonObject("_src") : null;
        if (src == null || !src.has("fieldId")) {
            return true;
        }
        JsonElement cell = row.get(src.get("fieldId").getAsString());
        String text = cell == null || cell.isJsonNull() ? "" : cell.getAsString();
        switch (type) {
            case 32:
            case 34: {
                JsonArray values = value == null ? null
                        : value.isJsonArray() ? value.getAsJsonArray()
                        : value.isJsonObject() && value.getAsJsonObject().has("value") && value.getAsJsonObject().get("value").isJsonArray()
                        ? value.getAsJsonObject().getAsJsonArray("value") : null;
                if (values == null) {
                    // a text filter with no values picked restricts nothing
                    return true;
                }
                boolean in = false;
                if (values != null) {
                    for (JsonElement v : values) {
                        in |= text.equals(v.getAsString());
                    }
                }
                boolean include = type == 32 && !(value.isJsonObject() && value.getAsJsonObject().has("type")
                        && value.getAsJsonObject().get("type").getAsInt() == 2);
                return include ? in : !in;
            }
            case 50:
            case 52: {
                if (value == null || !value.isJsonObject() || cell == null || !cell.getAsJsonPrimitive().isNumber()) {
                    return false;
                }
                JsonObject range = value.getAsJsonObject();
                double x = cell.getAsDouble();
                if (range.has("min") && !range.get("min").getAsString().isEmpty()) {
                    double min = range.get("min").getAsDouble();
                    boolean close = range.has("closemin") && range.get("closemin").getAsBoolean();
                    if (close ? x < min : x <= min) {
                        return false;
                    }
                }
                if (range.has("max") && !range.get("max").getAsString().isEmpty()) {
                    double max = range.get("max").getAsDouble();
                    boolean close = range.has("closemax") && range.get("closemax").getAsBoolean();
                    if (close ? x > max : x >= max) {
                        return false;
                    }
                }
                return true;
            }
            case 54:
                return text.isEmpty();
            default:
                return BiFilterOps.matchesDate(type, value, text);
        }
    }
}
