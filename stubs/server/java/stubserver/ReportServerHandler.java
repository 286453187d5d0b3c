// Stand-in for the report server the embedded viewer (com.fr.android) talks to: dispatches on op/cmd, keeps sessions; answers only the ops implemented below.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Mounted at /ReportServer. The viewer sends GET /ReportServer?op=..&cmd=..&name=value (a form body
 * of a POST is read too). Answers:
 * <ul>
 * <li>op=fr_server&cmd=server_info: the module versions of this server, the JSON object
 * {"support":[{"name":"FMobilePlate","version":..,"build":..},{"name":"BIPlate",..}]} that
 * ServerModelParser reads. The viewer asks for it the first time it contacts the server.</li>
 * <li>op=closesessionid&sessionID=..: ends the session; answers {"sessionID":..,"closed":true} or
 * false when there was no such session.</li>
 * <li>the report (.cpt) ops: a reportlet URL, fs_main, fr_view, fr_dialog, fr_favorite (see ReportOps).</li>
 * <li>the fill-in ops: fill-in reports (op=write), fr_write save/submit/upload (see WriteOps).</li>
 * <li>op=fr_bi: BI dashboards (see BiOps).</li>
 * <li>the form (.frm) ops: a formlet URL, fr_form, widget, dbcommit (see FormOps).</li>
 * <li>anything else: 404 {"exception":"unknown op"}.</li>
 * </ul>
 * Sessions are opened by the ops that show a report or a form (openSession), each with the
 * parameters it was opened with.
 */
public class ReportServerHandler implements HttpHandler {

    static final String REPORT_MODULE = "FMobilePlate";
    static final String REPORT_VERSION = "8.0.0";
    static final String BI_MODULE = "BIPlate";
    static final String BI_VERSION = "4.0.2";
    static final String BUILD = "2018.01.01";

    private static final String JSON = "application/json;charset=UTF-8";

    private final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final ReportOps reportOps = new ReportOps(this);
    private final BiOps biOps = new BiOps(this);
    private final WriteOps writeOps = new WriteOps(this, reportOps);
    private final FormOps formOps = new FormOps(this);

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = params(ex);
            String op = params.getOrDefault("op", "");
            String cmd = params.getOrDefault("cmd", "");
            requests.add(op + "/" + cmd);
            if ("fr_server".equals(op) && "server_info".equals(cmd)) {
                send(ex, 200, serverInfo().toString());
            } else if ("closesessionid".equals(op)) {
                String id = params.getOrDefault("sessionID", "");
                boolean closed = closeSession(id);
                JsonObject answer = new JsonObject();
                answer.addProperty("sessionID", id);
                answer.addProperty("closed", closed);
                send(ex, 200, answer.toString());
            } else if (writeOps.handles(op, params)) {
                send(ex, 200, writeOps.answer(op, cmd, params, ex));
            } else if (BiOps.handles(op)) {
                biOps.answer(cmd, params, ex);
            } else if (formOps.handles(op, params)) {
                send(ex, 200, formOps.answer(op, cmd, params, "http://" + ex.getRequestHeaders().getFirst("Host")));
            } else if (ReportOps.handles(op, params)) {
                send(ex, 200, reportOps.answer(op, cmd, params, "http://" + ex.getRequestHeaders().getFirst("Host")));
            } else {
                send(ex, 404, exception("unknown op"));
            }
        } catch (RuntimeException e) {
            send(ex, 500, exception(String.valueOf(e.getMessage())));
        }
    }

    private static JsonObject serverInfo() {
        JsonArray support = new JsonArray();
        support.add(module(REPORT_MODULE, REPORT_VERSION));
        support.add(module(BI_MODULE, BI_VERSION));
        JsonObject info = new JsonObject();
        info.add("support", support);
        return info;
    }

    private static JsonObject module(String name, String version) {
        JsonObject module = new JsonObject();
        module.addProperty("name", name);
        module.addProperty("version", version);
        module.addProperty("build", BUILD);
        return module;
    }

    private static String exception(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("exception", message);
        return o.toString();
    }

    /**
     * A new session holding the parameters it was opened with; returns its id.
     */
    public String openSession(Map<String, String> params) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        sessions.put(id, new LinkedHashMap<>(params));
        return id;
    }

    public boolean hasSession(String id) {
        return id != null && sessions.containsKey(id);
    }

    /**
     * The parameters of an open session, or null.
     */
    public Map<String, String> session(String id) {
        return id == null ? null : sessions.get(id);
    }

    public boolean closeSession(String id) {
        return id != null && sessions.remove(id) != null;
    }

    /**
     * "op/cmd" of every request so far, oldest first.
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseInto(params, ex.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseInto(params, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void parseInto(Map<String, String> params, String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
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

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", JSON);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
