// Stand-in for the app's backend: starts its HTTP API and its socket.io server on this machine.
// Start: java -cp target/classes:$(cat target/classpath.txt) backend.Main [httpPort [socketPort]]
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Main {
    interface Handler { Object run(Request r) throws Exception; }

    static final Map<String, Handler> API = new HashMap<>();
    static SocketIOServer socketServer;

    public static void main(String[] a) {
        try {
            start(a);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    static void start(String[] a) throws Exception {
        int http = Integer.parseInt(a.length > 0 ? a[0] : System.getProperty("backend.http.port", "8089"));
        int sock = Integer.parseInt(a.length > 1 ? a[1] : System.getProperty("backend.socket.port", "8090"));
        Store.load();
        Payments.cardCharger = CardCharger.load();
        Auth.register(API); Trips.register(API); Driver.register(API); Payments.register(API); ContactsAndMaps.register(API);
        API.put("reset", r -> { Store.load(); return Json.ok(); });
        // The admin panel's settings: the posted keys replace theirs until the next reset.
        API.put("admin/settings", r -> {
            r.body.entrySet().forEach(e -> Store.settings.add(e.getKey(), e.getValue()));
            return Json.ok("admin_settings", Store.settings);
        });
        // The admin panel's other entries (such as payment_gateway): replaced until the next reset.
        API.put("admin/seed", r -> { r.body.entrySet().forEach(e -> Store.seed.add(e.getKey(), e.getValue())); return Json.ok(); });
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(sock);
        c.getSocketConfig().setReuseAddress(true);
        socketServer = new SocketIOServer(c);
        socketServer.start();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", http), 50);
        s.createContext("/", Main::serve);
        s.start();
        System.out.println("backend: http://127.0.0.1:" + http + "/  socket.io: http://127.0.0.1:" + sock + "/");
    }

    /** Sends a socket.io event to every connected app (each listens by event name). */
    static void emit(String event, JsonObject data) { socketServer.getBroadcastOperations().sendEvent(event, Json.toPlain(data)); }

    static void tripUpdated(JsonObject t) { emit("'" + Json.string(t, "_id") + "'", Json.object("is_trip_updated", true)); }

    private static void serve(HttpExchange x) {
        try (x) {
            Object res;
            try {
                Handler h = API.get(x.getRequestURI().getPath().substring(1));
                res = h == null ? Store.files.get(x.getRequestURI().getPath().substring(1)) : h.run(new Request(x));
            } catch (Json.Failure f) {
                res = Json.error(f.code);
            } catch (Exception e) {
                e.printStackTrace();
                res = Json.error(450);
            }
            byte[] out = res instanceof byte[] ? (byte[]) res : String.valueOf(res).getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", res instanceof JsonObject ? "application/json; charset=utf-8"
                    : res instanceof String ? "text/html; charset=utf-8" : "application/octet-stream");
            x.sendResponseHeaders(res == null ? 404 : 200, out.length);
            try (OutputStream o = x.getResponseBody()) { o.write(out); }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
