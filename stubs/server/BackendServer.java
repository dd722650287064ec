// Stands in for the app's platform server (Api.DOMAIN and Api.SOCKET_URL:Api.PORT): a small working
// replacement with its data in memory (Store), answering RequestManager's form posts, the driver
// actions and the start-page image over HTTP, plus the push socket (PushServer).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BackendServer {

    /** One Api method or driver action: reads the form fields, answers a Reply. */
    interface Handler {
        Reply handle(Map<String, String> params);
    }

    static class Reply {
        final String code;
        final String message;
        final Object data;

        Reply(String code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    static Reply ok(Object data) {
        return new Reply("0", "SUCCESS", data);
    }

    static Reply fail(String message) {
        return new Reply("1", message, null);
    }

    /** One line on stdout (requests; later also SMS codes, which the SMS gateway would send). */
    static void log(String line) {
        System.out.println(line);
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    final Store store = Store.load();
    /** RequestManager's calls by the form field "method" (the Api constant). */
    final Map<String, Handler> methods = new HashMap<>();
    /** What a driver's app would send, by the form field "action" of a post to /driver. */
    final Map<String, Handler> driverActions = new HashMap<>();
    private final HttpServer http;
    final PushServer push;

    private BackendServer(int httpPort, int socketPort) throws IOException {
        methods.put("app/homepage/getStartPage", this::getStartPage);
        methods.put("app/user/getUserInfo", this::getUserInfo);
        methods.put("app/user/getErrorDataForUser", this::getErrorDataForUser);
        methods.put("app/homepage/pullPageData", this::pullPageData);
        ProfileMethods.register(this);
        LoginMethods.register(this);
        PushServer.register(this);
        RideMethods.register(this);
        MoreRideMethods.register(this);
        HitchMethods.register(this);
        WalletMethods.register(this);
        PayMethods.register(this);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 0);
        http.createContext("/", this::exchange);
        http.start();
        push = new PushServer(socketPort, store);
    }

    public static BackendServer start(int httpPort, int socketPort) {
        try {
            return new BackendServer(httpPort, socketPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int socketPort() {
        return push.port();
    }

    /** The SMS code last sent to the phone (what the person reads on the phone); for tests. */
    public String smsCode(String phone) { return store.smsCodes.get(phone); }

    public void stop() {
        http.stop(0);
        push.stop();
    }

    public static void main(String[] args) {
        BackendServer server = start(Integer.getInteger("benben.http.port", 8065),
                Integer.getInteger("benben.socket.port", 8066));
        // The HTTP server's thread keeps the process running until it is killed.
        System.out.println("http port " + server.httpPort());
        System.out.println("socket port " + server.socketPort());
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String verb = exchange.getRequestMethod();
        if ("GET".equals(verb) && path.startsWith("/static/")) {
            serveStatic(exchange, path.substring("/static/".length()));
        } else if ("POST".equals(verb) && path.endsWith("/rest/app.server")) {
            dispatch(exchange, methods, "method", "unknown method");
        } else if ("POST".equals(verb) && path.equals("/driver")) {
            dispatch(exchange, driverActions, "action", "unknown action");
        } else {
            log(verb + " " + path + " not found");
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private void dispatch(HttpExchange exchange, Map<String, Handler> handlers, String key, String unknown)
            throws IOException {
        byte[] request = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = type != null && type.startsWith("multipart/form-data")
                ? ProfileMethods.parseMultipart(request, type, store.files)
                : parseForm(new String(request, StandardCharsets.UTF_8));
        String name = params.remove(key);
        log(exchange.getRequestURI().getPath() + " " + name + " " + params);
        Handler handler = handlers.get(name);
        Reply reply;
        if (handler == null) {
            reply = fail(unknown);
        } else {
            try {
                synchronized (store) {
                    reply = handler.handle(params);
                }
            } catch (RuntimeException e) {
                // A missing or malformed field: answered as a failed call, not a dropped request.
                reply = fail("参数错误: " + e.getMessage());
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("result_code", reply.code);
        json.addProperty("message", reply.message);
        json.add("data", gson.toJsonTree(reply.data));
        byte[] body = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private void serveStatic(HttpExchange exchange, String name) throws IOException {
        log("GET /static/" + name);
        byte[] uploaded = store.files.get(name);
        try (InputStream in = uploaded != null ? new ByteArrayInputStream(uploaded)
                : BackendServer.class.getResourceAsStream("/server/static/" + name)) {
            if (in == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = in.readAllBytes();
            String type = URLConnection.guessContentTypeFromName(name);
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static int intParam(Map<String, String> params, String name) {
        return Integer.parseInt(params.get(name));
    }

    // ---- Api methods ----

    /** type ("0") is the start page kind; there is one start page. */
    private Reply getStartPage(Map<String, String> params) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("imgUrl", "http://127.0.0.1:" + httpPort() + "/static/" + store.startPage);
        return ok(data);
    }

    private Reply getUserInfo(Map<String, String> params) {
        Store.User user = store.user(intParam(params, "userId"));
        if (user == null) {
            return fail("用户不存在");
        }
        return ok(user.loginMap(store.platPhone));
    }

    private Reply getErrorDataForUser(Map<String, String> params) {
        Store.User user = store.user(intParam(params, "userId"));
        if (user == null) {
            return fail("用户不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isTriver", user.isTriver);
        return ok(data);
    }

    /**
     * The user's unfinished order as one flat object; with none, an empty object or, with an open
     * hitch order or route, only orderType 1 (the fragments restore nothing when "state" is absent,
     * and only an error would show a toast).
     */
    private Reply pullPageData(Map<String, String> params) {
        Order order = store.currentOrder(intParam(params, "userId"));
        if (order == null) {
            return ok(HitchMethods.pageData(store, intParam(params, "userId")));
        }
        return ok(RideMethods.pageData(this, order));
    }
}
