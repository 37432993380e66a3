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
import java.util.*;

public final class Main {
    interface H { Object run(Req r) throws Exception; }

    static final Map<String, H> API = new HashMap<>();
    static SocketIOServer io;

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
        S.load();
        Pay.charger = CardCharger.load();
        Auth.register(API); Trips.register(API); Driver.register(API); Pay.register(API); Misc.register(API);
        API.put("reset", r -> { S.load(); return J.ok(); });
        // The admin panel's settings: the posted keys replace theirs until the next reset.
        API.put("admin/settings", r -> {
            r.b.entrySet().forEach(e -> S.settings.add(e.getKey(), e.getValue()));
            return J.ok("admin_settings", S.settings);
        });
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(sock);
        c.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(c);
        io.start();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", http), 50);
        s.createContext("/", Main::serve);
        s.start();
        System.out.println("backend: http://127.0.0.1:" + http + "/  socket.io: http://127.0.0.1:" + sock + "/");
    }

    /** Sends a socket.io event to every connected app (each listens by event name). */
    static void emit(String event, JsonObject data) { io.getBroadcastOperations().sendEvent(event, J.plain(data)); }

    static void tripUpdated(JsonObject t) { emit("'" + J.s(t, "_id") + "'", J.o("is_trip_updated", true)); }

    private static void serve(HttpExchange x) {
        try (x) {
            Object res;
            try {
                H h = API.get(x.getRequestURI().getPath().substring(1));
                res = h == null ? S.files.get(x.getRequestURI().getPath().substring(1)) : h.run(new Req(x));
            } catch (J.Fail f) {
                res = J.error(f.code);
            } catch (Exception e) {
                e.printStackTrace();
                res = J.error(450);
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
