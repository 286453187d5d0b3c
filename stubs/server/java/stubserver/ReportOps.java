// Stand-in for the report server's report (.cpt) operations: computes each page's cells from a report definition and data file under stubs/server/data/report.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The report ops of the stand-in report server. A report x.cpt is defined by
 * stubs/server/data/report/x.cpt.json: its data file (an array of row objects), its parameters
 * (widgets for the viewer's panel, each filtering one field: match "eq" any of the comma-separated
 * values, "ge" a number at least the value; "regex"/"errorMsg" checked on the server too) and its
 * sheets (columns with title, field, width, align and an optional hyperlink template; "groupBy"
 * with agg count/sum; rowsPerPage; an optional total row); an optional "background-color"
 * ("rgb(r,g,b)") goes with each page as its background.
 * <ul>
 * <li>GET /ReportServer?reportlet=x.cpt (or op=fs_main&cmd=entry_report&id=x.cpt): opens a
 * session. Answers sessionid, title, sheets [{name, pages}], and either the parameter panel
 * ("parameter": {"items": [...]}, isShowWindow, delay) or page 1 of sheet 0.</li>
 * <li>op=fr_view&cmd=page_content&sessionID&reportIndex&pn: a page (see page()).</li>
 * <li>op=fr_dialog&cmd=parameters_d&sessionID&__parameters__ (JSON name → value): checks and
 * keeps the values, answers page 1 (or reportIndex/pn when given) with the rows they select;
 * a wrong value answers {"exception": message}.</li>
 * <li>op=fr_favorite&cmd=add|remove|list&id: the user's favourites; add and remove answer
 * {"favoriteid": n} (0 once removed), list answers {"favorites": [{id, favoriteid}]}.</li>
 * </ul>
 */
public class ReportOps {

    private static final String PARAM_PREFIX = "__param__.";

    private final ReportServerHandler server;
    private final Path dir;
    private final Map<String, Integer> favorites = new ConcurrentHashMap<>();
    private final AtomicInteger nextFavorite = new AtomicInteger(1);

    public ReportOps(ReportServerHandler server) {
        this.server = server;
        this.dir = OaData.projectDir().resolve("stubs/server/data/report");
    }

    /** Whether the request is one of these ops. */
    public static boolean handles(String op, Map<String, String> params) {
        return (op.isEmpty() && params.containsKey("reportlet"))
                || "fs_main".equals(op) || "fr_view".equals(op) || "fr_dialog".equals(op) || "fr_favorite".equals(op);
    }

    /** The JSON answer; root is "http://host:port" of the request, for hyperlinks. */
    public String answer(String op, String cmd, Map<String, String> params, String root) {
        try {
            switch (op) {
                case "":
                    return entry(params.get("reportlet"), params, root).toString();
                case "fs_main":
                    return entry(params.getOrDefault("id", ""), params, root).toString();
                case "fr_view":
                    return pageOf(params, root).toString();
                case "fr_dialog":
                    return parameters(params, root).toString();
                case "fr_favorite":
                    return favorite(cmd, params.getOrDefault("id", "")).toString();
                default:
                    return exception("unknown op " + op).toString();
            }
        } catch (IOException | RuntimeException e) {
            return exception(String.valueOf(e.getMessage())).toString();
        }
    }

    // ---- entry

