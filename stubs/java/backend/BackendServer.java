/*
 * Stand-in for the app's own backend (Constant.YU_MING and XIAONIAO_YU_MING), its OSS object store and
 * its STS token service: an in-memory HTTP server (com.sun.net.httpserver) that does the real work of each
 * endpoint the app calls. Not the real server. Start in-process with start(port), or standalone with main.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {

    /** One endpoint: computes the reply's data (or throws Refusal) from the request and the stored state. */
    public interface Endpoint {
        Object handle(Req r) throws Exception;
    }

    /** A refusal: state 1 with the numeric code in message. */
    public static class Refusal extends Exception {
        public final String code;

        public Refusal(String code) {
            super(code);
            this.code = code;
        }
    }

    /** A request: form, query or JSON body fields, the id/token headers and the raw body. */
    public static class Req {
        public final Map<String, String> params = new HashMap<>();
        public JSONObject json = new JSONObject();
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body;
        public String contentType = "";

        /** A field from the form, the query or the JSON body; "" when absent. */
        public String str(String name) {
            if (params.containsKey(name)) return params.get(name);
            Object v = json.opt(name);
            return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
        }

        public int num(String name) {
            String s = str(name).trim();
            return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
        }

        public double dbl(String name) {
            String s = str(name).trim();
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        }

        /** The logged-in user that the id/token headers name; refuses with 1009 (wrong token) otherwise. */
        public Store.User user() throws Refusal {
            String id = headers.getOrDefault("id", "");
            Store.User u = id.matches("\\d+") ? STORE.users.get(Integer.parseInt(id)) : null;
            if (u == null || u.token == null || !u.token.equals(headers.get("token"))) throw new Refusal("1009");
            return u;
        }
    }

    public static final Store STORE = new Store();
    static final Map<String, Endpoint> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;

    /** Registers an endpoint under its path after the context (e.g. "/user/login.do"). */
    public static void route(String path, Endpoint e) {
        ROUTES.put(path, e);
    }

    static {
        UserApi.register();
        GroupApi.register();
        VideoApi.register();
        ShareApi.register();
    }

    /** Starts the server on 127.0.0.1 (0 = any free port) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", BackendServer::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The base URL of the app's server as Constant.YU_MING expects it. */
    public static String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/shuoshuo";
    }

    /** The OSS endpoint (buckets live under /<bucket>/ at the root). */
    public static String ossEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on http://127.0.0.1:" + port + "/shuoshuo");
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = new Req();
            for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
                r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            r.contentType = r.headers.getOrDefault("content-type", "");
            r.body = readAll(ex.getRequestBody());
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            if (path.startsWith("/shuoshuo/")) {
                String text = new String(r.body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    r.json = new JSONObject(text);
                } else if (!r.contentType.startsWith("multipart/")) {
                    parseForm(text, r.params);
                }
                Endpoint e = ROUTES.get(path.substring("/shuoshuo".length()));
                if (e == null) {
                    send(ex, 404, "application/json;charset=UTF-8", reply(1, "1006", null));
                    return;
                }
                String out;
                try {
                    out = reply(0, "ok", e.handle(r));
                } catch (Refusal refusal) {
                    out = reply(1, refusal.code, null);
                }
                send(ex, 200, "application/json;charset=UTF-8", out);
            } else {
                Oss.serve(ex, r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8", reply(1, "1000", null));
        }
    }

    static String reply(int state, String message, Object data) {
        JSONObject o = new JSONObject();
        try {
            o.put("state", state);
            o.put("message", message);
            if (data != null) o.put("data", data);
        } catch (Exception ignored) {
        }
        return o.toString();
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** A JSON array of the given objects. */
    public static JSONArray array(Iterable<? extends Object> items) {
        JSONArray a = new JSONArray();
        for (Object o : items) a.put(o);
        return a;
    }
}
