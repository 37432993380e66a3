// Stand-in for the app's backend: JSON helpers, the response envelope and the error codes.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static long lastId;

    /** A business error: answered as {success:false, error_code}. */
    static final class Failure extends RuntimeException {
        final int code;
        Failure(int code) { super(null, null, false, false); this.code = code; }
    }

    static Failure fail(int code) { return new Failure(code); }

    static JsonObject object(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject message(String message, Object... kv) {
        JsonObject o = object("success", true, "message", message, "error_code", 0);
        object(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    static JsonObject ok(Object... kv) { return message("", kv); }

    static JsonObject error(int code) { return object("success", false, "message", "", "error_code", code); }

    static JsonArray array(Object... items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(i instanceof JsonElement ? (JsonElement) i : GSON.toJsonTree(i));
        return a;
    }

    static String string(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double number(JsonObject o, String k) {
        try { return Double.parseDouble(string(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    static int integer(JsonObject o, String k) { return (int) number(o, k); }

    static boolean flag(JsonObject o, String k) { String v = string(o, k); return v.equals("true") || v.equals("1"); }

    static JsonArray arrayField(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonArray)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    static void increase(JsonObject o, String k, double by) { o.addProperty(k, round2(number(o, k) + by)); }

    static String now() { return ISO.format(Instant.now()); }

    static String newId() { return String.format("%024x", ++lastId); }

    static String newToken() { return String.format("%032x", new java.math.BigInteger(128, RANDOM)); }

    static double round2(double v) { return Math.round(v * 100) / 100.0; }

    static JsonArray latLng(double lat, double lng) { return array(lat, lng); }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2)
                + Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lng2 - lng1) * p / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.PI / 180, y = Math.sin((lng2 - lng1) * p) * Math.cos(lat2 * p),
                x = Math.cos(lat1 * p) * Math.sin(lat2 * p) - Math.sin(lat1 * p) * Math.cos(lat2 * p) * Math.cos((lng2 - lng1) * p);
        return round2((Math.atan2(y, x) / p + 360) % 360);
    }

    /** Gson tree to plain maps/lists/numbers for the socket.io server's own encoder. */
    static Object toPlain(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            e.getAsJsonObject().entrySet().forEach(en -> m.put(en.getKey(), toPlain(en.getValue())));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            e.getAsJsonArray().forEach(x -> l.add(toPlain(x)));
            return l;
        }
        if (e.isJsonNull()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        double d = p.getAsDouble();
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : d;
    }
}
