// Stand-in for the app's backend: emergency contacts, favourite drivers, and the Google directions /
// distance matrix and FCM send services the app calls (computed and kept here).
package backend;

import com.google.gson.*;
import java.util.*;

final class Misc {
    static final double SPEED = 30;

    static void register(Map<String, Main.H> a) {
        a.put("addEmergencyContact", r -> {
            JsonObject u = S.user(r);
            JsonArray l = J.a(u, "emergency_contacts");
            if (!r.has("phone") || !r.has("name")) throw J.fail(450);
            if (l.size() >= J.i(S.settings, "max_emergency_contact")) throw J.fail(466);
            for (JsonObject c : J.objs(l)) if (J.s(c, "phone").equals(r.s("phone"))) throw J.fail(450);
            JsonObject c = J.o("_id", J.id(), "user_id", u.get("_id"), "name", r.s("name"), "phone", r.s("phone"),
                    "is_always_share_ride_detail", r.i("is_always_share_ride_detail"), "created_at", J.now(), "updated_at", J.now());
            l.add(c);
            return J.msg("101", "emergency_contact_data", c);
        });
        a.put("getAllEmergencyContacts", r -> J.ok("emergency_contact_data", J.a(S.user(r), "emergency_contacts")));
        a.put("getEmergencyContacts", r -> {
            JsonArray l = J.a(S.user(r), "emergency_contacts");
            if (l.isEmpty()) throw J.fail(465);
            return J.ok("emergency_contact_data", l);
        });
        a.put("updateEmergencyContact", r -> {
            JsonObject c = contact(r);
            if (r.has("name")) c.addProperty("name", r.s("name"));
            if (r.has("phone")) c.addProperty("phone", r.s("phone"));
            c.addProperty("is_always_share_ride_detail", r.i("is_always_share_ride_detail"));
            c.addProperty("updated_at", J.now());
            return J.msg("101", "emergency_contact_data", c);
        });
        a.put("deleteEmergencyContact", r -> {
            JsonObject c = contact(r);
            J.a(S.user(r), "emergency_contacts").remove(c);
            return J.msg("101");
        });
        a.put("sendEmergencyLocation", r -> {
            JsonObject u = S.user(r);
            JsonArray l = J.a(u, "emergency_contacts");
            if (l.isEmpty()) throw J.fail(465);
            for (JsonObject c : J.objs(l)) S.send("sms", J.s(c, "phone"), J.s(u, "first_name") + " " + J.s(u, "last_name") + " needs help: " + r.s("map"));
            return J.msg("107");
        });
        a.put("getFavouriteDrivers", r -> {
            JsonArray l = new JsonArray();
            J.a(S.user(r), "favourite_providers").forEach(id -> { if (S.providers.containsKey(id.getAsString())) l.add(S.providers.get(id.getAsString())); });
            return J.ok("provider_list", l);
        });
        a.put("searchFavouriteDrivers", r -> {
            JsonObject u = S.user(r);
            String q = r.s("search_value").toLowerCase();
            Set<String> rode = new LinkedHashSet<>();
            for (JsonObject t : Trips.mine(u)) if (!J.s(t, "provider_id").isEmpty()) rode.add(J.s(t, "provider_id"));
            JsonArray l = new JsonArray();
            for (String id : rode) {
                JsonObject p = S.providers.get(id);
                String text = (J.s(p, "first_name") + " " + J.s(p, "last_name") + " " + J.s(p, "email") + " " + J.s(p, "phone")).toLowerCase();
                if (p != null && text.contains(q)) l.add(p);
            }
            return J.ok("provider_list", l);
        });
        a.put("addFavourite", r -> {
            JsonObject u = S.user(r);
            if (!S.providers.containsKey(r.s("provider_id"))) throw J.fail(465);
            JsonArray l = J.a(u, "favourite_providers");
            if (!l.contains(new JsonPrimitive(r.s("provider_id")))) l.add(r.s("provider_id"));
            return J.msg("101");
        });
        a.put("removeFavourite", Misc::unfavourite);
        a.put("removeFavouriteDriver", Misc::unfavourite);
        a.put("maps/api/directions/json", Misc::directions);
        a.put("maps/api/distancematrix/json", Misc::matrix);
        a.put("fcm/send", r -> {
            if (!r.auth.equals("key=" + J.s(S.settings, "fcm_server_key")))
                return J.o("multicast_id", 0, "success", 0, "failure", 1, "results", J.arr(J.o("error", "InvalidApiKey")));
            S.send("fcm", r.s("to"), r.b);
            return J.o("multicast_id", S.outbox.size(), "success", 1, "failure", 0, "canonical_ids", 0, "results", J.arr(J.o("message_id", "0:" + J.id())));
        });
    }

