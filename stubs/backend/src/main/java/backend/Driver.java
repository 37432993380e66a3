// Stand-in for the app's backend: the trip's driver (another program) as plain calls under /driver/,
// each moving the trip on and sending the socket events the app listens to; the invoice and payment at the end.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Map;

final class Driver {
    static void register(Map<String, Main.Handler> api) {
        api.put("driver/accept", Driver::accept);
        api.put("driver/coming", r -> step(r, 2, "200", 1));
        api.put("driver/arrive", r -> step(r, 4, "204", 1, 2));
        api.put("driver/start", r -> step(r, 6, "206", 4));
        api.put("driver/move", Driver::move);
        api.put("driver/end", Driver::endTrip);
        api.put("driver/cancel", r -> {
            JsonObject t = requestedTrip(r);
            if (Json.integer(t, "is_trip_end") == 1 || Json.integer(t, "is_trip_cancelled") == 1) throw Json.fail(450);
            t.addProperty("is_trip_cancelled", 1);
            t.addProperty("is_trip_cancelled_by_provider", 1);
            t.addProperty("payment_status", 1);
            release(t);
            Store.push(Store.users.get(Json.string(t, "user_id")), "214");
            Main.tripUpdated(t);
            return Json.ok("trip", t);
        });
    }

    static JsonObject requestedTrip(Request r) {
        JsonObject t = Store.trips.get(r.string("trip_id"));
        if (t == null) throw Json.fail(458);
        return t;
    }

    static void release(JsonObject t) {
        JsonObject p = Store.providers.get(Json.string(t, "provider_id"));
        if (p != null && Json.string(p, "trip_id").equals(Json.string(t, "_id"))) p.addProperty("trip_id", "");
    }

    /** The provider takes the trip: the one it was offered to, the one named, or (for a scheduled trip) the nearest free one. */
    static JsonObject accept(Request r) {
        JsonObject t = requestedTrip(r);
        if (Json.integer(t, "is_provider_accepted") == 1 || Json.integer(t, "is_trip_cancelled") == 1) throw Json.fail(450);
        JsonArray src = t.getAsJsonArray("source_location");
        JsonObject p = Store.providers.get(r.has("provider_id") ? r.string("provider_id") : Json.string(t, "current_provider"));
        if (p == null) p = Trips.nearest(Json.string(t, "service_type_id"), src.get(0).getAsDouble(), src.get(1).getAsDouble());
        if (p == null || !Trips.isFree(p)) throw Json.fail(461);
        takeTrip(t, p);
        return Json.ok("trip", t);
    }

    static void takeTrip(JsonObject t, JsonObject p) {
        p.add("trip_id", t.get("_id"));
        t.add("provider_id", p.get("_id"));
        t.add("current_provider", p.get("_id"));
        t.add("provider_first_name", p.get("first_name"));
        t.add("provider_last_name", p.get("last_name"));
        t.addProperty("is_provider_accepted", 1);
        t.addProperty("is_provider_status", 1);
        t.addProperty("accepted_time", Json.now());
        Store.push(Store.users.get(Json.string(t, "user_id")), "203");
        Main.tripUpdated(t);
    }

    static JsonObject step(Request r, int to, String push, int... from) {
        JsonObject t = requestedTrip(r);
        int st = Json.integer(t, "is_provider_status");
        if (Json.integer(t, "is_trip_cancelled") == 1 || Arrays.stream(from).noneMatch(x -> x == st)) throw Json.fail(450);
        long now = System.currentTimeMillis();
        if (to == 4) {
            t.addProperty("arrived_ms", now);
            t.addProperty("provider_arrived_time", Json.now());
        }
        if (to == 6) {
            if (Json.flag(t, "is_otp_verification") && !r.string("confirmation_code").equals(Json.string(t, "confirmation_code"))) throw Json.fail(456);
            updateClocks(t);
            if (r.body.has("waiting_time")) t.addProperty("total_wait_time", Math.round(r.number("waiting_time") * 60 - freeWaitSeconds(t)));
            t.addProperty("started_ms", now);
            t.addProperty("provider_trip_start_time", Json.now());
            Json.arrayField(t, "startTripToEndTripLocations").add(Store.providers.get(Json.string(t, "provider_id")).get("providerLocation").deepCopy());
        }
        t.addProperty("is_provider_status", to);
        Store.push(Store.users.get(Json.string(t, "user_id")), push);
        Main.tripUpdated(t);
        return Json.ok("trip", t);
    }

    static long freeWaitSeconds(JsonObject t) {
        return Math.round(Json.number(Store.vehicleType(Json.string(t, "service_type_id")), "waiting_time_start_after_minute") * 60);
    }

    /** Waiting seconds (negative while free waiting remains) at arrival, trip minutes once started. */
    static void updateClocks(JsonObject t) {
        long now = System.currentTimeMillis();
        int st = Json.integer(t, "is_provider_status");
        if (st == 4 && Json.integer(t, "is_trip_cancelled") == 0)
            t.addProperty("total_wait_time", (now - (long) Json.number(t, "arrived_ms")) / 1000 - freeWaitSeconds(t));
        if (st == 6 && Json.integer(t, "is_trip_end") == 0) t.addProperty("total_time", Json.round2((now - (long) Json.number(t, "started_ms")) / 60000.0));
    }

