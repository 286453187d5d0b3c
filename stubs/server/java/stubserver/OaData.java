// Stand-in for the OA app's back end: loads the plain data files of stubs/server/data, keeps sessions and task state in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class OaData {

    final Path dir;
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final JsonObject versions;
    final JsonArray contacts;
    final JsonObject push;
    final JsonObject more;
    private final List<JsonObject> tasks = new ArrayList<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    OaData(Path dir) {
        this.dir = dir;
        for (JsonElement e : read("users.json").getAsJsonArray()) {
            users.put(e.getAsJsonObject().get("userCode").getAsString(), e.getAsJsonObject());
        }
        versions = read("versions.json").getAsJsonObject();
        for (JsonElement e : read("tasks.json").getAsJsonArray()) {
            tasks.add(e.getAsJsonObject());
        }
        contacts = read("contacts.json").getAsJsonArray();
        push = read("push.json").getAsJsonObject();
        more = read("more.json").getAsJsonObject();
    }

    private JsonElement read(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The project folder: the working directory or the first parent of it that holds stubs/server/data. */
    static Path projectDir() {
        String prop = System.getProperty("stubserver.project");
        Path p = Paths.get(prop != null ? prop : System.getProperty("user.dir")).toAbsolutePath();
        for (Path q = p; q != null; q = q.getParent()) {
            if (Files.isDirectory(q.resolve("stubs/server/data"))) {
                return q;
            }
        }
        throw new IllegalStateException("stubs/server/data not found above " + p);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- users and sessions

    JsonObject login(String userCode, String password) {
        JsonObject u = users.get(userCode);
        return u != null && str(u, "password").equals(password) ? u : null;
    }

    String newSession(String userCode) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        sessions.put(sb.toString(), userCode);
        return sb.toString();
    }

    JsonObject userBySid(String sid) {
        String code = sid == null ? null : sessions.get(sid);
        return code == null ? null : users.get(code);
    }

    boolean endSession(String sid) {
        return sid != null && sessions.remove(sid) != null;
    }

    // ---- tasks

    synchronized List<JsonObject> tasks(String userCode, String status) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : tasks) {
            if (str(t, "assignee").equals(userCode) && str(t, "status").equals(status)) {
                out.add(t.deepCopy());
            }
        }
        return out;
    }

    synchronized JsonObject task(String id, String userCode) {
        for (JsonObject t : tasks) {
            if (str(t, "id").equals(id) && str(t, "assignee").equals(userCode)) {
                return t.deepCopy();
            }
        }
        return null;
    }

    /** Moves a to-do item of the user to done; false if it is not the user's open item. */
    synchronized boolean approve(String id, String userCode, String opinion, String next, String when) {
        for (JsonObject t : tasks) {
            if (str(t, "id").equals(id) && str(t, "assignee").equals(userCode) && str(t, "status").equals("todo")) {
                t.addProperty("status", "done");
                t.addProperty("result", "同意");
                t.addProperty("opinion", opinion);
                t.addProperty("nextApprover", next);
                t.addProperty("doneDate", when);
                return true;
            }
        }
        return false;
    }

    // ---- files

    /** Bytes of data/files/<name>, or null for a missing file or a name that is not a plain file name. */
    byte[] file(String name) {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf('\0') >= 0) {
            return null;
        }
        Path f = dir.resolve("files").resolve(name);
        try {
            return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
