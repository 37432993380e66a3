// Stand-in for the app's backend: emergency contacts, favourite drivers, and the Google directions /
// distance matrix and FCM send services the app calls (computed and kept here).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Registers handlers that keep the signed-in user's emergency contacts and favourite providers in
 * arrays on that user's record, and that answer the app's Google directions, distance matrix and
 * FCM send calls locally. Unlike Google, which routes along roads, every leg here is a straight
 * line driven at SPEED_KMH.
 */
final class ContactsAndMaps {
    static final double SPEED_KMH = 30;

    static void register(Map<String, Main.Handler> api) {
        api.put("addEmergencyContact", r -> {
            JsonObject u = Store.signedInUser(r);
            JsonArray l = Json.arrayField(u, "emergency_contacts");
            if (!r.has("phone") || !r.has("name")) throw Json.fail(450);
            if (l.size() >= Json.integer(Store.settings, "max_emergency_contact")) throw Json.fail(466);
            for (JsonObject c : Json.objects(l)) if (Json.string(c, "phone").equals(r.string("phone"))) throw Json.fail(450);
            JsonObject c = Json.object("_id", Json.newId(), "user_id", u.get("_id"), "name", r.string("name"), "phone", r.string("phone"),
                    "is_always_share_ride_detail", r.integer("is_always_share_ride_detail"), "created_at", Json.now(), "updated_at", Json.now());
            l.add(c);
            return Json.message("101", "emergency_contact_data", c);
        });
        api.put("getAllEmergencyContacts", r -> Json.ok("emergency_contact_data", Json.arrayField(Store.signedInUser(r), "emergency_contacts")));
        api.put("getEmergencyContacts", r -> {
            JsonArray l = Json.arrayField(Store.signedInUser(r), "emergency_contacts");
            if (l.isEmpty()) throw Json.fail(465);
            return Json.ok("emergency_contact_data", l);
        });
        api.put("updateEmergencyContact", r -> {
            JsonObject c = emergencyContact(r);
            if (r.has("name")) c.addProperty("name", r.string("name"));
            if (r.has("phone")) c.addProperty("phone", r.string("phone"));
            c.addProperty("is_always_share_ride_detail", r.integer("is_always_share_ride_detail"));
            c.addProperty("updated_at", Json.now());
            return Json.message("101", "emergency_contact_data", c);
        });
        api.put("deleteEmergencyContact", r -> {
            JsonObject c = emergencyContact(r);
            Json.arrayField(Store.signedInUser(r), "emergency_contacts").remove(c);
            return Json.message("101");
        });
        api.put("sendEmergencyLocation", r -> {
            JsonObject u = Store.signedInUser(r);
            JsonArray l = Json.arrayField(u, "emergency_contacts");
            if (l.isEmpty()) throw Json.fail(465);
            for (JsonObject c : Json.objects(l))
                Store.send("sms", Json.string(c, "phone"), Json.string(u, "first_name") + " " + Json.string(u, "last_name") + " needs help: " + r.string("map"));
            return Json.message("107");
        });
        api.put("getFavouriteDrivers", r -> {
            JsonArray l = new JsonArray();
            Json.arrayField(Store.signedInUser(r), "favourite_providers").forEach(id -> {
                if (Store.providers.containsKey(id.getAsString())) l.add(Store.providers.get(id.getAsString()));
            });
            return Json.ok("provider_list", l);
        });
        api.put("searchFavouriteDrivers", r -> {
            JsonObject u = Store.signedInUser(r);
            String q = r.string("search_value").toLowerCase();
            Set<String> rode = new LinkedHashSet<>();
            for (JsonObject t : Trips.tripsOf(u)) if (!Json.string(t, "provider_id").isEmpty()) rode.add(Json.string(t, "provider_id"));
            JsonArray l = new JsonArray();
            for (String id : rode) {
                JsonObject p = Store.providers.get(id);
                String text = (Json.string(p, "first_name") + " " + Json.string(p, "last_name") + " " + Json.string(p, "email") + " "
                        + Json.string(p, "phone")).toLowerCase();
                if (p != null && text.contains(q)) l.add(p);
            }
            return Json.ok("provider_list", l);
        });
        api.put("addFavourite", r -> {
            JsonObject u = Store.signedInUser(r);
            if (!Store.providers.containsKey(r.string("provider_id"))) throw Json.fail(465);
            JsonArray l = Json.arrayField(u, "favourite_providers");
            if (!l.contains(new JsonPrimitive(r.string("provider_id")))) l.add(r.string("provider_id"));
            return Json.message("101");
        });
        api.put("removeFavourite", ContactsAndMaps::unfavourite);
        api.put("removeFavouriteDriver", ContactsAndMaps::unfavourite);
        api.put("maps/api/directions/json", ContactsAndMaps::directions);
        api.put("maps/api/distancematrix/json", ContactsAndMaps::distanceMatrix);
        api.put("fcm/send", r -> {
            if (!r.authorization.equals("key=" + Json.string(Store.settings, "fcm_server_key")))
                return Json.object("multicast_id", 0, "success", 0, "failure", 1, "results", Json.array(Json.object("error", "InvalidApiKey")));
            // Once the key matches, any recipient counts as a success, while FCM would report
            // errors such as NotRegistered for unknown tokens.
            Store.send("fcm", r.string("to"), r.body);
            return Json.object("multicast_id", Store.outbox.size(), "success", 1, "failure", 0, "canonical_ids", 0,
                    "results", Json.array(Json.object("message_id", "0:" + Json.newId())));
        });
    }

