// Stand-in for the app's backend: its in-memory state, loaded from seed.json at start and on /reset.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static JsonObject seed, settings, rewards;
    static final Map<String, JsonObject> users = new LinkedHashMap<>(), providers = new LinkedHashMap<>(), trips = new LinkedHashMap<>(),
            otps = new HashMap<>(), pendingPayments = new HashMap<>();
    static final Set<String> verified = new HashSet<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final List<JsonObject> outbox = new ArrayList<>();
    static int lastTripNo, lastUserNo, lastRowNo;
    static final Set<String> PRIVATE_KEYS = Set.of("password", "cards", "wallet_history", "redeem_history", "emergency_contacts", "favourite_providers", "used_promos");

    static void load() {
        seed = JsonParser.parseReader(new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        settings = seed.getAsJsonObject("admin_settings");
        rewards = seed.getAsJsonObject("referral_settings");
        for (Map<String, JsonObject> m : List.of(users, providers, trips, otps, pendingPayments)) m.clear();
        verified.clear(); files.clear(); outbox.clear();
        lastTripNo = lastUserNo = lastRowNo = 0;
        Json.objects(seed.getAsJsonArray("providers")).forEach(p -> providers.put(Json.string(p, "_id"), p));
        for (JsonObject u : Json.objects(seed.getAsJsonArray("users"))) {
            users.put(Json.string(u, "_id"), u);
            lastUserNo = Math.max(lastUserNo, Json.integer(u, "unique_id"));
            for (String k : new String[]{"wallet_history", "redeem_history"})
                for (JsonObject h : Json.objects(Json.arrayField(u, k))) lastRowNo = Math.max(lastRowNo, Json.integer(h, "unique_id"));
        }
        for (JsonObject t : Json.objects(seed.getAsJsonArray("trips"))) {
            JsonObject full = Trips.newTrip(users.get(Json.string(t, "user_id")), vehicleType(Json.string(t, "service_type_id")));
            t.entrySet().forEach(e -> full.add(e.getKey(), e.getValue()));
            trips.put(Json.string(full, "_id"), full);
        }
    }

    /** The caller's user after checking (user_id, token). */
    static JsonObject signedInUser(Request r) {
        JsonObject u = users.get(r.string("user_id"));
        if (u == null || r.string("token").isEmpty() || !r.string("token").equals(Json.string(u, "token"))) throw Json.fail(451);
        return u;
    }

    /** For the calls the app sends without a token. */
    static JsonObject userById(String id) {
        JsonObject u = users.get(id);
        if (u == null) throw Json.fail(452);
        return u;
    }

    static JsonObject userByPhone(String code, String phone) {
        for (JsonObject u : users.values()) if (Json.string(u, "phone").equals(phone) && Json.string(u, "country_phone_code").equals(code)) return u;
        return null;
    }

    static JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) if (!email.isEmpty() && Json.string(u, "email").equalsIgnoreCase(email)) return u;
        return null;
    }

    /** A trip of this user, by the request's trip_id. */
    static JsonObject userTrip(Request r, JsonObject u) {
        JsonObject t = trips.get(r.string("trip_id"));
        if (t == null || !Json.string(t, "user_id").equals(Json.string(u, "_id"))) throw Json.fail(458);
        return t;
    }

    static JsonObject vehicleType(String id) {
        for (JsonObject t : Json.objects(seed.getAsJsonArray("city_types"))) if (Json.string(t, "_id").equals(id)) return t;
        throw Json.fail(450);
    }

    static JsonObject city(String id) {
        for (JsonObject c : Json.objects(seed.getAsJsonArray("countries")))
            for (JsonObject city : Json.objects(c.getAsJsonArray("city_list"))) if (Json.string(city, "_id").equals(id)) return city;
        throw Json.fail(468);
    }

    static JsonObject country(String idOrName) {
        for (JsonObject c : Json.objects(seed.getAsJsonArray("countries")))
            if (Json.string(c, "_id").equals(idOrName) || Json.string(c, "name").equalsIgnoreCase(idOrName)) return c;
        return null;
    }

    static JsonObject publicCopy(JsonObject u) {
        JsonObject c = u.deepCopy();
        PRIVATE_KEYS.forEach(c::remove);
        return c;
    }

    static void send(String type, String to, Object body) {
        JsonObject m = Json.object("type", type, "to", to, "body", body, "created_at", Json.now());
        outbox.add(m);
        System.out.println("outbox: " + m);
    }

    /** A push the backend sends to the user's device (kept, as no FCM can be reached). */
    static void push(JsonObject u, String id) {
        if (u != null && !Json.string(u, "device_token").isEmpty()) send("fcm", Json.string(u, "device_token"), Json.object("data", Json.object("id", id)));
    }
}
