// Stand-in for the OA app's back end (the real one can't be had): JSON API, files, QR image and the web pages under /oa/.
// Run: mvn -q -o test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quarotro.oa.common.DES3;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    private static final String JSON = "application/json;charset=UTF-8";
    private static final String HTML = "text/html;charset=UTF-8";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** For data put into page scripts: it escapes <, >, &, = and ' so the JSON is safe inside HTML. */
    private static final Gson GSON = new Gson();
    private static final Gson API = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService pool;
    private final OaData data;
    private boolean log;

    private StubServer(HttpServer server, ExecutorService pool, OaData data) {
        this.server = server;
        this.pool = pool;
        this.data = data;
    }

    /** Starts on the port (0 = any free port) of the loopback address, with the data of stubs/server/data. */
    public static StubServer start(int port) {
        try {
            OaData data = new OaData(OaData.projectDir().resolve("stubs/server/data"));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "oa-stub-server");
                t.setDaemon(true);
                return t;
            });
            StubServer s = new StubServer(server, pool, data);
            server.createContext("/oa/", s::handle);
            server.createContext("/ReportServer", new stubserver.ReportServerHandler());
            server.setExecutor(pool);
            server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/oa/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = 18080;
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(OaData.projectDir().resolve("src/main/assets/appconfig.properties"),
                StandardCharsets.UTF_8)) {
            p.load(r);
            int configured = URI.create(p.getProperty("server_url", "").trim()).getPort();
            if (configured > 0) {
                port = configured;
            }
        } catch (Exception e) {
            System.err.println("appconfig.properties not read (" + e + "), using port " + port);
        }
        StubServer s = start(port);
        s.log = true;
        System.out.println("OA stand-in server at " + s.baseUrl() + " (report server at http://localhost:" + s.port() + "/ReportServer)");
        Thread.currentThread().join();
    }

    // ---- dispatch

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/oa/".length());
        try {
            if (path.equals("app/update")) {
                update(ex);
            } else if (path.startsWith("app/download/")) {
                apk(ex, path.substring("app/download/".length()));
            } else if (path.equals("user/login")) {
                login(ex);
            } else if (path.equals("user/info")) {
                info(ex);
            } else if (path.equals("user/logout")) {
                logout(ex);
            } else if (path.equals("push/get")) {
                pushGet(ex);
            } else if (path.equals("file/download")) {
                fileDownload(ex);
            } else if (path.startsWith("files/")) {
                byte[] b = data.file(path.substring("files/".length()));
                if (b == null) {
                    json(ex, 404, fail("文件不存在"));
                } else {
                    send(ex, 200, typeOf(path), b);
                }
            } else if (path.equals("img/erweima.png")) {
                send(ex, 200, "image/png", erweima(ex));
            } else if (path.startsWith("pages/")) {
                pages(ex, path.substring("pages/".length()));
            } else {
                json(ex, 404, fail("unknown address: " + path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                json(ex, 500, fail(e.toString()));
            } catch (IOException ignored) {
                // the reply had already begun
            }
        } finally {
            if (log) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + ex.getResponseCode());
            }
            ex.close();
        }
    }

    // ---- JSON API

    private void update(HttpExchange ex) throws IOException {
        JsonObject req = decoded(ex);
        String appName = OaData.str(req, "appName");
        JsonObject v = req == null || !data.versions.has(appName) ? null : data.versions.getAsJsonObject(appName);
        String version = OaData.str(req, "version");
        int[] current = parseVersion(version);
        if (v != null && current != null && data.versions.has(appName + "/" + current[0])) {
            v = data.versions.getAsJsonObject(appName + "/" + current[0]); // the release line of the installed major
        }
        if (req == null) {
            json(ex, 200, fail("请求数据格式错误"));
        } else if (v == null) {
            json(ex, 200, fail("未知的应用：" + appName));
        } else if (current == null) {
            json(ex, 200, fail("版本号无效：" + version));
        } else {
            String latest = OaData.str(v, "latest");
            String min = OaData.str(v, "min");
            boolean newer = compare(current, parseVersion(latest)) < 0;
            boolean force = newer && (OaData.str(v, "force").equals("1") || compare(current, parseVersion(min)) < 0);
            JsonObject o = ok();
            o.addProperty("ForceUpdate", force ? "1" : "0");
            // Up to date (or newer than the server knows): the client's own version, so no client prompts.
            o.addProperty("PlatNewVer", newer ? latest : version);
            o.addProperty("PlatUpdates", newer ? OaData.str(v, "updates") : "已经是最新版本");
            o.addProperty("PlatDownloadUrl", base(ex) + "app/download/" + OaData.str(v, "apk"));
            o.addProperty("PlatMinVer", min);
            json(ex, 200, o);
        }
    }

    private void apk(HttpExchange ex, String name) throws IOException {
        for (Map.Entry<String, JsonElement> e : data.versions.entrySet()) {
            JsonObject v = e.getValue().getAsJsonObject();
            if (OaData.str(v, "apk").equals(name)) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bos)) {
                    zip.putNextEntry(new ZipEntry("version.txt"));
                    zip.write(("appName=" + e.getKey() + "\nversion=" + OaData.str(v, "latest") + "\n")
                            .getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                send(ex, 200, "application/vnd.android.package-archive", bos.toByteArray());
                return;
            }
        }
        json(ex, 404, fail("安装包不存在"));
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex, true);
        JsonObject u = data.login(p.getOrDefault("userCode", ""), p.getOrDefault("password", ""));
        JsonObject o;
        if (u == null) {
            o = fail("用户名或密码错误");
            o.addProperty("ResponseObject", "");
        } else {
            o = ok();
            o.addProperty("ResponseObject", data.newSession(OaData.str(u, "userCode")));
        }
        json(ex, 200, o);
    }

    private void info(HttpExchange ex) throws IOException {
        String sid = params(ex, false).get("sid");
        JsonObject u = data.userBySid(sid);
        if (u == null) {
            json(ex, 200, fail("登录已过期，请重新登录"));
            return;
        }
        JsonObject baseUser = new JsonObject();
        baseUser.addProperty("IsignatureFlag", OaData.str(u, "IsignatureFlag"));
        baseUser.addProperty("UserCode", OaData.str(u, "userCode"));
        baseUser.addProperty("UserName", OaData.str(u, "name"));
        JsonObject baseEmp = new JsonObject();
        baseEmp.addProperty("HireDate", OaData.str(u, "HireDate"));
        JsonObject o = ok();
        o.add("BaseUser", baseUser);
        o.add("BaseEmp", baseEmp);
        // The app's HTTP client keeps cookies, so its later logout carries this session.
        ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/oa/");
        json(ex, 200, o);
    }

    private void logout(HttpExchange ex) throws IOException {
        for (String sid : cookies(ex, "sid")) {
            data.endSession(sid);
        }
        ex.getResponseHeaders().add("Set-Cookie", "sid=; Path=/oa/; Max-Age=0");
        JsonObject o = ok();
        o.addProperty("ErrorMessage", "退出成功");
        json(ex, 200, o);
    }

    private void pushGet(HttpExchange ex) throws IOException {
        JsonObject req = decoded(ex);
        String id = OaData.str(req, "id");
        if (req == null) {
            json(ex, 200, fail("请求数据格式错误"));
        } else if (!data.push.has(id)) {
            json(ex, 200, fail("消息不存在：" + id));
        } else {
            json(ex, 200, data.push.getAsJsonObject(id));
        }
    }

    private void fileDownload(HttpExchange ex) throws IOException {
        JsonObject req = decoded(ex);
        JsonObject user = null;
        for (String sid : cookies(ex, "sid")) {
            user = user != null ? user : data.userBySid(sid);
        }
        if (req == null) {
            json(ex, 400, fail("请求数据格式错误"));
        } else if (user == null || !OaData.str(user, "userCode").equals(OaData.str(req, "userCode"))) {
            json(ex, 403, fail("登录已过期，请重新登录"));
        } else {
            // fileUrl is the filePath the page gave (…/oa/files/<name>); its last segment names the file.
            String url = OaData.str(req, "fileUrl");
            String name = url.isEmpty() ? OaData.str(req, "fileName") : decode(url.substring(url.lastIndexOf('/') + 1));
            byte[] b = data.file(name);
            if (b == null) {
                json(ex, 404, fail("文件不存在"));
            } else {
                send(ex, 200, typeOf(name), b);
            }
        }
    }

    private byte[] erweima(HttpExchange ex) throws Exception {
        String apk = "";
        for (Map.Entry<String, JsonElement> e : data.versions.entrySet()) {
            apk = OaData.str(e.getValue().getAsJsonObject(), "apk");
            break;
        }
        BitMatrix m = new QRCodeWriter().encode(base(ex) + "app/download/" + apk, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    // ---- pages (the app's screens, talking to native code through the JS bridge)

    private static final String BRIDGE_JS = ""
            + "function bridge(f){if(window.WebViewJavascriptBridge){f(WebViewJavascriptBridge)}else{"
            + "document.addEventListener('WebViewJavascriptBridgeReady',function(){f(WebViewJavascriptBridge)},false)}}\n"
            + "bridge(function(b){if(b.init){try{b.init(function(m,r){if(r){r('')}})}catch(e){}}});\n"
            + "function call(n,d,cb){bridge(function(b){b.callHandler(n,typeof d==='string'?d:JSON.stringify(d),cb||function(){})})}\n"
            + "function on(n,f){bridge(function(b){b.registerHandler(n,function(d,r){f(d,r||function(){})})})}\n"
            + "function obj(d){return typeof d==='string'?(d?JSON.parse(d):{}):d}\n"
            + "function detail(t){call('APPPushViewDetail',{url:t.url,data:'',method:'',title:t.title,navigationBar:''})}\n";

    private void pages(HttpExchange ex, String name) throws IOException {
        Map<String, String> p = params(ex, "POST".equals(ex.getRequestMethod()));
        String sid = p.get("sid");
        JsonObject u = data.userBySid(sid);
        if (u == null) {
            for (String c : cookies(ex, "sid")) {
                if (u == null && data.userBySid(c) != null) {
                    sid = c;
                    u = data.userBySid(c);
                }
            }
        }
        if (u == null) {
            page(ex, 200, "登录超时", "<p>登录已过期，请重新登录。</p>", "call('APPSessionTimeOut','');");
            return;
        }
        // A page reloaded without ?sid= (the app's refresh button) finds the session in this cookie.
        ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/oa/");
        String me = OaData.str(u, "userCode");
        String q = "sid=" + enc(sid) + "&userCode=" + enc(me);
        switch (name) {
            case "newTask.html":
            case "processedTask.html":
                taskList(ex, me, name.equals("newTask.html"));
                break;
            case "contacts.html":
                contacts(ex);
                break;
            case "more.html":
                links(ex, "更多", data.more.getAsJsonArray("menu"), "detail");
                break;
            case "reports.html": {
                JsonArray reports = new JsonArray();
                for (JsonElement e : data.more.getAsJsonArray("reports")) {
                    reports.add(report(ex, e.getAsJsonObject()));
                }
                links(ex, "统计报表", reports, "function(t){call('APPPushReportView',t)}");
                break;
            }
            case "messages.html": {
                JsonArray mine = new JsonArray();
                for (Map.Entry<String, JsonElement> e : data.push.entrySet()) {
                    if (OaData.str(e.getValue().getAsJsonObject(), "userCode").equals(me)) {
                        mine.add(e.getValue());
                    }
                }
                links(ex, "消息通知", mine, "detail");
                break;
            }
            case "profile.html":
                profile(ex, u);
                break;
            case "detail.html":
                detail(ex, me, p, q);
                break;
            case "select.html":
                select(ex, me, data.task(p.getOrDefault("taskId", ""), me));
                break;
            default:
                page(ex, 404, "页面不存在", "<p>页面不存在：" + esc(name) + "</p>", "");
        }
    }

    private void taskList(HttpExchange ex, String me, boolean todo) throws IOException {
        List<JsonObject> items = data.tasks(me, todo ? "todo" : "done");
        JsonArray js = new JsonArray();
        StringBuilder b = new StringBuilder("<ul>");
        for (int i = 0; i < items.size(); i++) {
            JsonObject t = items.get(i);
            JsonObject link = new JsonObject();
            link.addProperty("url", "detail.html?id=" + enc(OaData.str(t, "id")));
            link.addProperty("title", OaData.str(t, "type"));
            js.add(link);
            b.append("<li><a href=\"#\" onclick=\"detail(D[").append(i).append("]);return false\">")
                    .append(esc(OaData.str(t, "title"))).append("</a><br><small>")
                    .append(esc(OaData.str(t, "applicant"))).append(" · ")
                    .append(esc(OaData.str(t, todo ? "date" : "doneDate"))).append("</small></li>");
        }
        b.append("</ul>");
        if (items.isEmpty()) {
            b.append("<p>").append(todo ? "暂无待办事项" : "暂无已办事项").append("</p>");
        }
        String title = (todo ? "待办" : "已办") + "(" + items.size() + ")";
        String script = "var D=" + GSON.toJson(js) + ";\n";
        if (todo) {
            JsonObject rows = new JsonObject();
            rows.addProperty("title", title);
            JsonObject count = new JsonObject();
            count.addProperty("approvalCount", String.valueOf(items.size()));
            rows.add("data", count);
            script += "call('APPShowTotalRows'," + GSON.toJson(rows) + ");\n"
                    + "on('pushMsg',function(d,r){var m=obj(d);if(m.url){detail(m)}r('ok')});\n"
                    + "on('sublimtStart',function(d,r){r('ok');location.reload()});\n";
        }
        page(ex, 200, title, "<h3>" + title + "</h3>" + b, script);
    }

    private void contacts(HttpExchange ex) throws IOException {
        JsonArray nums = new JsonArray();
        StringBuilder b = new StringBuilder("<ul>");
        for (int i = 0; i < data.contacts.size(); i++) {
            JsonObject c = data.contacts.get(i).getAsJsonObject();
            JsonArray n = new JsonArray();
            b.append("<li><b>").append(esc(OaData.str(c, "name"))).append("</b> ")
                    .append(esc(OaData.str(c, "dept"))).append("<br>");
            for (String k : new String[]{"mobile", "phone"}) {
                if (!OaData.str(c, k).isEmpty()) {
                    n.add(OaData.str(c, k));
                    b.append("<a href=\"tel:").append(esc(OaData.str(c, k))).append("\">")
                            .append(esc(OaData.str(c, k))).append("</a> ");
                }
            }
            JsonObject sheet = new JsonObject();
            sheet.add("data", n);
            nums.add(sheet);
            b.append("<br><a href=\"mailto:").append(esc(OaData.str(c, "email"))).append("\">")
                    .append(esc(OaData.str(c, "email"))).append("</a> <button onclick=\"call('APPShowSheetAlert',N[")
                    .append(i).append("])\">拨号</button></li>");
        }
        page(ex, 200, "通讯录", "<h3>通讯录</h3>" + b + "</ul>", "var N=" + GSON.toJson(nums) + ";");
    }

    /** A list of {title,...} entries; a click passes the entry to the JS function named by onClick. */
    private void links(HttpExchange ex, String title, JsonArray items, String onClick) throws IOException {
        StringBuilder b = new StringBuilder("<h3>" + esc(title) + "</h3><ul>");
        for (int i = 0; i < items.size(); i++) {
            b.append("<li><a href=\"#\" onclick=\"G(D[").append(i).append("]);return false\">")
                    .append(esc(OaData.str(items.get(i).getAsJsonObject(), "title"))).append("</a></li>");
        }
        page(ex, 200, title, b + "</ul>", "var D=" + GSON.toJson(items) + ";var G=" + onClick + ";");
    }

    private JsonObject report(HttpExchange ex, JsonObject r) {
        JsonObject o = new JsonObject();
        o.addProperty("title", OaData.str(r, "title"));
        o.addProperty("url", OaData.str(r, "bi").isEmpty()
                ? root(ex) + "ReportServer?reportlet=" + enc(OaData.str(r, "reportlet"))
                : root(ex) + "ReportServer?op=fr_bi&cmd=bi_init&id=" + enc(OaData.str(r, "bi")));
        return o;
    }

    private void profile(HttpExchange ex, JsonObject u) throws IOException {
        String hire = OaData.str(u, "HireDate");
        long days = ChronoUnit.DAYS.between(LocalDate.parse(hire.split(" ")[0]), LocalDate.now());
        String body = "<h3>" + esc(OaData.str(u, "name")) + "</h3>"
                + "<img id=\"avatar\" alt=\"头像\" width=\"96\" height=\"96\"><br>"
                + "<button onclick=\"call('APPCameraAction','')\">更换头像</button>"
                + "<p>工号：" + esc(OaData.str(u, "userCode")) + "</p>"
                + "<p>入职日期：" + esc(hire.split(" ")[0]) + "（已入职 " + days + " 天）</p>"
                + "<p>电子签名：" + (OaData.str(u, "IsignatureFlag").equals("1") ? "已开通" : "未开通") + "</p>"
                + "<p id=\"state\"></p>";
        String script = "on('starLoad',function(d,r){document.getElementById('state').textContent='';r('ok')});\n"
                + "on('getPicflowler',function(d,r){var a=obj(d);if(a.length){"
                + "document.getElementById('avatar').src='data:image/jpeg;base64,'+a[0].file;"
                + "document.getElementById('state').textContent='已选择：'+a[0].fileName}r('ok')});";
        page(ex, 200, "我", body, script);
    }

    private void detail(HttpExchange ex, String me, Map<String, String> p, String q) throws IOException {
        String id = p.getOrDefault("id", "");
        String alert = "";
        if ("POST".equals(ex.getRequestMethod()) && "approve".equals(p.get("action"))) {
            boolean done = data.approve(id, me, p.getOrDefault("opinion", ""), p.getOrDefault("next", ""),
                    LocalDateTime.now().format(TIME));
            // APPSelectFlash makes the to-do tab call sublimtStart (reload) when it comes back.
            alert = done ? "call('APPSelectFlash','');call('APPAlert','审批成功');"
                    : "call('APPAlert','该事项已办理或不存在');";
        }
        JsonObject t = data.task(id, me);
        if (t == null) {
            page(ex, 404, "详情", "<p>事项不存在或无权查看。</p>", alert + "call('pushViewController',{right:[],left:[]});");
            return;
        }
        boolean todo = OaData.str(t, "status").equals("todo");
        StringBuilder b = new StringBuilder("<h3>" + esc(OaData.str(t, "title")) + "</h3>");
        b.append("<p>类型：").append(esc(OaData.str(t, "type"))).append("<br>申请人：").append(esc(OaData.str(t, "applicant")))
                .append("<br>申请时间：").append(esc(OaData.str(t, "date"))).append("</p><p>")
                .append(esc(OaData.str(t, "content"))).append("</p>");
        JsonArray files = attachments(ex, t, b);
        JsonObject rep = new JsonObject();
        if (!OaData.str(t, "reportlet").isEmpty()) {
            JsonObject r = new JsonObject();
            r.addProperty("title", OaData.str(t, "type") + "统计");
            r.addProperty("reportlet", OaData.str(t, "reportlet"));
            rep = report(ex, r);
            b.append("<p><a href=\"#\" onclick=\"call('APPPushReportView',R);return false\">查看")
                    .append(esc(OaData.str(rep, "title"))).append("报表</a></p>");
        }
        // Header buttons (pushViewController): back; to-do: approve after a confirm dialog, share;
        // done: refresh (page call), messages (link), a toast.
        JsonObject nav = new JsonObject();
        JsonArray right = new JsonArray();
        JsonArray left = new JsonArray();
        left.add(button("To_Back", "返回", "toback_1", "", null));
        if (todo) {
            JsonObject info = new JsonObject();
            info.addProperty("title", OaData.str(t, "title"));
            info.addProperty("content", OaData.str(t, "content"));
            info.addProperty("imageUrl", "");
            info.addProperty("shareUrl", base(ex) + "pages/detail.html?id=" + enc(id));
            right.add(button("", "同意", "DIALOG//取消&同意#jsName//approve", "确定同意该申请吗？", null));
            right.add(button("Common_Image_Share", "分享", "share", "", info));
            b.append("<form id=\"f\" method=\"post\" action=\"detail.html?id=").append(esc(enc(id))).append("&amp;")
                    .append(esc(q)).append("\"><input type=\"hidden\" name=\"action\" value=\"approve\">")
                    .append("<input type=\"hidden\" name=\"next\" id=\"next\">")
                    .append("<p>下一审批人：<span id=\"nextName\">（无）</span> <a href=\"#\" onclick=\"call('APPPushSelectView',")
                    .append("{url:'select.html?taskId=").append(esc(enc(id))).append("',data:'',method:'',title:'选择审批人',")
                    .append("navigationBar:''});return false\">选择</a></p>")
                    .append("<p>审批意见：<br><textarea name=\"opinion\" rows=\"3\"></textarea></p>")
                    .append("<button type=\"submit\">同意</button></form>");
        } else {
            String next = OaData.str(t, "nextApprover");
            b.append("<p>办理结果：").append(esc(OaData.str(t, "result"))).append("（").append(esc(OaData.str(t, "doneDate")))
                    .append("）<br>审批意见：").append(esc(OaData.str(t, "opinion")))
                    .append(next.isEmpty() ? "" : "<br>下一审批人：" + esc(data.users.containsKey(next) ? OaData.str(data.users.get(next), "name") : next))
                    .append("</p><p><a href=\"viewCloseRefresh\">返回列表</a> <a href=\"viewClose\">关闭</a></p>");
            left.add(button("", "刷新", "jsName_refresh", "", null));
            right.add(button("", "消息", base(ex) + "pages/messages.html", "", null));
            right.add(button("", "说明", "TOAST//", "该事项已办结，仅供查看", null));
        }
        nav.add("right", right);
        nav.add("left", left);
        String script = "var A=" + GSON.toJson(files) + ";var R=" + GSON.toJson(rep) + ";\n"
                + "call('pushViewController'," + GSON.toJson(nav) + ");\n" + alert + "\n"
                + "on('approve',function(d,r){r('ok');var f=document.getElementById('f');if(f){f.submit()}});\n"
                + "on('refresh',function(d,r){r('ok');location.reload()});\n"
                + "on('selectDone',function(d,r){var s=obj(d);document.getElementById('next').value=s.userCode;"
                + "document.getElementById('nextName').textContent=s.name;r('ok')});\n"
                + ATTACHMENT_DONE;
        page(ex, 200, OaData.str(t, "type"), b.toString(), script);
    }

    private static final String ATTACHMENT_DONE =
            "on('attachmentDone',function(d,r){var e=document.getElementById('att'+d);if(e){e.textContent='已下载'}r('ok')});";

    /** Lists the task's attachments into b (a click calls APPShowAttachment) and returns their call data. */
    private JsonArray attachments(HttpExchange ex, JsonObject t, StringBuilder b) {
        JsonArray files = new JsonArray();
        JsonArray atts = t.has("attachments") ? t.getAsJsonArray("attachments") : new JsonArray();
        for (int i = 0; i < atts.size(); i++) {
            String f = atts.get(i).getAsString();
            JsonObject d = new JsonObject();
            d.addProperty("No", String.valueOf(i + 1));
            d.addProperty("filePath", base(ex) + "files/" + enc(f));
            d.addProperty("fileName", f);
            JsonObject a = new JsonObject();
            a.addProperty("method", "attachmentDone");
            a.add("data", d);
            files.add(a);
            b.append(i == 0 ? "<p>附件：" : "<br>").append("<a href=\"#\" onclick=\"call('APPShowAttachment',A[").append(i)
                    .append("]);return false\">").append(esc(f)).append("</a> <span id=\"att").append(i + 1).append("\"></span>");
        }
        b.append(atts.size() > 0 ? "</p>" : "");
        return files;
    }

    private static JsonObject button(String imageName, String buttonName, String url, String prompt, JsonObject info) {
        JsonObject o = new JsonObject();
        o.addProperty("imageName", imageName);
        o.addProperty("buttonName", buttonName);
        o.addProperty("url", url);
        o.addProperty("prompt", prompt);
        if (info != null) {
            o.add("info", info);
        }
        return o;
    }

    private void select(HttpExchange ex, String me, JsonObject task) throws IOException {
        StringBuilder b = new StringBuilder("<h3>选择审批人</h3>");
        // For reference while choosing: the task's attachments and report (this page's report keys: data.serverURL/path).
        JsonArray files = task == null ? new JsonArray() : attachments(ex, task, b);
        JsonObject rep = new JsonObject();
        if (task != null && !OaData.str(task, "reportlet").isEmpty()) {
            JsonObject d = new JsonObject();
            d.addProperty("serverURL", root(ex) + "ReportServer");
            d.addProperty("path", OaData.str(task, "reportlet"));
            rep.addProperty("title", OaData.str(task, "type") + "统计");
            rep.add("data", d);
            b.append("<p><a href=\"#\" onclick=\"call('APPPushReportView',R);return false\">查看")
                    .append(esc(OaData.str(rep, "title"))).append("报表</a></p>");
        }
        for (JsonObject u : data.users.values()) {
            if (!OaData.str(u, "userCode").equals(me)) {
                b.append("<p><label><input type=\"radio\" name=\"who\" value=\"").append(esc(OaData.str(u, "userCode")))
                        .append("\" data-name=\"").append(esc(OaData.str(u, "name"))).append("\"> ")
                        .append(esc(OaData.str(u, "name"))).append("</label></p>");
            }
        }
        String script = "on('sureButtonAction',function(d,r){r('ok');var c=document.querySelector('input[name=who]:checked');"
                + "if(!c){call('APPAlert','请选择审批人');return}"
                + "call('APPSelectDismiss',{data:JSON.stringify({userCode:c.value,name:c.getAttribute('data-name')}),"
                + "title:'选择审批人',url:'',method:'selectDone'})});\n"
                + "var A=" + GSON.toJson(files) + ";var R=" + GSON.toJson(rep) + ";\n" + ATTACHMENT_DONE;
        page(ex, 200, "选择审批人", b.toString(), script);
    }

    private void page(HttpExchange ex, int code, String title, String body, String script) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:12px}li{margin:8px 0}</style></head><body>" + body
                + "<script>\n" + BRIDGE_JS + script + "\n</script></body></html>";
        send(ex, code, HTML, html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers

    /** The DES3 text body decoded into a JSON object, or null if it is not one. */
    private static JsonObject decoded(HttpExchange ex) {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            return JsonParser.parseString(DES3.Decode(body)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Query parameters, plus the form-encoded body when withBody. */
    private static Map<String, String> params(HttpExchange ex, boolean withBody) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        List<String> raw = new ArrayList<>();
        raw.add(ex.getRequestURI().getRawQuery());
        if (withBody) {
            raw.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        for (String s : raw) {
            for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
                int i = kv.indexOf('=');
                out.putIfAbsent(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        }
        return out;
    }

    private static List<String> cookies(HttpExchange ex, String name) {
        List<String> out = new ArrayList<>();
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        for (String h : headers == null ? new ArrayList<String>() : headers) {
            for (String part : h.split(";")) {
                if (part.trim().startsWith(name + "=")) {
                    out.add(part.trim().substring(name.length() + 1));
                }
            }
        }
        return out;
    }

    /** "1.10.2" → {1,10,2}; null unless it is dot-separated numbers. */
    static int[] parseVersion(String v) {
        if (v == null || !v.trim().matches("\\d{1,9}(\\.\\d{1,9})*")) {
            return null;
        }
        String[] parts = v.trim().split("\\.");
        int[] out = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = Integer.parseInt(parts[i]);
        }
        return out;
    }

    static int compare(int[] a, int[] b) {
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private String root(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "localhost:" + port() : host) + "/";
    }

    private String base(HttpExchange ex) {
        return root(ex) + "oa/";
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ResultCode", "1");
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ResultCode", "0");
        o.addProperty("ErrorMessage", message);
        return o;
    }

    private static String typeOf(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".txt") ? "text/plain;charset=UTF-8"
                : "application/octet-stream";
    }

    private static void json(HttpExchange ex, int code, JsonObject o) throws IOException {
        send(ex, code, JSON, API.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