    /** The provider's new position: kept, added to the path and the distance while the trip runs, and sent to the app. */
    static JsonObject move(Request r) {
        JsonObject t = requestedTrip(r), p = Store.providers.get(Json.string(t, "provider_id"));
        if (p == null || Json.integer(t, "is_trip_end") == 1 || Json.integer(t, "is_trip_cancelled") == 1) throw Json.fail(450);
        moveTo(t, p, r.number("latitude"), r.number("longitude"));
        Main.emit("'" + Json.string(t, "_id") + "'", Json.object("is_trip_updated", false, "location", p.get("providerLocation"), "bearing", p.get("bearing"),
                "total_distance", t.get("total_distance"), "total_time", t.get("total_time")));
        return Json.ok("trip", t);
    }

    static void moveTo(JsonObject t, JsonObject p, double lat, double lng) {
        JsonArray l = p.getAsJsonArray("providerLocation");
        double lat0 = l.get(0).getAsDouble(), lng0 = l.get(1).getAsDouble();
        p.addProperty("bearing", Json.bearing(lat0, lng0, lat, lng));
        p.add("providerLocation", Json.latLng(lat, lng));
        if (Json.integer(t, "is_provider_status") == 6) {
            Json.arrayField(t, "startTripToEndTripLocations").add(Json.latLng(lat, lng));
            Json.increase(t, "total_distance", Json.distanceKm(lat0, lng0, lat, lng));
            updateClocks(t);
        }
    }

    /** Ends the trip: the invoice from the vehicle type's prices, the promo, the split shares, then the payment by the trip's mode. */
    static JsonObject endTrip(Request r) {
        JsonObject t = requestedTrip(r), p = Store.providers.get(Json.string(t, "provider_id")), u = Store.users.get(Json.string(t, "user_id"));
        if (Json.integer(t, "is_provider_status") != 6 || Json.integer(t, "is_trip_cancelled") == 1) throw Json.fail(450);
        if (r.has("latitude")) moveTo(t, p, r.number("latitude"), r.number("longitude"));
        updateClocks(t);
        if (r.has("total_time")) t.addProperty("total_time", r.number("total_time"));
        if (Json.string(t, "destination_address").isEmpty()) t.add("destination_location", p.get("providerLocation").deepCopy());
        JsonObject f = Trips.fare(Trips.prices(t), Json.number(t, "total_distance"), Json.number(t, "total_time"),
                Math.max(0, Json.number(t, "total_wait_time") + freeWaitSeconds(t)) / 60.0);
        f.entrySet().forEach(e -> t.add(e.getKey(), e.getValue()));
        double total = Json.number(t, "bid_price") > 0 ? Json.number(t, "bid_price") : Json.number(f, "total_after_tax_fees"), off = Trips.promoOff(t, u, total);
        total = Json.round2(total - off);
        t.addProperty("promo_payment", off);
        t.addProperty("total", total);
        t.addProperty("invoice_number", "INV" + Json.string(t, "unique_id"));
        t.addProperty("is_provider_status", 9);
        t.addProperty("is_trip_end", 1);
        t.addProperty("is_trip_completed", 1);
        t.addProperty("provider_trip_end_time", Json.now());
        release(t);
        // Only those who accepted (and chose how to pay) stay split payers; the rider pays the invoice's share (the total
        // divided among the payers, rounded to the paisa as its currency format rounds), the friends' shares make up the rest.
        for (JsonObject e : Json.objects(Json.arrayField(t, "split_payment_users")))
            if (Json.integer(e, "status") != 1 || Json.string(e, "payment_mode").isEmpty()) {
                Json.arrayField(t, "split_payment_users").remove(e);
                Main.emit(Json.string(e, "user_id"), Json.object("type_id", "remove_split_payment_request", "trip_id", t.get("_id")));
            }
        int n = Json.arrayField(t, "split_payment_users").size();
        double own = new BigDecimal(total / (n + 1)).setScale(2, RoundingMode.HALF_EVEN).doubleValue(), rest = Json.round2(total - own);
        for (JsonObject e : Json.objects(Json.arrayField(t, "split_payment_users"))) {
            double share = Json.round2(rest / n--);
            rest = Json.round2(rest - share);
            e.addProperty("is_trip_end", 1);
            e.addProperty("total", share);
            e.addProperty("payment_status", Json.string(e, "payment_mode").equals("1") ? 1 : 0);
            Main.emit(Json.string(e, "user_id"), Json.object("type_id", "split_payment_pay", "trip_id", t.get("_id")));
            Store.push(Store.users.get(Json.string(e, "user_id")), "243");
        }
        charge(t, u, own);
        Payments.addPoints(u, Json.integer(Store.rewards, "trip_redeem_point"), 4);
        Store.push(u, "209");
        Main.tripUpdated(t);
        return Json.ok("trip", t);
    }

    /**
     * Takes amount for the trip: from the wallet first when the user uses it (or the mode is 2, wallet), the rest by the
     * trip's mode: cash is paid to the driver, card goes to the card charger; anything unpaid leaves payment_status 2.
     */
    static void charge(JsonObject t, JsonObject u, double amount) {
        int mode = Json.integer(t, "payment_mode");
        double w = mode == 2 || Json.integer(u, "is_use_wallet") == 1 ? Math.min(Math.max(0, Json.number(u, "wallet")), amount) : 0;
        if (w > 0) {
            Payments.addToWallet(u, -w, 4);
            Json.increase(t, "wallet_payment", w);
        }
        double rest = Json.round2(amount - w);
        boolean paid = rest <= 0 || mode == 1 || mode == 0 && Payments.chargeCard(u, rest);
        if (paid && rest > 0) Json.increase(t, mode == 1 ? "cash_payment" : "card_payment", rest);
        t.addProperty("remaining_payment", paid ? 0 : rest);
        t.addProperty("payment_status", paid ? 1 : 2);
    }
}