    static JsonObject contact(Req r) {
        for (JsonObject c : J.objs(J.a(S.user(r), "emergency_contacts"))) if (J.s(c, "_id").equals(r.s("emergency_contact_detail_id"))) return c;
        throw J.fail(465);
    }

    static JsonObject unfavourite(Req r) {
        if (!J.a(S.user(r), "favourite_providers").remove(new JsonPrimitive(r.s("provider_id")))) throw J.fail(465);
        return J.msg("101");
    }

    static double[] point(String s) {
        String[] p = s.split(",");
        try {
            return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean keyOk(Req r) {
        return r.s("key").equals(J.s(S.settings, "google_server_key")) || r.s("key").equals(J.s(S.settings, "google_api_key"));
    }

    /** Google's distance and duration objects for a straight line between two points at SPEED km/h. */
    static JsonObject[] leg(double[] o, double[] d) {
        double km = J.km(o[0], o[1], d[0], d[1]);
        long m = Math.round(km * 1000), s = Math.round(km / SPEED * 3600), min = Math.max(1, Math.round(s / 60.0));
        return new JsonObject[]{J.o("text", m < 1000 ? m + " m" : String.format(Locale.US, "%.1f km", km), "value", m),
                J.o("text", min < 60 ? min + (min == 1 ? " min" : " mins") : min / 60 + (min < 120 ? " hour " : " hours ") + min % 60 + " mins", "value", s)};
    }

    /** The nearest seeded city's name, as an address stand-in. */
    static String place(double[] p) {
        for (JsonObject c : J.objs(S.seed.getAsJsonArray("countries")))
            for (JsonObject city : J.objs(c.getAsJsonArray("city_list")))
                if (J.km(p[0], p[1], J.d(city, "latitude"), J.d(city, "longitude")) <= J.d(city, "radius_km")) return J.s(city, "cityname") + ", " + J.s(c, "name");
        return String.format(Locale.US, "%.5f,%.5f", p[0], p[1]);
    }

    static JsonObject directions(Req r) {
        double[] o = point(r.s("origin")), d = point(r.s("destination"));
        if (!keyOk(r)) return J.o("status", "REQUEST_DENIED", "routes", J.arr());
        if (o == null || d == null) return J.o("status", "INVALID_REQUEST", "routes", J.arr());
        JsonObject[] l = leg(o, d);
        JsonObject start = J.o("lat", o[0], "lng", o[1]), end = J.o("lat", d[0], "lng", d[1]);
        String line = polyline(o, d);
        JsonObject step = J.o("distance", l[0], "duration", l[1], "start_location", start, "end_location", end, "polyline", J.o("points", line),
                "travel_mode", "DRIVING", "html_instructions", "Head to the destination");
        JsonObject leg = J.o("distance", l[0], "duration", l[1], "start_address", place(o), "end_address", place(d), "start_location", start,
                "end_location", end, "steps", J.arr(step));
        JsonObject bounds = J.o("northeast", J.o("lat", Math.max(o[0], d[0]), "lng", Math.max(o[1], d[1])),
                "southwest", J.o("lat", Math.min(o[0], d[0]), "lng", Math.min(o[1], d[1])));
        return J.o("status", "OK", "geocoded_waypoints", J.arr(),
                "routes", J.arr(J.o("summary", "", "bounds", bounds, "legs", J.arr(leg), "overview_polyline", J.o("points", line))));
    }

    static JsonObject matrix(Req r) {
        if (!keyOk(r)) return J.o("status", "REQUEST_DENIED", "rows", J.arr());
        List<double[]> os = new ArrayList<>(), ds = new ArrayList<>();
        for (String s : r.s("origins").split("\\|")) os.add(point(s));
        for (String s : r.s("destinations").split("\\|")) ds.add(point(s));
        if (os.contains(null) || ds.contains(null)) return J.o("status", "INVALID_REQUEST", "rows", J.arr());
        JsonArray rows = new JsonArray(), oa = new JsonArray(), da = new JsonArray();
        for (double[] o : os) {
            JsonArray els = new JsonArray();
            for (double[] d : ds) {
                JsonObject[] l = leg(o, d);
                els.add(J.o("status", "OK", "distance", l[0], "duration", l[1]));
            }
            rows.add(J.o("elements", els));
            oa.add(place(o));
        }
        ds.forEach(d -> da.add(place(d)));
        return J.o("status", "OK", "origin_addresses", oa, "destination_addresses", da, "rows", rows);
    }

    /** Google's encoded polyline of the given points. */
    static String polyline(double[]... pts) {
        StringBuilder sb = new StringBuilder();
        long plat = 0, plng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - plat, lng - plng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                sb.append((char) (v + 63));
            }
            plat = lat;
            plng = lng;
        }
        return sb.toString();
    }
}
