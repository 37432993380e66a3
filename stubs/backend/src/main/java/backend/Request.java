// Stand-in for the app's backend: one request (JSON, multipart form or query), read into one JSON object.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

final class Request {
    static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    final JsonObject body = new JsonObject();
    final Map<String, byte[]> files = new HashMap<>();
    final String baseUrl, authorization;

    Request(HttpExchange x) throws IOException {
        byte[] raw = x.getRequestBody().readAllBytes();
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        baseUrl = "http://" + x.getRequestHeaders().getFirst("Host") + "/";
        authorization = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
        String q = x.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) body.addProperty(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        if (ct.startsWith("multipart/")) multipart(new String(raw, ISO_8859_1), ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
        else if (raw.length > 0) {
            JsonElement e = JsonParser.parseString(new String(raw, UTF_8));
            if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> body.add(en.getKey(), en.getValue()));
        }
    }

    private void multipart(String all, String boundary) {
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) continue;
            String value = part.substring(h + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            if (part.substring(0, h).contains("filename=")) files.put(n.group(1), value.getBytes(ISO_8859_1));
            else body.addProperty(n.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
        }
    }

    String string(String k) { return Json.string(body, k).trim(); }

    double number(String k) { return Json.number(body, k); }

    int integer(String k) { return (int) number(k); }

    boolean flag(String k) { return Json.flag(body, k); }

    boolean has(String k) { return !string(k).isEmpty(); }
}
