// Stand-in for the report server's fill-in (write) operations: fill-in pages, temporary save, submit and image uploads, kept in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The fill-in ops of the stand-in report server. A fill-in report x.cpt is defined by
 * stubs/server/data/report/x.cpt.json with a "write" object: the sheet name, the column widths and
 * its cells [{label, field, value, widget: {type text|number|upload, allowBlank, errorMsg, regex,
 * maxlength, accept}}], one row each: the label in column 0, the editable cell in column 1.
 * <ul>
 * <li>GET /ReportServer?reportlet=x.cpt (with or without op=write), or op=fs_main&cmd=entry_report&id=x.cpt
 * of a fill-in report: opens a session and answers page 1 (a report without "write" opened with
 * op=write is answered by ReportOps as a view).</li>
 * <li>op=fr_view&cmd=page_content&sessionID of a fill-in session: the page again. A cell shows what
 * was saved for the report and not submitted yet, else what was submitted, else its default.</li>
 * <li>op=fr_write&cmd=save_temp&sessionID&__cells__ ([{col,row,value,text}]): keeps the values for
 * the report (this server's one user: the viewer logs in to no report server) until a submit, so
 * later sessions show them too; answers {"success":true,"saved":n}.</li>
 * <li>op=fr_write&cmd=submit_w_report&sessionID&__cells__: checks every cell (a blank cell whose
 * allowBlank is false, a value against its regex, unknown upload ids) and answers
 * {"exception": its errorMsg} on the first fault; otherwise keeps the values for the report and
 * answers {"success":true,"submitted":n}.</li>
 * <li>POST op=fr_write&cmd=upload_image&sessionID&filename (the picture as body): only jpg, png and
 * gif are taken. Stores it and answers {"attach_id","filename"}; the same picture again gets the
 * same id, another picture with a name already used gets "name(n).ext".</li>
 * </ul>
 */
public class WriteOps {

    private static final String WRITE = "__write__";
    private static final String[] PICTURES = {"jpg", "jpeg", "png", "gif"};

    private final ReportServerHandler server;
    private final ReportOps reportOps;
    /** reportlet → field → {value, text} of the last successful submit. */
    private final Map<String, Map<String, String[]>> submitted = new ConcurrentHashMap<>();
    /** reportlet → field → {value, text} saved (save_temp) since the last submit. */
    private final Map<String, Map<String, String[]>> saved = new ConcurrentHashMap<>();
    /** attach id → the stored upload. */
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger nextUpload = new AtomicInteger(1);

    private static final class Upload {
        final String session;
        final String name;
        final byte[] bytes;

        Upload(String session, String name, byte[] bytes) {
            this.session = session;
            this.name = name;
            this.bytes = bytes;
        }
    }

    public WriteOps(ReportServerHandler server, ReportOps reportOps) {
        this.server = server;
        this.reportOps = reportOps;
    }

    /** Whether the request is one of these ops. */
    public boolean handles(String op, Map<String, String> params) {
        if ("fr_write".equals(op) || ("write".equals(op) && params.containsKey("reportlet"))) {
            return true;
        }
        if (op.isEmpty() && params.containsKey("reportlet")) {
            return isFillIn(params.get("reportlet"));
        }
        if ("fs_main".equals(op)) {
            return isFillIn(params.get("id"));
        }
        if ("fr_view".equals(op)) {
            Map<String, String> session = server.session(params.get("sessionID"));
            return session != null && session.containsKey(WRITE);
        }
        return false;
    }

    /** The JSON answer. */
    public String answer(String op, String cmd, Map<String, String> params, HttpExchange ex) {
        try {
            switch (op) {
                case "":
                case "write":
                    if (!isFillIn(params.get("reportlet"))) {
                        return reportOps.answer("", cmd, params, "http://" + ex.getRequestHeaders().getFirst("Host"));
                    }
                    return entry(params.get("reportlet")).toString();
                case "fs_main":
                    return entry(params.get("id")).toString();
                case "fr_view":
                    return pageOf(params.get("sessionID")).toString();
                case "fr_write":
                    if ("save_temp".equals(cmd)) {
                        return save(params).toString();
                    } else if ("submit_w_report".equals(cmd)) {
                        return submit(params).toString();
                    } else if ("upload_image".equals(cmd)) {
                        return upload(params, readAll(ex.getRequestBody())).toString();
                    }
                    return ReportOps.exception("unknown fill-in command " + cmd).toString();
                default:
                    return ReportOps.exception("unknown op " + op).toString();
            }
        } catch (IOException | RuntimeException e) {
            return ReportOps.exception(String.valueOf(e.getMessage())).toString();
        }
    }

    // ---- pages

    private JsonObject entry(String reportlet) throws IOException {
        JsonObject def = reportOps.definition(reportlet);
        Map<String, String> values = new LinkedHashMap<>();
        values.put("reportlet", reportlet);
        values.put(WRITE, "true");
        String id = server.openSession(values);
        JsonObject answer = page(def, server.session(id));
        answer.addProperty("sessionid", id);
        answer.addProperty("title", OaData.str(def, "title"));
        return answer;
    }

    private JsonObject pageOf(String sessionID) throws IOException {
        Map<String, String> values = server.session(sessionID);
        if (values == null) {
            return ReportOps.exception("no session " + sessionID);
        }
        JsonObject page = page(reportOps.definition(values.get("reportlet")), values);
        page.addProperty("sessionID", sessionID);
        return page;
    }

    /** The one page of the fill-in report: a label and an editable cell per row. */
    private JsonObject page(JsonObject def, Map<String, String> values) {
        JsonObject write = def.getAsJsonObject("write");
        String reportlet = values.get("reportlet");
        JsonArray widths = new JsonArray();
        widths.add(write.has("labelWidth") ? write.get("labelWidth").getAsInt() : 80);
        widths.add(write.has("valueWidth") ? write.get("valueWidth").getAsInt() : 200);
        JsonArray heights = new JsonArray();
        JsonArray cells = new JsonArray();
        JsonArray defined = write.getAsJsonArray("cells");
        for (int r = 0; r < defined.size(); r++) {
            JsonObject d = defined.get(r).getAsJsonObject();
            String field = OaData.str(d, "field");
            JsonObject labelStyle = new JsonObject();
            labelStyle.addProperty("bold", true);
            labelStyle.addProperty("background", "#E6F0FB");
            cells.add(ReportOps.cell(r, 0, OaData.str(d, "label"), labelStyle));

            String[] current = current(reportlet, d);
            JsonObject cell = ReportOps.cell(r, 1, current[1], new JsonObject());
            cell.addProperty("value", current[0]);
            JsonObject widget = d.has("widget") ? d.getAsJsonObject("widget").deepCopy() : new JsonObject();
            widget.addProperty("widgetName", field);
            widget.addProperty("location", "B" + (r + 1));
            widget.addProperty("value", current[0]);
            cell.add("widget", widget);
            cells.add(cell);
            heights.add(36);
        }
        JsonObject content = new JsonObject();
        content.add("columnWidth", widths);
        content.add("rowHeight", heights);
        content.add("cells", cells);

        JsonObject sheet = new JsonObject();
        sheet.addProperty("name", OaData.str(write, "sheet"));
        sheet.addProperty("pages", 1);
        JsonArray sheets = new JsonArray();
        sheets.add(sheet);

        JsonObject page = new JsonObject();
        page.addProperty("reportlet", reportlet);
        page.addProperty("currentPageIndex", 1);
        page.addProperty("reportTotalPage", 1);
        page.addProperty("sheetTotalPage", 1);
        page.addProperty("reportIndex", 0);
        page.add("sheets", sheets);
        page.add("pageContent", content);
        return page;
    }

    /** {value, text} of a cell: saved, else submitted, else the default. */
    private String[] current(String reportlet, JsonObject d) {
        String field = OaData.str(d, "field");
        Map<String, String[]> kept = saved.get(reportlet);
        if (kept != null && kept.containsKey(field)) {
            return kept.get(field).clone();
        }
        Map<String, String[]> done = submitted.get(reportlet);
        if (done != null && done.containsKey(field)) {
            return done.get(field).clone();
        }
        String value = OaData.str(d, "value");
        return new String[]{value, value};
    }

    // ---- save and submit

    private JsonObject save(Map<String, String> params) throws IOException {
        Map<String, String> values = server.session(params.get("sessionID"));
        if (values == null || !values.containsKey(WRITE)) {
            return ReportOps.exception("no fill-in session " + params.get("sessionID"));
        }
        JsonArray defined = reportOps.definition(values.get("reportlet")).getAsJsonObject("write").getAsJsonArray("cells");
        int n = 0;
        for (JsonElement e : cells(params)) {
            JsonObject c = e.getAsJsonObject();
            int row = c.has("row") ? c.get("row").getAsInt() : -1;
            if (row < 0 || row >= defined.size()) {
                continue;
            }
            String field = OaData.str(defined.get(row).getAsJsonObject(), "field");
            saved.computeIfAbsent(values.get("reportlet"), k -> new ConcurrentHashMap<>())
                    .put(field, new String[]{OaData.str(c, "value"), c.has("text") ? OaData.str(c, "text") : OaData.str(c, "value")});
            n++;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("saved", n);
        return answer;
    }

    private JsonObject submit(Map<String, String> params) throws IOException {
        String sessionID = params.get("sessionID");
        Map<String, String> values = server.session(sessionID);
        if (values == null || !values.containsKey(WRITE)) {
            return ReportOps.exception("no fill-in session " + sessionID);
        }
        String reportlet = values.get("reportlet");
        JsonArray defined = reportOps.definition(reportlet).getAsJsonObject("write").getAsJsonArray("cells");
        Map<Integer, JsonObject> given = new LinkedHashMap<>();
        for (JsonElement e : cells(params)) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("row")) {
                given.put(c.get("row").getAsInt(), c);
            }
        }
        Map<String, String[]> result = new LinkedHashMap<>();
        for (int r = 0; r < defined.size(); r++) {
            JsonObject d = defined.get(r).getAsJsonObject();
            JsonObject widget = d.has("widget") ? d.getAsJsonObject("widget") : new JsonObject();
            String field = OaData.str(d, "field");
            String[] cell = given.containsKey(r)
                    ? new String[]{OaData.str(given.get(r), "value"), OaData.str(given.get(r), "text")}
                    : current(reportlet, d);
            String value = cell[0].trim();
            String message = widget.has("errorMsg") ? OaData.str(widget, "errorMsg") : OaData.str(d, "label") + ": " + value;
            if (value.isEmpty() && widget.has("allowBlank") && !widget.get("allowBlank").getAsBoolean()) {
                return ReportOps.exception(message);
            }
            String regex = OaData.str(widget, "regex");
            if (!value.isEmpty() && !regex.isEmpty() && !value.matches(regex)) {
                return ReportOps.exception(message);
            }
            if ("upload".equals(OaData.str(widget, "type")) && !value.isEmpty()) {
                StringBuilder names = new StringBuilder();
                String[] ids = value.split(",");
                int max = widget.has("maxlength") ? widget.get("maxlength").getAsInt() : 0;
                if (max > 0 && ids.length > max) {
                    return ReportOps.exception(message);
                }
                for (String id : ids) {
                    Upload upload = uploads.get(id.trim());
                    if (upload == null) {
                        return ReportOps.exception("no upload " + id);
                    }
                    names.append(names.length() == 0 ? "" : ",").append(upload.name);
                }
                cell = new String[]{value, names.toString()};
            } else if (cell[1].isEmpty()) {
                cell = new String[]{value, value};
            }
            result.put(field, cell);
        }
        submitted.computeIfAbsent(reportlet, k -> new ConcurrentHashMap<>()).putAll(result);
        saved.remove(reportlet);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("submitted", result.size());
        return answer;
    }

    private static JsonArray cells(Map<String, String> params) {
        String cells = params.get("__cells__");
        return cells == null || cells.isEmpty() ? new JsonArray() : JsonParser.parseString(cells).getAsJsonArray();
    }

    // ---- uploads

    private JsonObject upload(Map<String, String> params, byte[] bytes) {
        String sessionID = params.getOrDefault("sessionID", "");
        if (server.session(sessionID) == null) {
            return ReportOps.exception("no session " + sessionID);
        }
        String filename = params.getOrDefault("filename", "").replace('/', '_').replace('\\', '_');
        String ext = filename.lastIndexOf('.') < 0 ? "" : filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (!Arrays.asList(PICTURES).contains(ext)) {
            return ReportOps.exception("只能上传图片 (jpg/png/gif): " + filename);
        }
        if (bytes.length == 0) {
            return ReportOps.exception("empty upload " + filename);
        }
        String name = filename;
        for (Map.Entry<String, Upload> e : uploads.entrySet()) {
            Upload u = e.getValue();
            if (u.session.equals(sessionID) && u.name.equals(filename) && Arrays.equals(u.bytes, bytes)) {
                return uploaded(e.getKey(), u.name);
            }
        }
        String base = filename.substring(0, filename.length() - ext.length() - 1);
        for (int n = 1; nameUsed(name); n++) {
            name = base + "(" + n + ")." + ext;
        }
        String id = "att" + nextUpload.getAndIncrement();
        uploads.put(id, new Upload(sessionID, name, bytes));
        return uploaded(id, name);
    }

    private boolean nameUsed(String name) {
        for (Upload u : uploads.values()) {
            if (u.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject uploaded(String id, String name) {
        JsonObject answer = new JsonObject();
        answer.addProperty("attach_id", id);
        answer.addProperty("filename", name);
        return answer;
    }

    // ---- files

    private boolean isFillIn(String reportlet) {
        try {
            return reportlet != null && reportOps.definition(reportlet).has("write");
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
