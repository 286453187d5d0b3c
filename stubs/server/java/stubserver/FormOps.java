// Stand-in for the report server's form (.frm) operations: computes each answer from a form definition and data file under stubs/server/data/form.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The form ops of the stand-in report server. A form x.frm is defined by
 * stubs/server/data/form/x.frm.json: its data file (an array of row objects), its parameter page
 * ("parameters", shown first when "delay" is true), its widgets (with "bounds", "listeners" and
 * "dependence" as the viewer reads them) and what a dbcommit answers. A widget's choices come
 * from "source" {"field", "filterBy": {dependence widget → field}}: the distinct values of field
 * among the rows matching the values of the widgets it depends on. A label's "template" is filled
 * with {name} (a parameter value), {sum:field} and {rows} (over the rows the parameters select,
 * an empty value selecting all), {records} (the number of dbcommits stored for the form) and
 * {last:field} (a value of the last one). A chart widget's "chartData" {"rows": {field: value},
 * "category", "series": [{"field", ...}], "stock", "noData"} fills its chartOptions' plot: the x axis
 * categories (the distinct category values of the matching rows) and per series one point per
 * category (a stock point {volume, open, high, low, close}, or the field's number; null where the
 * row has none); when no point has data, the "noData" image becomes the plot's error image ("src").
 * A widgetBackground's "imageFile" is sent as its base64 "image".
 * <ul>
 * <li>GET /ReportServer?formlet=x.frm (or op=fs_main&cmd=entry_report&id=x.frm): opens a session;
 * answers sessionid, title and, when the form has parameters, "parameter" {"items"},
 * isShowWindow and delay.</li>
 * <li>op=fr_form&cmd=load_content&sessionID[&__parameters__]: keeps the parameters given, answers
 * the form {"title", "items": [{"el": {"items": [widget...]}}]}; a report widget ("reportlet")
 * carries its report's first page ("pageData") and session ("reportSessionID").</li>
 * <li>op=widget&sessionID&widgetname&dependence: the widget's choices [{text, value}].</li>
 * <li>op=fr_form&cmd=form_getsource&sessionID&__widgetname__&__parameters__: for each named widget
 * (upper case) {"data", "value"} computed with the values given.</li>
 * <li>op=fr_dialog&cmd=parameters_d for a form session: keeps the values, answers them.</li>
 * <li>op=dbcommit&__parameters__: stores the values (sessionID names the form), answers
 * {"callback": the form's dbcommit callback with {records} filled}.</li>
 * </ul>
 */
public class FormOps {

    private static final String FORMLET = "formlet";
    private static final String PARAM_PREFIX = "__param__.";
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([a-z]+:)?([A-Za-z0-9_]+)\\}");

    private final ReportServerHandler server;
    private final ReportOps reportOps;
    private final Path dir;
    private final Map<String, List<JsonObject>> records = new ConcurrentHashMap<>();

    public FormOps(ReportServerHandler server) {
        this.server = server;
        this.reportOps = new ReportOps(server);
        this.dir = OaData.projectDir().resolve("stubs/server/data/form");
    }

    /** Whether the request is a form op. */
    public boolean handles(String op, Map<String, String> params) {
        if (op.isEmpty()) {
            return params.containsKey(FORMLET);
        }
        if ("fs_main".equals(op)) {
            return params.getOrDefault("id", "").endsWith(".frm");
        }
        if ("fr_dialog".equals(op)) {
            Map<String, String> session = server.session(params.get("sessionID"));
            return session != null && session.containsKey(FORMLET);
        }
        return "fr_form".equals(op) || "widget".equals(op) || "dbcommit".equals(op);
    }

    /** The answer; root is "http://host:port" of the request. */
    public String answer(String op, String cmd, Map<String, String> params, String root) {
        try {
            switch (op) {
                case "":
                    return entry(params.get(FORMLET), params).toString();
                case "fs_main":
                    return entry(params.get("id"), params).toString();
                case "fr_form":
                    if ("form_getsource".equals(cmd)) {
                        return source(params).toString();
                    }
                    return content(params, root).toString();
                case "widget":
                    return choicesOf(params).toString();
                case "fr_dialog":
                    return keepParameters(params).toString();
                case "dbcommit":
                    return dbcommit(params).toString();
                default:
                    return exception("unknown op " + op).toString();
            }
        } catch (IOException | RuntimeException e) {
            return exception(String.valueOf(e.getMessage())).toString();
        }
    }

    /** The dbcommits stored for formlet, oldest first. */
    public List<JsonObject> records(String formlet) {
        List<JsonObject> list = records.get(formlet);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    // ---- entry

    private JsonObject entry(String formlet, Map<String, String> params) throws IOException {
        JsonObject def = definition(formlet);
        Map<String, String> session = new LinkedHashMap<>();
        session.put(FORMLET, formlet);
        JsonArray parameters = array(def, "parameters");
        for (JsonElement e : parameters) {
            String name = OaData.str(e.getAsJsonObject(), "widgetName");
            session.put(PARAM_PREFIX + name, params.containsKey(name) ? params.get(name) : OaData.str(e.getAsJsonObject(), "value"));
        }
        String id = server.openSession(session);
        JsonObject answer = new JsonObject();
        answer.addProperty("sessionid", id);
        answer.addProperty("title", OaData.str(def, "title"));
        answer.addProperty(FORMLET, formlet);
        answer.addProperty("isUseHTML", false);
        if (parameters.size() > 0) {
            Map<String, String> values = parameterValues(server.session(id));
            JsonArray items = new JsonArray();
            for (JsonElement e : parameters) {
                items.add(withChoices(def, e.getAsJsonObject(), values, values.get(OaData.str(e.getAsJsonObject(), "widgetName"))));
            }
            JsonObject panel = new JsonObject();
            panel.add("items", items);
            answer.add("parameter", panel);
            answer.addProperty("isShowWindow", true);
            answer.addProperty("delay", def.has("delay") && def.get("delay").getAsBoolean());
        }
        return answer;
    }

    // ---- content

    private JsonObject content(Map<String, String> params, String root) throws IOException {
        String id = params.getOrDefault("sessionID", "");
        Map<String, String> session = server.session(id);
        if (session == null || !session.containsKey(FORMLET)) {
            return exception("no form session " + id);
        }
        String formlet = session.get(FORMLET);
        JsonObject def = definition(formlet);
        if (params.containsKey("__parameters__")) {
            keep(session, def, JsonParser.parseString(params.get("__parameters__")).getAsJsonObject());
        }
        Map<String, String> values = parameterValues(session);
        JsonArray rows = selectedRows(def, values);
        JsonArray widgets = new JsonArray();
        for (JsonElement e : array(def, "widgets")) {
            JsonObject widget = e.getAsJsonObject().deepCopy();
            if (widget.has("template")) {
                widget.addProperty("value", fill(OaData.str(widget, "template"), values, rows, formlet));
            }
            if (widget.has("source")) {
                widget = withChoices(def, widget, values, OaData.str(widget, "value"));
            }
            if (widget.has("chartData")) {
                widget.add("chartOptions", chartOptions(widget, rows));
                widget.remove("chartData");
            }
            if (widget.has("widgetBackground")) {
                JsonObject background = widget.getAsJsonObject("widgetBackground");
                if (background.has("imageFile")) {
                    background.addProperty("image", imageOf(OaData.str(background, "imageFile")));
                    background.remove("imageFile");
                }
            }
            if (widget.has("reportlet")) {
                JsonObject page = JsonParser.parseString(reportOps.answer("fs_main", "entry_report",
                        Map.of("id", OaData.str(widget, "reportlet")), root)).getAsJsonObject();
                widget.addProperty("reportSessionID", OaData.str(page, "sessionid"));
                widget.add("pageData", page);
            }
            widgets.add(widget);
        }
        JsonObject el = new JsonObject();
        el.addProperty("type", "absolute");
        el.add("items", widgets);
        JsonObject body = new JsonObject();
        body.addProperty("widgetName", "body");
        body.add("el", el);
        JsonArray items = new JsonArray();
        items.add(body);
        JsonObject answer = new JsonObject();
        answer.addProperty("title", OaData.str(def, "title"));
        answer.add("items", items);
        return answer;
    }

    private JsonObject keepParameters(Map<String, String> params) throws IOException {
        Map<String, String> session = server.session(params.get("sessionID"));
        JsonObject def = definition(session.get(FORMLET));
        JsonObject given = params.containsKey("__parameters__")
                ? JsonParser.parseString(params.get("__parameters__")).getAsJsonObject() : new JsonObject();
        keep(session, def, given);
        JsonObject answer = new JsonObject();
        answer.addProperty("sessionID", params.get("sessionID"));
        JsonObject kept = new JsonObject();
        for (Map.Entry<String, String> v : parameterValues(session).entrySet()) {
            kept.addProperty(v.getKey(), v.getValue());
        }
        answer.add("parameters", kept);
        return answer;
    }

    private static void keep(Map<String, String> session, JsonObject def, JsonObject given) {
        for (JsonElement e : array(def, "parameters")) {
            String name = OaData.str(e.getAsJsonObject(), "widgetName");
            String value = given.has(name) && !given.get(name).isJsonNull() ? given.get(name).getAsString() : "";
            session.put(PARAM_PREFIX + name, value);
        }
    }

    private static Map<String, String> parameterValues(Map<String, String> session) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : session.entrySet()) {
            if (e.getKey().startsWith(PARAM_PREFIX)) {
                values.put(e.getKey().substring(PARAM_PREFIX.length()), e.getValue());
            }
        }
        return values;
    }

    // ---- choices and dependence

    private JsonArray choicesOf(Map<String, String> params) throws IOException {
        Map<String, String> session = server.session(params.get("sessionID"));
        if (session == null || !session.containsKey(FORMLET)) {
            return new JsonArray();
        }
        JsonObject def = definition(session.get(FORMLET));
        JsonObject widget = findWidget(def, params.getOrDefault("widgetname", ""));
        if (widget == null) {
            return new JsonArray();
        }
        Map<String, String> values = new LinkedHashMap<>();
        String dependence = params.getOrDefault("dependence", "");
        if (!dependence.isEmpty()) {
            JsonObject dep = JsonParser.parseString(dependence).getAsJsonObject();
            for (String key : dep.keySet()) {
                values.put(key, dep.get(key).isJsonNull() ? "" : dep.get(key).getAsString());
            }
        }
        return choices(def, widget, values);
    }

    private JsonObject source(Map<String, String> params) throws IOException {
        Map<String, String> session = server.session(params.get("sessionID"));
        JsonObject answer = new JsonObject();
        if (session == null || !session.containsKey(FORMLET)) {
            return answer;
        }
        JsonObject def = definition(session.get(FORMLET));
        Map<String, String> values = parameterValues(session);
        String given = params.getOrDefault("__parameters__", "");
        if (!given.isEmpty()) {
            JsonObject o = JsonParser.parseString(given).getAsJsonObject();
            for (String key : o.keySet()) {
                values.put(key, o.get(key).isJsonNull() ? "" : o.get(key).getAsString());
            }
        }
        for (JsonElement name : JsonParser.parseString(params.getOrDefault("__widgetname__", "[]")).getAsJsonArray()) {
            JsonObject widget = findWidget(def, name.getAsString());
            if (widget != null) {
                JsonObject bind = new JsonObject();
                bind.add("data", choices(def, widget, values));
                bind.addProperty("value", "");
                answer.add(name.getAsString().toUpperCase(), bind);
            }
        }
        return answer;
    }

    private static JsonObject findWidget(JsonObject def, String name) {
        for (String key : Arrays.asList("parameters", "widgets")) {
            for (JsonElement e : array(def, key)) {
                if (OaData.str(e.getAsJsonObject(), "widgetName").equalsIgnoreCase(name)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** widget with controlAttr {data: its choices, value} and its value. */
    private JsonObject withChoices(JsonObject def, JsonObject widget, Map<String, String> values, String value) throws IOException {
        JsonObject copy = widget.deepCopy();
        copy.addProperty("value", value == null ? "" : value);
        if (widget.has("source")) {
            JsonObject control = copy.has("controlAttr") ? copy.getAsJsonObject("controlAttr") : new JsonObject();
            control.add("data", choices(def, widget, values));
            control.addProperty("value", value == null ? "" : value);
            copy.add("controlAttr", control);
            copy.remove("source");
        }
        return copy;
    }

    /** The distinct values of the source field among the rows its dependence values select. */
    private JsonArray choices(JsonObject def, JsonObject widget, Map<String, String> values) throws IOException {
        JsonArray result = new JsonArray();
        JsonObject source = widget.has("source") ? widget.getAsJsonObject("source") : null;
        if (source == null) {
            JsonObject control = widget.getAsJsonObject("controlAttr");
            return control != null && control.has("data") ? control.getAsJsonArray("data") : result;
        }
        String field = OaData.str(source, "field");
        JsonObject filterBy = source.has("filterBy") ? source.getAsJsonObject("filterBy") : new JsonObject();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonElement e : rows(def)) {
            JsonObject row = e.getAsJsonObject();
            boolean match = true;
            for (String dep : filterBy.keySet()) {
                String v = valueIgnoreCase(values, dep);
                if (!v.isEmpty() && !splitValues(v).contains(OaData.str(row, filterBy.get(dep).getAsString()))) {
                    match = false;
                }
            }
            if (match) {
                seen.add(OaData.str(row, field));
            }
        }
        for (String v : seen) {
            JsonObject item = new JsonObject();
            item.addProperty("text", v);
            item.addProperty("value", v);
            result.add(item);
        }
        return result;
    }

    private static String valueIgnoreCase(Map<String, String> values, String name) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue() == null ? "" : e.getValue();
            }
        }
        return "";
    }

    private static List<String> splitValues(String v) {
        List<String> list = new ArrayList<>();
        for (String s : v.split(",")) {
            list.add(s.trim());
        }
        return list;
    }

    // ---- values shown

    /** The rows the parameter values select: "filters" maps a parameter to a field, "like" fields match a part. */
    private JsonArray selectedRows(JsonObject def, Map<String, String> values) throws IOException {
        JsonObject filters = def.has("filters") ? def.getAsJsonObject("filters") : new JsonObject();
        JsonArray result = new JsonArray();
        for (JsonElement e : rows(def)) {
            JsonObject row = e.getAsJsonObject();
            boolean match = true;
            for (String name : filters.keySet()) {
                String v = valueIgnoreCase(values, name);
                String spec = filters.get(name).getAsString();
                if (v.isEmpty()) {
                    continue;
                }
                if (spec.startsWith("like:")) {
                    match &= OaData.str(row, spec.substring(5)).contains(v);
                } else {
                    match &= splitValues(v).contains(OaData.str(row, spec));
                }
            }
            if (match) {
                result.add(row);
            }
        }
        return result;
    }

    private String fill(String template, Map<String, String> values, JsonArray rows, String formlet) {
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String kind = m.group(1);
            String name = m.group(2);
            String replacement;
            if ("sum:".equals(kind)) {
                double sum = 0;
                for (JsonElement e : rows) {
                    JsonElement v = e.getAsJsonObject().get(name);
                    sum += v == null || v.isJsonNull() ? 0 : v.getAsDouble();
                }
                replacement = sum == Math.rint(sum) ? String.valueOf((long) sum) : String.valueOf(sum);
            } else if ("last:".equals(kind)) {
                List<JsonObject> stored = records(formlet);
                replacement = stored.isEmpty() ? "" : OaData.str(stored.get(stored.size() - 1), name);
            } else if ("rows".equals(name)) {
                replacement = String.valueOf(rows.size());
            } else if ("records".equals(name)) {
                replacement = String.valueOf(records(formlet).size());
            } else {
                String v = valueIgnoreCase(values, name);
                replacement = v.isEmpty() ? "全部" : v;
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    // ---- charts

    private static final String[] STOCK_FIELDS = {"volume", "open", "high", "low", "close"};

    /** The widget's chartOptions with the categories and series points of its chartData over rows. */
    private JsonObject chartOptions(JsonObject widget, JsonArray rows) throws IOException {
        JsonObject spec = widget.getAsJsonObject("chartData");
        JsonObject options = widget.has("chartOptions") ? widget.getAsJsonObject("chartOptions") : new JsonObject();
        JsonObject plot = options.has("plot") ? options.getAsJsonObject("plot") : new JsonObject();
        JsonObject match = spec.has("rows") ? spec.getAsJsonObject("rows") : new JsonObject();
        String category = OaData.str(spec, "category");
        boolean stock = spec.has("stock") && spec.get("stock").getAsBoolean();
        List<String> categories = new ArrayList<>();
        Map<String, JsonObject> rowOf = new LinkedHashMap<>();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            boolean matches = true;
            for (String field : match.keySet()) {
                matches &= match.get(field).getAsString().equals(OaData.str(row, field));
            }
            if (matches && !rowOf.containsKey(OaData.str(row, category))) {
                categories.add(OaData.str(row, category));
                rowOf.put(OaData.str(row, category), row);
            }
        }
        boolean anyData = false;
        JsonArray series = new JsonArray();
        for (JsonElement e : array(spec, "series")) {
            JsonObject one = e.getAsJsonObject().deepCopy();
            String field = stock ? "close" : OaData.str(one, "field");
            one.remove("field");
            JsonArray points = new JsonArray();
            for (String c : categories) {
                JsonObject row = rowOf.get(c);
                if (!number(row, field)) {
                    points.add(com.google.gson.JsonNull.INSTANCE);
                } else if (stock) {
                    JsonObject point = new JsonObject();
                    for (String f : STOCK_FIELDS) {
                        if (number(row, f)) {
                            point.add(f, row.get(f));
                        }
                    }
                    points.add(point);
                    anyData = true;
                } else {
                    points.add(row.get(field));
                    anyData = true;
                }
            }
            one.add("points", points);
            series.add(one);
        }
        JsonObject xAxis = plot.has("xAxis") ? plot.getAsJsonObject("xAxis") : new JsonObject();
        JsonArray names = new JsonArray();
        categories.forEach(names::add);
        xAxis.add("categories", names);
        plot.add("xAxis", xAxis);
        plot.add("series", series);
        if (!anyData && spec.has("noData")) {
            plot.addProperty("src", imageOf(OaData.str(spec, "noData")));
        }
        options.add("plot", plot);
        return options;
    }

    private static boolean number(JsonObject row, String field) {
        return row != null && row.has(field) && !row.get(field).isJsonNull();
    }

    /** A picture of the data directory as base64 (as the viewer reads images of options). */
    private String imageOf(String file) throws IOException {
        if (file.contains("/") || file.contains("..")) {
            throw new IOException("no image " + file);
        }
        return java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(dir.resolve(file)));
    }

    // ---- dbcommit

    private JsonObject dbcommit(Map<String, String> params) throws IOException {
        JsonObject values = JsonParser.parseString(params.getOrDefault("__parameters__", "{}")).getAsJsonObject();
        String id = values.has("sessionID") ? values.get("sessionID").getAsString() : params.getOrDefault("sessionID", "");
        Map<String, String> session = server.session(id);
        if (session == null || !session.containsKey(FORMLET)) {
            return exception("no form session " + id);
        }
        String formlet = session.get(FORMLET);
        JsonObject def = definition(formlet);
        values.remove("sessionID");
        records.computeIfAbsent(formlet, k -> java.util.Collections.synchronizedList(new ArrayList<>())).add(values);
        JsonObject commit = def.has("dbcommit") ? def.getAsJsonObject("dbcommit") : new JsonObject();
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("callback", fill(OaData.str(commit, "callback"), parameterValues(session), new JsonArray(), formlet));
        return answer;
    }

    // ---- files

    private JsonObject definition(String formlet) throws IOException {
        if (formlet == null || formlet.isEmpty() || formlet.contains("/") || formlet.contains("..")) {
            throw new IOException("no form " + formlet);
        }
        Path file = dir.resolve(formlet + ".json");
        if (!Files.exists(file)) {
            throw new IOException("no form " + formlet);
        }
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private JsonArray rows(JsonObject def) throws IOException {
        String data = OaData.str(def, "data");
        if (data.isEmpty()) {
            return new JsonArray();
        }
        try (Reader r = Files.newBufferedReader(dir.resolve(data), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonArray();
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject exception(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("exception", message);
        return o;
    }
}