    private JsonObject entry(String reportlet, Map<String, String> params, String root) throws IOException {
        JsonObject def = definition(reportlet);
        Map<String, String> session = new LinkedHashMap<>();
        session.put("reportlet", reportlet);
        JsonArray parameters = def.has("parameters") ? def.getAsJsonArray("parameters") : new JsonArray();
        for (JsonElement e : parameters) {
            String name = OaData.str(e.getAsJsonObject(), "widgetName");
            String value = params.containsKey(name) ? params.get(name) : OaData.str(e.getAsJsonObject(), "value");
            session.put(PARAM_PREFIX + name, value);
        }
        String id = server.openSession(session);
        Map<String, String> values = server.session(id);
        JsonObject answer;
        if (parameters.size() > 0) {
            answer = new JsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement e : parameters) {
                JsonObject widget = e.getAsJsonObject().deepCopy();
                widget.addProperty("value", values.get(PARAM_PREFIX + OaData.str(widget, "widgetName")));
                if (widget.has("regex")) {
                    // allowBlank stays true: an empty value means "no filter"
                    widget.addProperty("allowBlank", true);
                }
                items.add(widget);
            }
            JsonObject panel = new JsonObject();
            panel.add("items", items);
            answer.add("parameter", panel);
            answer.addProperty("isShowWindow", true);
            answer.addProperty("delay", def.has("delay") && def.get("delay").getAsBoolean());
        } else {
            answer = page(def, values, 0, 1, root);
        }
        answer.addProperty("sessionid", id);
        answer.addProperty("title", OaData.str(def, "title"));
        answer.addProperty("reportlet", reportlet);
        answer.add("sheets", sheetsInfo(def, values));
        return answer;
    }

    // ---- pages

    private JsonObject pageOf(Map<String, String> params, String root) throws IOException {
        String id = params.getOrDefault("sessionID", "");
        Map<String, String> values = server.session(id);
        if (values == null) {
            return exception("no session " + id);
        }
        JsonObject def = definition(values.get("reportlet"));
        int sheet = parseInt(params.get("reportIndex"), 0);
        int pn = parseInt(params.get("pn"), 1);
        JsonObject page = page(def, values, sheet, pn, root);
        page.addProperty("sessionID", id);
        return page;
    }

    private JsonObject parameters(Map<String, String> params, String root) throws IOException {
        String id = params.getOrDefault("sessionID", "");
        Map<String, String> values = server.session(id);
        if (values == null) {
            return exception("no session " + id);
        }
        JsonObject def = definition(values.get("reportlet"));
        JsonObject given = params.containsKey("__parameters__")
                ? JsonParser.parseString(params.get("__parameters__")).getAsJsonObject() : new JsonObject();
        JsonArray parameters = def.has("parameters") ? def.getAsJsonArray("parameters") : new JsonArray();
        for (JsonElement e : parameters) {
            JsonObject widget = e.getAsJsonObject();
            String name = OaData.str(widget, "widgetName");
            String value = given.has(name) && !given.get(name).isJsonNull() ? given.get(name).getAsString() : "";
            String regex = OaData.str(widget, "regex");
            if (!regex.isEmpty() && !value.isEmpty() && !value.matches(regex)) {
                return exception(widget.has("errorMsg") ? OaData.str(widget, "errorMsg") : name + ": " + value);
            }
        }
        for (JsonElement e : parameters) {
            String name = OaData.str(e.getAsJsonObject(), "widgetName");
            values.put(PARAM_PREFIX + name, given.has(name) && !given.get(name).isJsonNull() ? given.get(name).getAsString() : "");
        }
        JsonObject page = page(def, values, parseInt(params.get("reportIndex"), 0), parseInt(params.get("pn"), 1), root);
        page.addProperty("sessionID", id);
        return page;
    }

    /**
     * Page pn (1-based, clamped) of sheet: the header row and that page's rows as cells, with
     * currentPageIndex, reportTotalPage and sheetTotalPage (both the pages of the sheet), reportIndex
     * and the sheets.
     */
    private JsonObject page(JsonObject def, Map<String, String> values, int sheetIndex, int pn, String root) throws IOException {
        JsonArray sheets = def.getAsJsonArray("sheets");
        sheetIndex = Math.max(0, Math.min(sheetIndex, sheets.size() - 1));
        JsonObject sheet = sheets.get(sheetIndex).getAsJsonObject();
        List<JsonObject> rows = sheetRows(def, sheet, values);
        int perPage = sheet.has("rowsPerPage") ? sheet.get("rowsPerPage").getAsInt() : 20;
        int pages = pageCount(rows.size(), perPage);
        pn = Math.max(1, Math.min(pn, pages));
        JsonArray columns = sheet.getAsJsonArray("columns");

        JsonArray widths = new JsonArray();
        JsonArray heights = new JsonArray();
        JsonArray cells = new JsonArray();
        for (int c = 0; c < columns.size(); c++) {
            JsonObject column = columns.get(c).getAsJsonObject();
            widths.add(column.has("width") ? column.get("width").getAsInt() : 80);
            JsonObject style = new JsonObject();
            style.addProperty("bold", true);
            style.addProperty("background", "#E6F0FB");
            style.addProperty("align", "center");
            cells.add(cell(0, c, OaData.str(column, "title"), style));
        }
        heights.add(30);
        int from = (pn - 1) * perPage;
        int to = Math.min(rows.size(), from + perPage);
        int r = 1;
        for (int i = from; i < to; i++, r++) {
            JsonObject row = rows.get(i);
            for (int c = 0; c < columns.size(); c++) {
                JsonObject column = columns.get(c).getAsJsonObject();
                JsonObject style = new JsonObject();
                style.addProperty("align", column.has("align") ? OaData.str(column, "align") : "left");
                JsonObject cell = cell(r, c, text(row.get(OaData.str(column, "field"))), style);
                if (column.has("hyperlink")) {
                    cell.add("hyperlink", link(column.getAsJsonObject("hyperlink"), row, root));
                }
                cells.add(cell);
            }
            heights.add(28);
        }
        if (sheet.has("total") && pn == pages) {
            JsonObject total = sheet.getAsJsonObject("total");
            String field = OaData.str(total, "field");
            double sum = 0;
            for (JsonObject row : rows) {
                sum += row.has(field) ? row.get(field).getAsDouble() : 0;
            }
            JsonObject style = new JsonObject();
            style.addProperty("bold", true);
            cells.add(cell(r, 0, OaData.str(total, "label"), style));
            for (int c = 0; c < columns.size(); c++) {
                if (field.equals(OaData.str(columns.get(c).getAsJsonObject(), "field"))) {
                    JsonObject right = style.deepCopy();
                    right.addProperty("align", "right");
                    cells.add(cell(r, c, number(sum), right));
                }
            }
            heights.add(28);
        }
        JsonObject content = new JsonObject();
        content.add("columnWidth", widths);
        content.add("rowHeight", heights);
        content.add("cells", cells);

        JsonObject page = new JsonObject();
        page.addProperty("reportlet", values.get("reportlet"));
        page.addProperty("currentPageIndex", pn);
        page.addProperty("reportTotalPage", pages);
        page.addProperty("sheetTotalPage", pages);
        page.addProperty("reportIndex", sheetIndex);
        page.add("sheets", sheetsInfo(def, values));
        page.add("pageContent", content);
        if (def.has("background-color")) {
            page.add("background-color", def.get("background-color"));
        }
        return page;
    }

    private JsonArray sheetsInfo(JsonObject def, Map<String, String> values) throws IOException {
        JsonArray result = new JsonArray();
        for (JsonElement e : def.getAsJsonArray("sheets")) {
            JsonObject sheet = e.getAsJsonObject();
            int perPage = sheet.has("rowsPerPage") ? sheet.get("rowsPerPage").getAsInt() : 20;
            JsonObject info = new JsonObject();
            info.addProperty("name", OaData.str(sheet, "name"));
            info.addProperty("pages", pageCount(sheetRows(def, sheet, values).size(), perPage));
            result.add(info);
        }
        return result;
    }

    private static int pageCount(int rows, int perPage) {
        return Math.max(1, (rows + perPage - 1) / perPage);
    }

    /** The rows of the sheet: the data rows the parameter values select, grouped when the sheet groups. */
    private List<JsonObject> sheetRows(JsonObject def, JsonObject sheet, Map<String, String> values) throws IOException {
        List<JsonObject> rows = new ArrayList<>();
        JsonArray parameters = def.has("parameters") ? def.getAsJsonArray("parameters") : new JsonArray();
        for (JsonElement e : data(OaData.str(def, "data"))) {
            JsonObject row = e.getAsJsonObject();
            if (selected(row, parameters, values)) {
                rows.add(row);
            }
        }
        if (!sheet.has("groupBy")) {
            return rows;
        }
        String key = OaData.str(sheet, "groupBy");
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        Map<String, List<JsonObject>> members = new LinkedHashMap<>();
        for (JsonObject row : rows) {
            String k = text(row.get(key));
            members.computeIfAbsent(k, x -> new ArrayList<>()).add(row);
        }
        for (Map.Entry<String, List<JsonObject>> g : members.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty(key, g.getKey());
            for (JsonElement ce : sheet.getAsJsonArray("columns")) {
                JsonObject column = ce.getAsJsonObject();
                String agg = OaData.str(column, "agg");
                String target = column.has("field") && !agg.isEmpty() ? OaData.str(column, "field") : OaData.str(column, "title");
                if ("count".equals(agg)) {
                    group.addProperty(OaData.str(column, "title"), g.getValue().size());
                    column.addProperty("field", OaData.str(column, "title"));
                } else if ("sum".equals(agg)) {
                    double sum = 0;
                    for (JsonObject m : g.getValue()) {
                        sum += m.has(target) ? m.get(target).getAsDouble() : 0;
                    }
                    group.addProperty(target, sum);
                }
            }
            groups.put(g.getKey(), group);
        }
        return new ArrayList<>(groups.values());
    }

    private static boolean selected(JsonObject row, JsonArray parameters, Map<String, String> values) {
        for (JsonElement e : parameters) {
            JsonObject p = e.getAsJsonObject();
            String value = values.getOrDefault(PARAM_PREFIX + OaData.str(p, "widgetName"), "");
            if (value == null || value.isEmpty()) {
                continue;
            }
            String field = text(row.get(OaData.str(p, "field")));
            if ("ge".equals(OaData.str(p, "match"))) {
                try {
                    if (Double.parseDouble(field) < Double.parseDouble(value)) {
                        return false;
                    }
                } catch (NumberFormatException ex) {
                    return false;
                }
            } else {
                boolean any = false;
                for (String v : value.split(",")) {
                    any |= v.trim().equals(field);
                }
                if (!any) {
                    return false;
                }
            }
        }
        return true;
    }

    static JsonObject cell(int row, int col, String text, JsonObject style) {
        JsonObject cell = new JsonObject();
        cell.addProperty("row", row);
        cell.addProperty("col", col);
        cell.addProperty("text", text);
        cell.add("style", style);
        return cell;
    }

    private static JsonObject link(JsonObject template, JsonObject row, String root) {
        JsonObject link = new JsonObject();
        link.addProperty("type", template.has("type") ? OaData.str(template, "type") : "web");
        String url = fill(OaData.str(template, "url"), row, true);
        link.addProperty("url", url.startsWith("/") ? root + url : url);
        link.addProperty("post", template.has("post") && template.get("post").getAsBoolean());
        if (template.has("parameters")) {
            link.addProperty("parameters", fill(OaData.str(template, "parameters"), row, true));
        }
        if (template.has("title")) {
            link.addProperty("title", fill(OaData.str(template, "title"), row, false));
        }
        return link;
    }

    /** The template with each {field} replaced by the row's value (URL-encoded when asked). */
    private static String fill(String template, JsonObject row, boolean encode) {
        String result = template;
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            String value = text(e.getValue());
            result = result.replace("{" + e.getKey() + "}", encode ? URLEncoder.encode(value, StandardCharsets.UTF_8) : value);
        }
        return result;
    }

    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            return number(e.getAsDouble());
        }
        return e.getAsString();
    }

    private static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    // ---- favourites

    private JsonObject favorite(String cmd, String id) {
        JsonObject answer = new JsonObject();
        if ("add".equals(cmd)) {
            int fid = favorites.computeIfAbsent(id, x -> nextFavorite.getAndIncrement());
            answer.addProperty("favoriteid", fid);
        } else if ("remove".equals(cmd)) {
            favorites.remove(id);
            answer.addProperty("favoriteid", 0);
        } else if ("list".equals(cmd)) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Integer> e : favorites.entrySet()) {
                JsonObject f = new JsonObject();
                f.addProperty("id", e.getKey());
                f.addProperty("favoriteid", e.getValue());
                list.add(f);
            }
            answer.add("favorites", list);
        } else {
            return exception("unknown favourite command " + cmd);
        }
        return answer;
    }

    // ---- files

    JsonObject definition(String reportlet) throws IOException {
        if (reportlet == null || reportlet.isEmpty() || reportlet.contains("..") || reportlet.contains("/")) {
            throw new IOException("no report " + reportlet);
        }
        Path file = dir.resolve(reportlet + ".json");
        if (!Files.exists(file)) {
            throw new IOException("no report " + reportlet);
        }
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private JsonArray data(String name) throws IOException {
        try (Reader r = Files.newBufferedReader(dir.resolve(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonArray();
        }
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static JsonObject exception(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("exception", message);
        return o;
    }
}