    static JsonObject emergencyContact(Request r) {
        for (JsonObject c : Json.objects(Json.arrayField(Store.signedInUser(r), "emergency_contacts")))
            if (Json.string(c, "_id").equals(r.string("emergency_contact_detail_id"))) return c;
        throw Json.fail(465);
    }

    static JsonObject unfavourite(Request r) {
        if (!Json.arrayField(Store.signedInUser(r), "favourite_providers").remove(new JsonPrimitive(r.string("provider_id")))) throw Json.fail(465);
        return Json.message("101");
    }

    /**
     * Only "lat,lng" pairs are read here, while Google also accepts written addresses, so this
     * stub answers those with INVALID_REQUEST.
     */
    static double[] parsePoint(String s) {
        String[] p = s.split(",");
        try {
            return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean keyAccepted(Request r) {
        return r.string("key").equals(Json.string(Store.settings, "google_server_key")) || r.string("key").equals(Json.string(Store.settings, "google_api_key"));
    }

    /** Google's distance and duration objects for a straight line between two points at SPEED_KMH. */
    static JsonObject[] straightLeg(double[] o, double[] d) {
        double km = Json.distanceKm(o[0], o[1], d[0], d[1]);
        // Duration comes from the straight-line distance at a fixed speed instead of from roads
        // and traffic as with Google; 15 km gives 1800 s, shown as "15.0 km" and "30 mins".
        long m = Math.round(km * 1000), s = Math.round(km / SPEED_KMH * 3600), min = Math.max(1, Math.round(s / 60.0));
        return new JsonObject[]{Json.object("text", m < 1000 ? m + " m" : String.format(Locale.US, "%.1f km", km), "value", m),
                Json.object("text", min < 60 ? min + (min == 1 ? " min" : " mins") : min / 60 + (min < 120 ? " hour " : " hours ") + min % 60 + " mins", "value", s)};
    }

    /** The nearest seeded city's name, as an address stand-in. */
    static String placeName(double[] p) {
        // Google returns a geocoded street address, while this gives the nearest seeded city, or
        // the raw coordinates when no city is found.
        JsonObject city = Trips.cityNear(p[0], p[1]);
        if (city == null) return String.format(Locale.US, "%.5f,%.5f", p[0], p[1]);
        return Json.string(city, "cityname") + ", " + Json.string(Store.country(Json.string(city, "countryid")), "name");
    }

    static JsonObject directions(Request r) {
        double[] o = parsePoint(r.string("origin")), d = parsePoint(r.string("destination"));
        if (!keyAccepted(r)) return Json.object("status", "REQUEST_DENIED", "routes", Json.array());
        if (o == null || d == null) return Json.object("status", "INVALID_REQUEST", "routes", Json.array());
        JsonObject[] l = straightLeg(o, d);
        JsonObject start = Json.object("lat", o[0], "lng", o[1]), end = Json.object("lat", d[0], "lng", d[1]);
        String line = polyline(o, d);
        // Each route has a single straight step, where Google gives turn-by-turn steps along
        // roads.
        JsonObject step = Json.object("distance", l[0], "duration", l[1], "start_location", start, "end_location", end, "polyline", Json.object("points", line),
                "travel_mode", "DRIVING", "html_instructions", "Head to the destination");
        JsonObject leg = Json.object("distance", l[0], "duration", l[1], "start_address", placeName(o), "end_address", placeName(d), "start_location", start,
                "end_location", end, "steps", Json.array(step));
        JsonObject bounds = Json.object("northeast", Json.object("lat", Math.max(o[0], d[0]), "lng", Math.max(o[1], d[1])),
                "southwest", Json.object("lat", Math.min(o[0], d[0]), "lng", Math.min(o[1], d[1])));
        return Json.object("status", "OK", "geocoded_waypoints", Json.array(),
                "routes", Json.array(Json.object("summary", "", "bounds", bounds, "legs", Json.array(leg), "overview_polyline", Json.object("points", line))));
    }

    static JsonObject distanceMatrix(Request r) {
        if (!keyAccepted(r)) return Json.object("status", "REQUEST_DENIED", "rows", Json.array());
        List<double[]> os = new ArrayList<>(), ds = new ArrayList<>();
        for (String s : r.string("origins").split("\\|")) os.add(parsePoint(s));
        for (String s : r.string("destinations").split("\\|")) ds.add(parsePoint(s));
        if (os.contains(null) || ds.contains(null)) return Json.object("status", "INVALID_REQUEST", "rows", Json.array());
        JsonArray rows = new JsonArray(), oa = new JsonArray(), da = new JsonArray();
        for (double[] o : os) {
            JsonArray els = new JsonArray();
            for (double[] d : ds) {
                JsonObject[] l = straightLeg(o, d);
                // Every element is OK here, while Google can mark an element ZERO_RESULTS or
                // NOT_FOUND.
                els.add(Json.object("status", "OK", "distance", l[0], "duration", l[1]));
            }
            rows.add(Json.object("elements", els));
            oa.add(placeName(o));
        }
        ds.forEach(d -> da.add(placeName(d)));
        return Json.object("status", "OK", "origin_addresses", oa, "destination_addresses", da, "rows", rows);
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
