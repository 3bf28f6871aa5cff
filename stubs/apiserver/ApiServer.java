/*
 * Stand-in for the app's API server, which can't be had here: an HTTP server on 127.0.0.1 serving
 * the one path the app calls, POST /api/member/bindDevice. It answers code 0 and stores the binding
 * (phone to client id) only when all six form fields are present and not empty, and the token
 * signs the other five; otherwise a non-zero code and a message. Point the app at it with -Dapi.host=url().
 */
package apiserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taltanix.daijia.consumer.sxsbzcclient.utils.SecurityUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {
    private static final String[] FIELDS = {"phone", "deviceType", "cid", "appKey", "timestamp"};

    private final HttpServer server;
    private final Map<String, String> bindings = new ConcurrentHashMap<String, String>();

    /** Starts on the given port of 127.0.0.1; 0 takes a free one. */
    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/member/bindDevice", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                bindDevice(exchange);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Phone to client id, as bound so far. */
    public Map<String, String> getBindings() {
        return bindings;
    }

    public void stop() {
        server.stop(0);
    }

    private void bindDevice(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JsonObject result = new JsonObject();
        Map<String, String> signed = new HashMap<String, String>();
        for (String field : FIELDS) {
            if (form.get(field) != null && !form.get(field).isEmpty()) {
                signed.put(field, form.get(field));
            }
        }
        if (!"POST".equals(exchange.getRequestMethod()) || signed.size() < FIELDS.length || !form.containsKey("token")) {
            result.addProperty("code", 1);
            result.addProperty("message", "missing parameters");
        } else if (!SecurityUtils.getToken(signed).equals(form.get("token"))) {
            result.addProperty("code", 2);
            result.addProperty("message", "bad token");
        } else {
            bindings.put(form.get("phone"), form.get("cid"));
            result.addProperty("code", 0);
            result.addProperty("message", "ok");
        }
        byte[] out = result.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
