package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Requests, answers and the router: a route is a path (or a path prefix ending in "/*"), optionally for some hosts only. */
final class Http {

    interface Handler {
        /** Returns a Resp, or any other object, which is sent as JSON with status 200. */
        Object handle(Req req) throws Exception;
    }

    static final class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    static final class Req {
        final String method;
        final String host;
        final String path;
        final Headers headers;
        final byte[] body;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        /** The body when it is a JSON object, else null. */
        Map<String, Object> json;
        Store store;

        Req(String method, String host, String path, String query, Headers headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.headers = headers;
            this.body = body;
            addForm(query);
            String type = headers.getFirst("Content-Type") == null ? "" : headers.getFirst("Content-Type");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                addForm(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0) {
                json = Json.readObject(new String(body, StandardCharsets.UTF_8));
                if (json != null) {
                    for (Map.Entry<String, Object> e : json.entrySet()) {
                        if (e.getValue() instanceof String) {
                            add(e.getKey(), (String) e.getValue());
                        } else if (e.getValue() instanceof Double) {
                            double d = (Double) e.getValue();
                            add(e.getKey(), d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d));
                        }
                    }
                }
            }
        }

        String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String param(String name, String fallback) {
            String value = param(name);
            return value == null ? fallback : value;
        }

        List<String> params(String name) {
            return params.getOrDefault(name, Collections.emptyList());
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        /** The signed-in user: the first token among the usual parameters and headers that belongs to a session. */
        Store.User user() {
            for (String token : tokens()) {
                Store.User user = store.userByToken(token);
                if (user != null) {
                    return user;
                }
            }
            return null;
        }

        /** Whether the call carries any token at all (a stale one, when user() is null). */
        boolean hasToken() {
            return tokens().stream().anyMatch(t -> t != null && !t.isEmpty());
        }

        private List<String> tokens() {
            List<String> candidates = new ArrayList<>();
            candidates.add(param("token"));
            candidates.add(param("sdktoken"));
            candidates.add(header("sdktoken"));
            candidates.add(header("token"));
            String auth = header("Authorization");
            candidates.add(auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : auth);
            String cookie = header("Cookie");
            if (cookie != null) {
                candidates.add(cookie.trim());
                for (String c : cookie.split(";")) {
                    candidates.add(c.contains("=") ? c.substring(c.indexOf('=') + 1).trim() : c.trim());
                }
            }
            return candidates;
        }

        private void add(String name, String value) {
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }

        private void addForm(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) {
                    continue;
                }
                add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private void parseMultipart(String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, start);
                if (headerEnd < 0 || next < 0) {
                    break;
                }
                String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] data = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, data, 0, data.length);
                String name = attribute(partHeaders, "name");
                String filename = attribute(partHeaders, "filename");
                if (name != null && filename != null) {
                    files.put(name, new Part(filename, data));
                } else if (name != null) {
                    add(name, new String(data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attribute(String partHeaders, String attr) {
            String key = " " + attr + "=\"";
            int i = partHeaders.indexOf(key);
            if (i < 0) {
                key = ";" + attr + "=\"";
                i = partHeaders.indexOf(key);
            }
            return i < 0 ? null : partHeaders.substring(i + key.length(), partHeaders.indexOf('"', i + key.length()));
        }
    }

    static final class Resp {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Resp header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    static Resp json(int status, Object o) {
        return new Resp(status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    static Resp text(int status, String text) {
        return new Resp(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Resp redirect(String location) {
        return new Resp(302, "text/plain", new byte[0]).header("Location", location);
    }

    // ---- router ----

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Set<String>> routeHosts = new HashMap<>();
    private final Store store;
    private final QiniuApi files;

    Http(Store store, QiniuApi files) {
        this.store = store;
        this.files = files;
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    void route(Set<String> hosts, String path, Handler handler) {
        routes.put(path, handler);
        routeHosts.put(path, hosts);
    }

    void handle(HttpExchange exchange) {
        Resp resp;
        String what = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = exchange.getRequestURI().getPath().replaceAll("/\\s+", "/").replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            Req req = new Req(exchange.getRequestMethod(), host, path, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders(), body);
            req.store = store;
            synchronized (store) {
                resp = dispatch(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = text(500, "stub server error: " + e);
        }
        System.out.println("[stub] " + what + " -> " + resp.status);
        try {
            send(exchange, resp);
        } catch (IOException e) {
            System.out.println("[stub] " + what + ": answer not delivered (" + e.getMessage() + ")");
        } finally {
            exchange.close();
        }
    }

    private Resp dispatch(Req req) throws Exception {
        Handler handler = find(req.path, req.host);
        for (String p = req.path; handler == null && p.lastIndexOf('/') > 0; ) {
            p = p.substring(0, p.lastIndexOf('/'));
            handler = find(p + "/*", req.host);
        }
        if (handler == null) {
            handler = find("/*", req.host);
        }
        if (handler == null) {
            Resp file = "GET".equals(req.method) || "HEAD".equals(req.method) ? files.serve(req) : null;
            return file != null ? file : text(404, "no such path: " + req.path);
        }
        Object out = handler.handle(req);
        return out instanceof Resp ? (Resp) out : json(200, out);
    }

    private Handler find(String path, String host) {
        Set<String> hosts = routeHosts.get(path);
        return hosts == null || hosts.contains(host) ? routes.get(path) : null;
    }

    private static void send(HttpExchange exchange, Resp resp) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", resp.type);
        exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        resp.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(resp.status, head || resp.body.length == 0 ? -1 : resp.body.length);
        if (!head && resp.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(resp.body);
            }
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
