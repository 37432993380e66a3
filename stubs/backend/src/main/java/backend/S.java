// Stand-in for the app's backend: its in-memory state, loaded from seed.json at start and on /reset.
package backend;

import com.google.gson.*;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.*;

final class S {
    static JsonObject seed, settings, rewards;
    static final Map<String, JsonObject> users = new LinkedHashMap<>(), providers = new LinkedHashMap<>(), trips = new LinkedHashMap<>(),
            otps = new HashMap<>(), refs = new HashMap<>();
    static final Set<String> verified = new HashSet<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final List<JsonObject> outbox = new ArrayList<>();
    static int tripNo, userNo, rowNo;
    static final Set<String> PRIVATE = Set.of("password", "cards", "wallet_history", "redeem_history", "emergency_contacts", "favourite_providers", "used_promos");

    static void load() {
        seed = JsonParser.parseReader(new InputStreamReader(S.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        settings = seed.getAsJsonObject("admin_settings");
        rewards = seed.getAsJsonObject("referral_settings");
        for (Map<String, JsonObject> m : List.of(users, providers, trips, otps, refs)) m.clear();
        verified.clear(); files.clear(); outbox.clear();
        tripNo = userNo = rowNo = 0;
        J.objs(seed.getAsJsonArray("providers")).forEach(p -> providers.put(J.s(p, "_id"), p));
        for (JsonObject u : J.objs(seed.getAsJsonArray("users"))) {
            users.put(J.s(u, "_id"), u);
            userNo = Math.max(userNo, J.i(u, "unique_id"));
            for (String k : new String[]{"wallet_history", "redeem_history"}) for (JsonObject h : J.objs(J.a(u, k))) rowNo = Math.max(rowNo, J.i(h, "unique_id"));
        }
        for (JsonObject t : J.objs(seed.getAsJsonArray("trips"))) {
            JsonObject full = Trips.base(users.get(J.s(t, "user_id")), type(J.s(t, "service_type_id")));
            t.entrySet().forEach(e -> full.add(e.getKey(), e.getValue()));
            trips.put(J.s(full, "_id"), full);
        }
    }

    /** The caller's user after checking (user_id, token). */
    static JsonObject user(Req r) {
        JsonObject u = users.get(r.s("user_id"));
        if (u == null || r.s("token").isEmpty() || !r.s("token").equals(J.s(u, "token"))) throw J.fail(451);
        return u;
    }

    /** For the calls the app sends without a token. */
    static JsonObject userById(String id) {
        JsonObject u = users.get(id);
        if (u == null) throw J.fail(452);
        return u;
    }

    static JsonObject byPhone(String code, String phone) {
        for (JsonObject u : users.values()) if (J.s(u, "phone").equals(phone) && J.s(u, "country_phone_code").equals(code)) return u;
        return null;
    }

    static JsonObject byEmail(String email) {
        for (JsonObject u : users.values()) if (!email.isEmpty() && J.s(u, "email").equalsIgnoreCase(email)) return u;
        return null;
    }

    /** A trip of this user, by the request's trip_id. */
    static JsonObject trip(Req r, JsonObject u) {
        JsonObject t = trips.get(r.s("trip_id"));
        if (t == null || !J.s(t, "user_id").equals(J.s(u, "_id"))) throw J.fail(458);
        return t;
    }

    static JsonObject type(String id) {
        for (JsonObject t : J.objs(seed.getAsJsonArray("city_types"))) if (J.s(t, "_id").equals(id)) return t;
        throw J.fail(450);
    }

    static JsonObject city(String id) {
        for (JsonObject c : J.objs(seed.getAsJsonArray("countries")))
            for (JsonObject city : J.objs(c.getAsJsonArray("city_list"))) if (J.s(city, "_id").equals(id)) return city;
        throw J.fail(468);
    }

    static JsonObject country(String idOrName) {
        for (JsonObject c : J.objs(seed.getAsJsonArray("countries")))
            if (J.s(c, "_id").equals(idOrName) || J.s(c, "name").equalsIgnoreCase(idOrName)) return c;
        return null;
    }

    static JsonObject pub(JsonObject u) {
        JsonObject c = u.deepCopy();
        PRIVATE.forEach(c::remove);
        return c;
    }

    static void send(String type, String to, Object body) {
        JsonObject m = J.o("type", type, "to", to, "body", body, "created_at", J.now());
        outbox.add(m);
        System.out.println("outbox: " + m);
    }

    /** A push the backend sends to the user's device (kept, as no FCM can be reached). */
    static void push(JsonObject u, String id) {
        if (u != null && !J.s(u, "device_token").isEmpty()) send("fcm", J.s(u, "device_token"), J.o("data", J.o("id", id)));
    }
}
