// Stand-in for the app's backend: one request (JSON, multipart form or query), read into one JSON object.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.*;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.*;

final class Req {
    static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    final JsonObject b = new JsonObject();
    final Map<String, byte[]> files = new HashMap<>();
    final String base, auth;

    Req(HttpExchange x) throws IOException {
        byte[] raw = x.getRequestBody().readAllBytes();
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        base = "http://" + x.getRequestHeaders().getFirst("Host") + "/";
        auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
        String q = x.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) b.addProperty(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        if (ct.startsWith("multipart/")) multipart(new String(raw, ISO_8859_1), ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
        else if (raw.length > 0) {
            JsonElement e = JsonParser.parseString(new String(raw, UTF_8));
            if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> b.add(en.getKey(), en.getValue()));
        }
    }

    private void multipart(String all, String boundary) {
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) continue;
            String body = part.substring(h + 4);
            if (body.endsWith("\r\n")) body = body.substring(0, body.length() - 2);
            if (part.substring(0, h).contains("filename=")) files.put(n.group(1), body.getBytes(ISO_8859_1));
            else b.addProperty(n.group(1), new String(body.getBytes(ISO_8859_1), UTF_8));
        }
    }

    String s(String k) { return J.s(b, k).trim(); }

    double d(String k) { return J.d(b, k); }

    int i(String k) { return (int) d(k); }

    boolean t(String k) { return J.b(b, k); }

    boolean has(String k) { return !s(k).isEmpty(); }
}
