// Stand-in for the app's backend: the trip's driver (another program) as plain calls under /driver/,
// each moving the trip on and sending the socket events the app listens to; the invoice and payment at the end.
package backend;

import com.google.gson.*;
import java.util.Arrays;
import java.util.Map;

final class Driver {
    static void register(Map<String, Main.H> a) {
        a.put("driver/accept", Driver::accept);
        a.put("driver/coming", r -> step(r, 2, "200", 1));
        a.put("driver/arrive", r -> step(r, 4, "204", 1, 2));
        a.put("driver/start", r -> step(r, 6, "206", 4));
        a.put("driver/move", Driver::move);
        a.put("driver/end", Driver::end);
        a.put("driver/cancel", r -> {
            JsonObject t = trip(r);
            if (J.i(t, "is_trip_end") == 1 || J.i(t, "is_trip_cancelled") == 1) throw J.fail(450);
            t.addProperty("is_trip_cancelled", 1);
            t.addProperty("is_trip_cancelled_by_provider", 1);
            t.addProperty("payment_status", 1);
            release(t);
            S.push(S.users.get(J.s(t, "user_id")), "214");
            Main.tripUpdated(t);
            return J.ok("trip", t);
        });
    }

    static JsonObject trip(Req r) {
        JsonObject t = S.trips.get(r.s("trip_id"));
        if (t == null) throw J.fail(458);
        return t;
    }

    static void release(JsonObject t) {
        JsonObject p = S.providers.get(J.s(t, "provider_id"));
        if (p != null && J.s(p, "trip_id").equals(J.s(t, "_id"))) p.addProperty("trip_id", "");
    }

    /** The provider takes the trip: the one it was offered to, the one named, or (for a scheduled trip) the nearest free one. */
    static JsonObject accept(Req r) {
        JsonObject t = trip(r);
        if (J.i(t, "is_provider_accepted") == 1 || J.i(t, "is_trip_cancelled") == 1) throw J.fail(450);
        JsonArray src = t.getAsJsonArray("source_location");
        JsonObject p = S.providers.get(r.has("provider_id") ? r.s("provider_id") : J.s(t, "current_provider"));
        if (p == null) p = Trips.nearest(J.s(t, "service_type_id"), src.get(0).getAsDouble(), src.get(1).getAsDouble());
        if (p == null || !Trips.free(p)) throw J.fail(461);
        take(t, p);
        return J.ok("trip", t);
    }

    static void take(JsonObject t, JsonObject p) {
        p.add("trip_id", t.get("_id"));
        t.add("provider_id", p.get("_id"));
        t.add("current_provider", p.get("_id"));
        t.add("provider_first_name", p.get("first_name"));
        t.add("provider_last_name", p.get("last_name"));
        t.addProperty("is_provider_accepted", 1);
        t.addProperty("is_provider_status", 1);
        t.addProperty("accepted_time", J.now());
        S.push(S.users.get(J.s(t, "user_id")), "203");
        Main.tripUpdated(t);
    }

    static JsonObject step(Req r, int to, String push, int... from) {
        JsonObject t = trip(r);
        int st = J.i(t, "is_provider_status");
        if (J.i(t, "is_trip_cancelled") == 1 || Arrays.stream(from).noneMatch(x -> x == st)) throw J.fail(450);
        long now = System.currentTimeMillis();
        if (to == 4) {
            t.addProperty("arrived_ms", now);
            t.addProperty("provider_arrived_time", J.now());
        }
        if (to == 6) {
            if (J.b(t, "is_otp_verification") && !r.s("confirmation_code").equals(J.s(t, "confirmation_code"))) throw J.fail(456);
            tick(t);
            if (r.b.has("waiting_time")) t.addProperty("total_wait_time", Math.round(r.d("waiting_time") * 60 - free(t)));
            t.addProperty("started_ms", now);
            t.addProperty("provider_trip_start_time", J.now());
            J.a(t, "startTripToEndTripLocations").add(S.providers.get(J.s(t, "provider_id")).get("providerLocation").deepCopy());
        }
        t.addProperty("is_provider_status", to);
        S.push(S.users.get(J.s(t, "user_id")), push);
        Main.tripUpdated(t);
        return J.ok("trip", t);
    }

    static long free(JsonObject t) { return Math.round(J.d(S.type(J.s(t, "service_type_id")), "waiting_time_start_after_minute") * 60); }

    /** Waiting seconds (negative while free waiting remains) at arrival, trip minutes once started. */
    static void tick(JsonObject t) {
        long now = System.currentTimeMillis();
        int st = J.i(t, "is_provider_status");
        if (st == 4 && J.i(t, "is_trip_cancelled") == 0) t.addProperty("total_wait_time", (now - (long) J.d(t, "arrived_ms")) / 1000 - free(t));
        if (st == 6 && J.i(t, "is_trip_end") == 0) t.addProperty("total_time", J.r2((now - (long) J.d(t, "started_ms")) / 60000.0));
    }

