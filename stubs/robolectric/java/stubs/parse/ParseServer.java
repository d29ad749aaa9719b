/*
 * Stand-in for the game's Parse server (it can't be had here): an HTTP server on this machine, at
 * the address that R.string.parse_server_url names, answering what the Parse SDK sends. It keeps
 * the installations it is sent, answers queries from the data in parse-data.json and runs the
 * cloud functions that the app calls. Tests put data in it or read what it kept.
 */
package stubs.parse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParseServer {

    public static final int PORT = 28337;

    /** Classes ("Constants", "Packages", "Messages") with their objects, and "version". */
    public static JSONObject data;
    /** Installations by objectId, as saved. */
    public static final Map<String, JSONObject> installations = new LinkedHashMap<String, JSONObject>();
    /** The parameters of each cloud function call, by function name. */
    public static final Map<String, List<JSONObject>> calls = new LinkedHashMap<String, List<JSONObject>>();
    /** The udids that saveHadEpisodeForFree kept. */
    public static final List<String> udids = new ArrayList<String>();

    private static HttpServer server;

    private ParseServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/parse/", ParseServer::handle);
        server.start();
    }

    /** Back to the data file, with no calls kept; installations stay, as on a real server. */
    public static synchronized void reset() throws IOException {
        try (InputStream in = ParseServer.class.getResourceAsStream("/stubs/parse/parse-data.json")) {
            data = new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        calls.clear();
        udids.clear();
    }

    /** The installation that the app saved last, or null. */
    public static synchronized JSONObject installation() {
        JSONObject last = null;
        for (JSONObject o : installations.values()) last = o;
        return last;
    }

    public static synchronized List<JSONObject> calls(String function) {
        List<JSONObject> list = calls.get(function);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    /**
     * Parse Server turns away a request without an X-Parse-Application-Id header with 403; this
     * stub reads no headers, so the app id, client key and session token are never checked.
     */
    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            JSONObject params = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            String method = params.optString("_method", exchange.getRequestMethod());
            String[] path = exchange.getRequestURI().getPath().substring("/parse/".length()).split("/");
            synchronized (ParseServer.class) {
                if (path[0].equals("functions") && path.length == 2) {
                    answer = new JSONObject().put("result", function(path[1], params));
                } else if (path[0].equals("classes") && path[1].equals("_Installation") && !method.equals("GET")) {
                    // Parse Server answers an update of an unknown objectId with error 101; here,
                    // when neither that id nor the installationId matches, saveInstallation
                    // creates an installation under that id instead.
                    answer = saveInstallation(path.length > 2 ? path[2] : null, params);
                    if (path.length == 2) status = 201;
                } else if (path[0].equals("classes") && path.length == 2) {
                    // Query constraints (where, order, limit, skip, count) are ignored: each
                    // object of the class in the data comes back, and a GET of _Installation reads
                    // the data file, not the installations kept above.
                    answer = new JSONObject().put("results", objects(path[1], null));
                } else {
                    throw new ParseError(119, "not served: " + method + " " + exchange.getRequestURI());
                }
            }
        } catch (ParseError e) {
            status = 400;
            answer = error(e.code, e.getMessage());
        } catch (JSONException e) {
            status = 400;
            answer = error(107, "invalid JSON: " + e.getMessage());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Object function(String name, JSONObject params) throws JSONException, ParseError {
        if (!calls.containsKey(name)) calls.put(name, new ArrayList<JSONObject>());
        calls.get(name).add(params);
        switch (name) {
            case "getDate":
                return new JSONObject().put("__type", "Date").put("iso", iso(new Date()));
            case "checkVersion": {
                JSONObject version = data.getJSONObject("version");
                String asked = params.optString("version");
                boolean update = compareVersions(asked, version.getString("latest")) < 0;
                boolean resetCache = compareVersions(asked, version.getString("resetCacheBelow")) < 0;
                if (!update && !resetCache) return new JSONObject().put("result", "ok");
                return new JSONObject().put("result", "update").put("update", update).put("resetCache", resetCache);
            }
            case "getMessages":
                return objects("Messages", params.optString("channel"));
            case "saveHadEpisodeForFree":
                udids.add(params.getString("udid"));
                return new JSONArray();
            default:
                throw new ParseError(141, "Invalid function: \"" + name + "\"");
        }
    }

    /** The class's objects from the data, in the form a function result or query gives them. */
    private static JSONArray objects(String className, String channel) throws JSONException {
        JSONArray stored = data.optJSONArray(className);
        JSONArray result = new JSONArray();
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject o = new JSONObject(stored.getJSONObject(i).toString());
            if (channel != null && !channel.equals(o.optString("channel"))) continue;
            // Parse Server's query results carry no __type or className and always have createdAt
            // and updatedAt; here query results get the function-result fields too, and dates only
            // if the data file holds them.
            o.put("__type", "Object").put("className", className);
            if (!o.has("objectId")) o.put("objectId", className + i);
            result.put(o);
        }
        return result;
    }

    private static JSONObject saveInstallation(String objectId, JSONObject changes) throws JSONException {
        String now = iso(new Date());
        JSONObject installation = objectId == null ? null : installations.get(objectId);
        if (installation == null) {
            for (JSONObject o : installations.values()) {
                if (o.optString("installationId").equals(changes.optString("installationId", null))) installation = o;
            }
        }
        boolean created = installation == null;
        if (created) {
            installation = new JSONObject().put("objectId", objectId != null ? objectId : UUID.randomUUID().toString().substring(0, 10)).put("createdAt", now);
            installations.put(installation.getString("objectId"), installation);
        }
        for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            apply(installation, key, changes.get(key));
        }
        installation.put("updatedAt", now);
        JSONObject answer = new JSONObject().put("updatedAt", now);
        if (created) answer.put("objectId", installation.getString("objectId")).put("createdAt", now);
        return answer;
    }

    /** A plain value replaces the field; the SDK's Delete, Add, AddUnique and Remove operations are applied. */
    private static void apply(JSONObject object, String key, Object value) throws JSONException {
        if (!(value instanceof JSONObject) || !((JSONObject) value).has("__op")) {
            object.put(key, value);
            return;
        }
        JSONObject op = (JSONObject) value;
        String kind = op.getString("__op");
        if (kind.equals("Delete")) {
            object.remove(key);
            return;
        }
        // Parse Server also applies Increment and relation operations; any such __op reaches this
        // point, lacks an "objects" array and ends as a 400 answer with code 107.
        JSONArray current = object.optJSONArray(key);
        JSONArray list = new JSONArray();
        JSONArray items = op.getJSONArray("objects");
        for (int i = 0; current != null && i < current.length(); i++) {
            if (!(kind.equals("Remove") && contains(items, current.get(i)))) list.put(current.get(i));
        }
        for (int i = 0; !kind.equals("Remove") && i < items.length(); i++) {
            if (kind.equals("Add") || !contains(list, items.get(i))) list.put(items.get(i));
        }
        object.put(key, list);
    }

    private static boolean contains(JSONArray array, Object item) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            // Parse Server compares values by content; equals here matches equal strings, but two
            // JSON objects only when they are the same instance.
            if (array.get(i).equals(item)) return true;
        }
        return false;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class ParseError extends Exception {
        final int code;

        ParseError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
