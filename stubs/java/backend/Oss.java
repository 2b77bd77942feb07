/*
 * Part of the backend stand-in (see BackendServer): the OSS object store, path style as the OSS SDK uses
 * for an IP endpoint. PUT /<bucket>/<key> stores the body, GET returns it (404 when absent), DELETE drops it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Oss {

    /** Stored objects by "/<bucket>/<key>". */
    public static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();

    static void serve(HttpExchange ex, BackendServer.Req r) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if ("PUT".equals(method)) {
            OBJECTS.put(path, r.body);
            BackendServer.send(ex, 200, null, new byte[0]);
        } else if ("DELETE".equals(method)) {
            OBJECTS.remove(path);
            BackendServer.send(ex, 204, null, new byte[0]);
        } else {
            byte[] object = OBJECTS.get(path);
            if (object == null) {
                BackendServer.send(ex, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>");
            } else if ("HEAD".equals(method)) {
                ex.getResponseHeaders().add("Content-Length", String.valueOf(object.length));
                ex.sendResponseHeaders(200, -1);
                ex.close();
            } else {
                BackendServer.send(ex, 200, "application/octet-stream", object);
            }
        }
    }
}