    /** The provider's new position: kept, added to the path and the distance while the trip runs, and sent to the app. */
    static JsonObject move(Req r) {
        JsonObject t = trip(r), p = S.providers.get(J.s(t, "provider_id"));
        if (p == null || J.i(t, "is_trip_end") == 1 || J.i(t, "is_trip_cancelled") == 1) throw J.fail(450);
        moveTo(t, p, r.d("latitude"), r.d("longitude"));
        Main.emit("'" + J.s(t, "_id") + "'", J.o("is_trip_updated", false, "location", p.get("providerLocation"), "bearing", p.get("bearing"),
                "total_distance", t.get("total_distance"), "total_time", t.get("total_time")));
        return J.ok("trip", t);
    }

    static void moveTo(JsonObject t, JsonObject p, double lat, double lng) {
        JsonArray l = p.getAsJsonArray("providerLocation");
        double lat0 = l.get(0).getAsDouble(), lng0 = l.get(1).getAsDouble();
        p.addProperty("bearing", J.bearing(lat0, lng0, lat, lng));
        p.add("providerLocation", J.ll(lat, lng));
        if (J.i(t, "is_provider_status") == 6) {
            J.a(t, "startTripToEndTripLocations").add(J.ll(lat, lng));
            J.inc(t, "total_distance", J.km(lat0, lng0, lat, lng));
            tick(t);
        }
    }

    /** Ends the trip: the invoice from the vehicle type's prices, the promo, the split shares, then the payment by the trip's mode. */
    static JsonObject end(Req r) {
        JsonObject t = trip(r), p = S.providers.get(J.s(t, "provider_id")), u = S.users.get(J.s(t, "user_id"));
        if (J.i(t, "is_provider_status") != 6 || J.i(t, "is_trip_cancelled") == 1) throw J.fail(450);
        if (r.has("latitude")) moveTo(t, p, r.d("latitude"), r.d("longitude"));
        tick(t);
        if (r.has("total_time")) t.addProperty("total_time", r.d("total_time"));
        if (J.s(t, "destination_address").isEmpty()) t.add("destination_location", p.get("providerLocation").deepCopy());
        JsonObject f = Trips.fare(Trips.prices(t), J.d(t, "total_distance"), J.d(t, "total_time"), Math.max(0, J.d(t, "total_wait_time") + free(t)) / 60.0);
        f.entrySet().forEach(e -> t.add(e.getKey(), e.getValue()));
        double total = J.d(t, "bid_price") > 0 ? J.d(t, "bid_price") : J.d(f, "total_after_tax_fees"), off = Trips.promoOff(t, u, total);
        total = J.r2(total - off);
        t.addProperty("promo_payment", off);
        t.addProperty("total", total);
        t.addProperty("invoice_number", "INV" + J.s(t, "unique_id"));
        t.addProperty("is_provider_status", 9);
        t.addProperty("is_trip_end", 1);
        t.addProperty("is_trip_completed", 1);
        t.addProperty("provider_trip_end_time", J.now());
        release(t);
        // Only those who accepted (and chose how to pay) stay split payers; the invoice divides the cash among them.
        for (JsonObject e : J.objs(J.a(t, "split_payment_users")))
            if (J.i(e, "status") != 1 || J.s(e, "payment_mode").isEmpty()) {
                J.a(t, "split_payment_users").remove(e);
                Main.emit(J.s(e, "user_id"), J.o("type_id", "remove_split_payment_request", "trip_id", t.get("_id")));
            }
        int n = J.a(t, "split_payment_users").size();
        double share = J.r2(total / (n + 1));
        for (JsonObject e : J.objs(J.a(t, "split_payment_users"))) {
            e.addProperty("is_trip_end", 1);
            e.addProperty("total", share);
            e.addProperty("payment_status", J.s(e, "payment_mode").equals("1") ? 1 : 0);
            Main.emit(J.s(e, "user_id"), J.o("type_id", "split_payment_pay", "trip_id", t.get("_id")));
            S.push(S.users.get(J.s(e, "user_id")), "243");
        }
        charge(t, u, J.r2(total - share * n));
        Pay.points(u, J.i(S.rewards, "trip_redeem_point"), 4);
        S.push(u, "209");
        Main.tripUpdated(t);
        return J.ok("trip", t);
    }

    /**
     * Takes amount for the trip: from the wallet first when the user uses it (or the mode is 2, wallet), the rest by the
     * trip's mode: cash is paid to the driver, card goes to the card charger; anything unpaid leaves payment_status 2.
     */
    static void charge(JsonObject t, JsonObject u, double amount) {
        int mode = J.i(t, "payment_mode");
        double w = mode == 2 || J.i(u, "is_use_wallet") == 1 ? Math.min(Math.max(0, J.d(u, "wallet")), amount) : 0;
        if (w > 0) {
            Pay.wallet(u, -w, 4);
            J.inc(t, "wallet_payment", w);
        }
        double rest = J.r2(amount - w);
        boolean paid = rest <= 0 || mode == 1 || mode == 0 && Pay.chargeCard(u, rest);
        if (paid && rest > 0) J.inc(t, mode == 1 ? "cash_payment" : "card_payment", rest);
        t.addProperty("remaining_payment", paid ? 0 : rest);
        t.addProperty("payment_status", paid ? 1 : 2);
    }
}
