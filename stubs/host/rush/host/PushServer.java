// Stand-in for the game's push server: takes the GCM registration posts of the app's ServerUtilities
// (POST /register regId, clientId; POST /unregister regId) over HTTP on 127.0.0.1 and keeps who is registered.
package rush.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer {
    /** The registered devices: GCM registration id to the game's client id. */
    public static final Map<String, String> registered = new ConcurrentHashMap<>();
    /** While true the server answers every post with 503, as a server that is down. */
    public static volatile boolean refuse;
    private static HttpServer server;

    /** Starts the server on a free port of 127.0.0.1 and returns its URL, for the g_apnServer cvar. */
    public static synchronized String start() throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/register", exchange -> {
            Map<String, String> form = form(exchange);
            if (answer(exchange, form.containsKey("regId") && form.containsKey("clientId")))
                registered.put(form.get("regId"), form.get("clientId"));
        });
        server.createContext("/unregister", exchange -> {
            Map<String, String> form = form(exchange);
            if (answer(exchange, form.containsKey("regId")))
                registered.remove(form.get("regId"));
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops the server and forgets the registrations. */
    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
        registered.clear();
        refuse = false;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2)
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Answers 200 when the post is taken (a POST with the fields it needs, while not refusing), else 400 or 503. */
    private static boolean answer(HttpExchange exchange, boolean valid) throws IOException {
        boolean taken = !refuse && valid && "POST".equals(exchange.getRequestMethod());
        byte[] body = (taken ? "OK" : "refused").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(taken ? 200 : refuse ? 503 : 400, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        return taken;
    }
}
