// Stand-in for the app's backend: vehicle types, ride requests, the user's trip, promos, history, invoice, split requests.
package backend;

import com.google.gson.*;
import java.time.Instant;
import java.util.*;

final class Trips {
    static void register(Map<String, Main.H> a) {
        a.put("getVehicleTypes", Trips::types);
        a.put("createTrip", Trips::create);
        a.put("getTripStatus", Trips::status);
        a.put("getTripDetails", Trips::status);
        a.put("getProviderDetail", r -> {
            JsonObject p = S.providers.get(r.s("provider_id"));
            if (p == null) throw J.fail(465);
            return J.ok("provider", p);
        });
        a.put("getTripPath", r -> {
            JsonObject t = S.trip(r, S.user(r));
            return J.ok("triplocation", J.o("googlePathStartLocationToPickUpLocation", t.get("googlePathStartLocationToPickUpLocation"),
                    "googlePickUpLocationToDestinationLocation", t.get("googlePickUpLocationToDestinationLocation"),
                    "startTripToEndTripLocations", t.get("startTripToEndTripLocations")));
        });
        a.put("setTripPath", r -> {
            JsonObject t = S.trip(r, S.user(r));
            t.addProperty("googlePathStartLocationToPickUpLocation", r.s("googlePathStartLocationToPickUpLocation"));
            t.addProperty("googlePickUpLocationToDestinationLocation", r.s("googlePickUpLocationToDestinationLocation"));
            return J.msg("101");
        });
        a.put("updateDestinationAddress", r -> {
            JsonObject t = running(r);
            if (J.b(t, "is_fixed_fare")) throw J.fail(450);
            t.add("destination_location", J.ll(r.d("d_latitude"), r.d("d_longitude")));
            t.addProperty("destination_address", r.s("destination_address"));
            Main.tripUpdated(t);
            return J.msg("101", "destination_location", t.get("destination_location"));
        });
        a.put("changePaymentType", r -> {
            JsonObject t = running(r), u = S.users.get(J.s(t, "user_id"));
            int mode = r.i("payment_type");
            if (mode == 0 && Pay.card(u) == null) throw J.fail(467);
            t.addProperty("payment_mode", mode);
            if (J.i(t, "is_promo_used") == 1 && J.i(S.city(J.s(t, "city_id")), mode == 0 ? "is_promo_apply_for_card" : "is_promo_apply_for_cash") == 0) dropPromo(t);
            Main.tripUpdated(t);
            return J.msg("101");
        });
        a.put("applyPromoCode", r -> {
            JsonObject t = running(r);
            return J.msg("101", "promo_id", applyPromo(t, S.users.get(J.s(t, "user_id")), r.s("promocode")));
        });
        a.put("removePromoCode", r -> {
            JsonObject t = running(r);
            if (J.i(t, "is_promo_used") == 0) throw J.fail(459);
            dropPromo(t);
            return J.msg("101");
        });
        a.put("getPromoCodes", r -> {
            JsonArray l = new JsonArray();
            for (JsonObject p : J.objs(S.seed.getAsJsonArray("promo_codes")))
                if (valid(p) && inCity(p, r.s("city_id")) && J.s(p, "countryid").equals(r.s("country_id"))) l.add(p);
            return J.ok("promo_codes", l);
        });
        a.put("getTripBids", r -> J.ok("bids", J.a(S.trip(r, S.user(r)), "bids")));
        a.put("answerBid", r -> {
            JsonObject t = running(r), b = null;
            for (JsonObject x : J.objs(J.a(t, "bids"))) if (J.s(x, "provider_id").equals(r.s("provider_id"))) b = x;
            if (b == null || J.i(t, "is_provider_accepted") == 1) throw J.fail(450);
            J.a(t, "bids").remove(b);
            if (r.i("is_accept") == 1) {
                JsonObject p = S.providers.get(r.s("provider_id"));
                if (!free(p)) throw J.fail(461);
                t.add("bid_price", b.get("ask_bid_price"));
                t.add("bids", J.arr());
                Driver.take(t, p);
            }
            return J.msg("101");
        });
        a.put("getCancellationReasons", r -> J.ok("reasons", S.seed.get("cancellation_reasons")));
        a.put("cancelTripRequest", Trips::cancel);
        a.put("getScheduledTrips", r -> {
            JsonObject u = S.user(r);
            JsonArray l = new JsonArray();
            for (JsonObject t : mine(u)) if (J.b(t, "is_schedule_trip") && J.i(t, "is_provider_accepted") == 0 && J.i(t, "is_trip_cancelled") == 0) l.add(t);
            return J.ok("scheduled_trips", l);
        });
        a.put("getTripHistory", r -> {
            JsonObject u = S.user(r);
            JsonArray l = new JsonArray();
            for (JsonObject t : mine(u)) {
                if (J.i(t, "is_trip_end") == 0 && J.i(t, "is_trip_cancelled") == 0) continue;
                JsonObject h = J.o("_id", t.get("_id"), "first_name", t.get("provider_first_name"), "last_name", t.get("provider_last_name"),
                        "picture", J.s(S.providers.get(J.s(t, "provider_id")), "picture"), "unique_id", t.get("unique_id"));
                for (String k : new String[]{"currencycode", "currency", "total", "user_create_time", "is_trip_cancelled", "is_trip_cancelled_by_user",
                        "is_trip_cancelled_by_provider", "is_trip_completed", "unit", "total_distance", "total_time"}) h.add(k, t.get(k));
                l.add(h);
            }
            return J.ok("trips", l);
        });
        a.put("getTripHistoryDetail", r -> {
            JsonObject u = S.user(r), t = S.trip(r, u);
            return J.ok("trip", out(t, u), "trip_service", S.type(J.s(t, "service_type_id")), "provider", S.providers.get(J.s(t, "provider_id")),
                    "startTripToEndTripLocations", t.get("startTripToEndTripLocations"));
        });
        a.put("getInvoice", r -> {
            JsonObject u = S.user(r), t = S.trip(r, u);
            return J.ok("trip", out(t, u), "trip_service", S.type(J.s(t, "service_type_id")));
        });
        a.put("confirmInvoice", r -> {
            JsonObject t = S.trip(r, S.user(r));
            if (J.i(t, "is_trip_end") == 0) throw J.fail(450);
            t.addProperty("is_user_invoice_confirmed", 1);
            return J.msg("110");
        });
        a.put("submitFeedback", Trips::rate);
        a.put("rateProvider", Trips::rate);
        a.put("callToDriver", r -> {
            JsonObject t = S.trips.get(r.s("trip_id")), p = t == null ? null : S.providers.get(J.s(t, "provider_id"));
            if (p == null) throw J.fail(458);
            JsonObject u = S.users.get(J.s(t, "user_id"));
            S.send("call", J.s(p, "country_phone_code") + J.s(p, "phone"), "Call from " + J.s(u, "country_phone_code") + J.s(u, "phone"));
            return J.msg("101");
        });
        a.put("searchSplitUser", r -> {
            JsonObject u = S.user(r), t = active(u), f = S.byEmail(r.s("search_user"));
            for (JsonObject x : S.users.values()) if (f == null && J.s(x, "phone").equals(r.s("search_user"))) f = x;
            if (f == null || f == u) throw J.fail(465);
            if (t != null && entry(t, J.s(f, "_id")) != null) throw J.fail(450);
            return J.ok("search_user_detail", person(J.o("_id", f.get("_id"), "user_id", f.get("_id"), "status", -1), f));
        });
        a.put("addSplitRequest", Trips::addSplit);
        a.put("removeSplitRequest", r -> {
            JsonObject t = S.trip(r, S.user(r)), e = entry(t, r.s("split_request_user_id"));
            if (e == null) throw J.fail(465);
            J.a(t, "split_payment_users").remove(e);
            Main.emit(J.s(e, "user_id"), J.o("type_id", "remove_split_payment_request", "trip_id", t.get("_id")));
            S.push(S.users.get(J.s(e, "user_id")), "238");
            Main.tripUpdated(t);
            return J.msg("101");
        });
        a.put("updateSplitStatus", r -> {
            JsonObject u = S.user(r), t = S.trips.get(r.s("trip_id")), e = t == null ? null : entry(t, J.s(u, "_id"));
            if (e == null || J.i(t, "is_trip_cancelled") == 1) throw J.fail(458);
            if (r.i("status") != 1 && r.i("status") != 2 || J.i(e, "status") != 0) throw J.fail(450);
            e.addProperty("status", r.i("status"));
            Main.tripUpdated(t);
            return J.msg("101");
        });
        a.put("updateSplitPaymentMode", r -> {
            JsonObject u = S.user(r), t = S.trips.get(r.s("trip_id")), e = t == null ? null : entry(t, J.s(u, "_id"));
            if (e == null) throw J.fail(458);
            if (J.i(e, "status") != 1 || r.i("payment_mode") != 0 && r.i("payment_mode") != 1) throw J.fail(450);
            if (r.i("payment_mode") == 0 && Pay.card(u) == null) throw J.fail(435);
            e.addProperty("payment_mode", String.valueOf(r.i("payment_mode")));
            Main.tripUpdated(t);
            return J.msg("101");
        });
    }

    /** A new trip with every key the app reads, for this user and vehicle type. */
    static JsonObject base(JsonObject u, JsonObject ty) {
        JsonObject city = S.city(J.s(ty, "cityid")), c = S.country(J.s(city, "countryid"));
        return J.o("_id", J.id(), "unique_id", ++S.tripNo, "user_id", u.get("_id"), "user_first_name", u.get("first_name"), "user_last_name", u.get("last_name"),
                "service_type_id", ty.get("_id"), "city_id", city.get("_id"), "country_id", c.get("_id"), "currencycode", c.get("currency_code"),
                "currency", c.get("currency"), "unit", city.get("unit"), "timezone", city.get("timezone"), "source_address", "", "destination_address", "",
                "source_location", J.ll(0, 0), "destination_location", J.ll(0, 0), "trip_stop_addresses", J.arr(), "actual_trip_stop_address", J.arr(),
                "user_create_time", J.now(), "server_start_time_for_schedule", "", "is_schedule_trip", false, "provider_id", "", "current_provider", "",
                "provider_first_name", "", "provider_last_name", "", "is_provider_accepted", 0, "is_provider_status", 0, "is_trip_end", 0,
                "is_trip_completed", 0, "is_trip_cancelled", 0, "is_trip_cancelled_by_user", 0, "is_trip_cancelled_by_provider", 0,
                "is_cancellation_fee", 0, "cancel_reason", "", "is_provider_rated", 0, "payment_mode", 1, "payment_status", 0,
                "payment_gateway_type", S.seed.getAsJsonArray("payment_gateway").get(0).getAsJsonObject().get("id"), "total", 0, "total_distance", 0,
                "total_time", 0, "total_wait_time", 0, "invoice_number", "", "is_min_fare_used", 0, "trip_type", 0, "is_fixed_fare", false,
                "is_ride_share", false, "is_tip", J.b(S.settings, "is_tip"), "tip_amount", 0, "promo_id", "", "promocode", "", "is_promo_used", 0,
                "promo_payment", 0, "wallet_payment", 0, "card_payment", 0, "cash_payment", 0, "remaining_payment", 0, "split_payment_users", J.arr(),
                "confirmation_code", 1000 + J.RND.nextInt(9000), "is_otp_verification", J.b(S.settings, "is_otp_verification") || J.b(city, "is_otp_verification"),
                "price_for_waiting_time", ty.get("price_for_waiting_time"), "cancellation_fee", ty.get("cancellation_fee"),
                "map_pin_image_url", ty.getAsJsonObject("type_details").get("map_pin_image_url"), "googlePathStartLocationToPickUpLocation", "",
                "googlePickUpLocationToDestinationLocation", "", "startTripToEndTripLocations", J.arr());
    }

    static JsonObject cityAt(double lat, double lng) {
        for (JsonObject c : J.objs(S.seed.getAsJsonArray("countries")))
            for (JsonObject city : J.objs(c.getAsJsonArray("city_list")))
                if (J.km(lat, lng, J.d(city, "latitude"), J.d(city, "longitude")) <= J.d(city, "radius_km")) return city;
        throw J.fail(468);
    }

    static JsonObject types(Req r) {
        S.user(r);
        JsonObject city = cityAt(r.d("latitude"), r.d("longitude")), c = S.country(J.s(city, "countryid"));
        JsonArray l = new JsonArray();
        for (JsonObject t : J.objs(S.seed.getAsJsonArray("city_types"))) if (J.s(t, "cityid").equals(J.s(city, "_id"))) l.add(t);
        return J.ok("city_detail", city, "citytypes", l, "currency_code", c.get("currency_code"), "currency", c.get("currency"),
                "unit", city.get("unit"), "country_code", c.get("alpha2"), "payment_gateway", S.seed.get("payment_gateway"), "server_time", J.now());
    }

    static boolean free(JsonObject p) { return J.s(p, "trip_id").isEmpty(); }

    static double away(JsonObject p, double lat, double lng) {
        JsonArray l = p.getAsJsonArray("providerLocation");
        return J.km(l.get(0).getAsDouble(), l.get(1).getAsDouble(), lat, lng);
    }

    static JsonObject nearest(String type, double lat, double lng) {
        JsonObject best = null;
        for (JsonObject p : S.providers.values())
            if (free(p) && J.s(p, "service_type").equals(type) && (best == null || away(p, lat, lng) < away(best, lat, lng))) best = p;
        return best;
    }

    static JsonObject create(Req r) {
        JsonObject u = S.user(r), ty = S.type(r.s("service_type_id"));
        boolean later = r.t("is_schedule_trip");
        if (!later && active(u) != null) throw J.fail(462);
        int mode = r.has("payment_mode") ? r.i("payment_mode") : 1;
        if (mode == 0 && Pay.card(u) == null) throw J.fail(467);
        JsonObject t = base(u, ty);
        t.addProperty("payment_mode", mode);
        t.add("source_location", J.ll(r.d("latitude"), r.d("longitude")));
        t.addProperty("source_address", r.s("source_address"));
        if (r.has("d_latitude")) {
            t.add("destination_location", J.ll(r.d("d_latitude"), r.d("d_longitude")));
            t.addProperty("destination_address", r.s("destination_address"));
        }
        if (later) {
            t.addProperty("is_schedule_trip", true);
            t.addProperty("server_start_time_for_schedule", J.ISO.format(Instant.ofEpochMilli((long) r.d("start_time"))));
        }
        if (r.has("promocode")) applyPromo(t, u, r.s("promocode"));
        if (r.has("car_rental_id")) t.addProperty("car_rental_id", r.s("car_rental_id"));
        S.trips.put(J.s(t, "_id"), t);
        boolean bid = r.has("bid_price") && J.i(S.city(J.s(t, "city_id")), "is_bidding") == 1;
        if (!later) {
            JsonObject p = nearest(J.s(ty, "_id"), r.d("latitude"), r.d("longitude"));
            if (p == null) {
                t.addProperty("is_trip_cancelled", 1);
                S.push(u, "213");
                throw J.fail(461);
            }
            if (!bid) t.addProperty("current_provider", J.s(p, "_id"));
        }
        if (bid) {
            t.addProperty("bid_price", r.d("bid_price"));
            for (JsonObject p : S.providers.values())
                if (free(p) && J.s(p, "service_type").equals(J.s(ty, "_id"))) J.a(t, "bids").add(person(J.o("provider_id", p.get("_id"), "rate", p.get("rate"),
                        "currency", t.get("currencycode"), "ask_bid_price", J.r2(r.d("bid_price") * (1 + 0.1 * J.a(t, "bids").size())),
                        "bid_end_at", J.ISO.format(Instant.now().plusSeconds(120))), p));
        }
        return J.ok("trip_id", t.get("_id"), "trip", out(t, u));
    }

    static List<JsonObject> mine(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : S.trips.values()) if (J.s(t, "user_id").equals(J.s(u, "_id"))) l.add(0, t);
        return l;
    }

    /** The user's current trip: not cancelled (or cancelled with its fee unpaid), not only scheduled, and kept after its end until the user confirms its invoice or rates it. */
    static JsonObject active(JsonObject u) {
        for (JsonObject t : mine(u))
            if ((J.i(t, "is_trip_cancelled") == 0 || J.i(t, "is_cancellation_fee") == 1 && J.i(t, "payment_status") != 1) && J.i(t, "is_provider_rated") == 0
                    && J.i(t, "is_user_invoice_confirmed") == 0 && !(J.b(t, "is_schedule_trip") && J.i(t, "is_provider_accepted") == 0)) return t;
        return null;
    }

    /** The request's trip of this user while it still runs. */
    static JsonObject running(Req r) {
        JsonObject t = S.trip(r, S.user(r));
        if (J.i(t, "is_trip_end") == 1 || J.i(t, "is_trip_cancelled") == 1) throw J.fail(450);
        return t;
    }

    static JsonObject status(Req r) {
        JsonObject u = S.user(r), t = active(u);
        if (t == null) throw J.fail(458);
        JsonObject city = S.city(J.s(t, "city_id"));
        return J.ok("trip", out(t, u), "city_detail", city, "country_code", S.country(J.s(city, "countryid")).get("alpha2"),
                "payment_gateway", S.seed.get("payment_gateway"));
    }

    /** Brings the running clocks (waiting seconds, trip minutes) up to now, then the copy the user sees. */
    static JsonObject out(JsonObject t, JsonObject u) {
        Driver.tick(t);
        JsonObject o = t.deepCopy();
        o.addProperty("is_favourite_provider", J.a(u, "favourite_providers").contains(new JsonPrimitive(J.s(t, "provider_id"))));
        return o;
    }

    static JsonObject fare(JsonObject ty, double km, double min, double waitMin) {
        double base = J.d(ty, "base_price"), dist = Math.max(0, km - J.d(ty, "base_price_distance")) * J.d(ty, "price_per_unit_distance"),
                time = Math.max(0, min - J.d(ty, "base_price_time")) * J.d(ty, "price_for_total_time"),
                wait = Math.max(0, waitMin - J.d(ty, "waiting_time_start_after_minute")) * J.d(ty, "price_for_waiting_time"),
                misc = J.d(ty, "user_miscellaneous_fee"), service = base + dist + time + wait + misc;
        boolean minUsed = service < J.d(ty, "min_fare");
        if (minUsed) service = J.d(ty, "min_fare");
        double tax = service * J.d(ty, "tax") / 100;
        return J.o("base_distance_cost", J.r2(base), "distance_cost", J.r2(dist), "time_cost", J.r2(time), "waiting_time_cost", J.r2(wait),
                "total_waiting_time", J.r2(waitMin), "user_miscellaneous_fee", J.r2(misc), "total_service_fees", J.r2(service),
                "is_min_fare_used", minUsed ? 1 : 0, "tax_fee", J.r2(tax), "total_after_tax_fees", J.r2(service + tax));
    }

    /** The trip's prices: its vehicle type's, with the chosen rental package's over them. */
    static JsonObject prices(JsonObject t) {
        JsonObject ty = S.type(J.s(t, "service_type_id")).deepCopy();
        for (JsonObject p : J.objs(J.a(ty, "car_rentals"))) if (J.s(p, "_id").equals(J.s(t, "car_rental_id"))) p.entrySet().forEach(e -> ty.add(e.getKey(), e.getValue()));
        return ty;
    }

    static boolean valid(JsonObject p) {
        Instant now = Instant.now();
        return J.i(p, "state") == 1 && J.i(p, "user_used_promo") < J.i(p, "code_uses")
                && !now.isBefore(Instant.parse(J.s(p, "start_date"))) && now.isBefore(Instant.parse(J.s(p, "code_expiry")));
    }

    /** A promo's cities: none means every city of its country. */
    static boolean inCity(JsonObject p, String city) {
        return J.a(p, "cityid").isEmpty() || J.a(p, "cityid").contains(new JsonPrimitive(city));
    }

    static String applyPromo(JsonObject t, JsonObject u, String code) {
        JsonObject city = S.city(J.s(t, "city_id"));
        if (J.i(city, J.i(t, "payment_mode") == 0 ? "is_promo_apply_for_card" : "is_promo_apply_for_cash") == 0) throw J.fail(459);
        for (JsonObject p : J.objs(S.seed.getAsJsonArray("promo_codes")))
            if (J.s(p, "promocode").equalsIgnoreCase(code) && valid(p) && inCity(p, J.s(t, "city_id"))
                    && !J.a(u, "used_promos").contains(p.get("_id"))) {
                t.add("promo_id", p.get("_id"));
                t.add("promocode", p.get("promocode"));
                t.addProperty("is_promo_used", 1);
                Main.tripUpdated(t);
                return J.s(p, "_id");
            }
        throw J.fail(459);
    }

    static void dropPromo(JsonObject t) {
        t.addProperty("promo_id", "");
        t.addProperty("promocode", "");
        t.addProperty("is_promo_used", 0);
        Main.tripUpdated(t);
    }

    /** Takes the promo off the amount at the trip's end and counts its use. */
    static double promoOff(JsonObject t, JsonObject u, double total) {
        if (J.i(t, "is_promo_used") == 0) return 0;
        for (JsonObject p : J.objs(S.seed.getAsJsonArray("promo_codes")))
            if (J.s(p, "_id").equals(J.s(t, "promo_id"))) {
                double off = J.r2(Math.min(total, J.i(p, "code_type") == 2 ? total * J.d(p, "code_value") / 100 : J.d(p, "code_value")));
                J.inc(p, "user_used_promo", 1);
                J.a(u, "used_promos").add(p.get("_id"));
                return off;
            }
        return 0;
    }

    static JsonObject cancel(Req r) {
        JsonObject u = S.user(r), t = running(r);
        t.addProperty("is_trip_cancelled", 1);
        t.addProperty("is_trip_cancelled_by_user", 1);
        t.addProperty("cancel_reason", r.s("cancel_reason"));
        Driver.release(t);
        t.addProperty("payment_status", 1);
        double fee = J.d(t, "cancellation_fee");
        if (J.i(t, "is_provider_status") >= 4 && fee > 0) {
            t.addProperty("is_cancellation_fee", 1);
            t.addProperty("total", fee);
            Driver.charge(t, u, fee);
        }
        Main.tripUpdated(t);
        return J.msg("106", "payment_status", t.get("payment_status"));
    }

    static JsonObject rate(Req r) {
        JsonObject t = S.trip(r, S.user(r)), p = S.providers.get(J.s(t, "provider_id"));
        double stars = r.d("rating");
        if (J.i(t, "is_trip_end") == 0 || J.i(t, "is_provider_rated") == 1 || stars < 1 || stars > 5 || p == null) throw J.fail(450);
        t.addProperty("is_provider_rated", 1);
        t.addProperty("user_rating", stars);
        t.addProperty("user_review", r.s("review"));
        int n = J.i(p, "rate_count");
        p.addProperty("rate", J.r2((J.d(p, "rate") * n + stars) / (n + 1)));
        p.addProperty("rate_count", n + 1);
        return J.msg("110");
    }

    static JsonObject entry(JsonObject t, String id) {
        for (JsonObject e : J.objs(J.a(t, "split_payment_users"))) if (J.s(e, "user_id").equals(id) || J.s(e, "_id").equals(id)) return e;
        return null;
    }

    static JsonObject person(JsonObject to, JsonObject u) {
        for (String k : new String[]{"first_name", "last_name", "picture", "country_phone_code", "phone"}) to.add(k, u.get(k));
        return to;
    }

    static JsonObject addSplit(Req r) {
        JsonObject u = S.user(r), t = running(r), f = S.users.get(r.s("split_request_user_id"));
        if (f == null || f == u) throw J.fail(465);
        if (!J.b(S.settings, "is_split_payment") || J.b(t, "is_ride_share")) throw J.fail(450);
        JsonObject e = entry(t, J.s(f, "_id"));
        if (e == null) {
            if (J.a(t, "split_payment_users").size() >= J.i(S.settings, "max_split_user")) throw J.fail(469);
            e = person(J.o("_id", J.id(), "user_id", f.get("_id"), "trip_id", t.get("_id"), "payment_mode", "", "payment_status", 0,
                    "is_trip_end", 0, "total", 0, "currency_code", t.get("currencycode")), f);
            J.a(t, "split_payment_users").add(e);
        }
        e.addProperty("status", 0);
        Main.emit(J.s(f, "_id"), J.o("type_id", "split_payment_request", "trip_id", t.get("_id")));
        S.push(f, "239");
        Main.tripUpdated(t);
        return J.msg("101");
    }

    /** The split request waiting for this user (to answer, or to pay once the trip ended), with the asking user's name. */
    static JsonElement splitRequestFor(JsonObject u) {
        for (JsonObject t : S.trips.values()) {
            JsonObject e = entry(t, J.s(u, "_id"));
            if (e == null || J.i(t, "is_trip_cancelled") == 1 || J.i(e, "status") == 2) continue;
            if (J.i(t, "is_trip_end") == 0 || J.s(e, "payment_mode").equals("0") && J.i(e, "payment_status") != 1)
                return person(e.deepCopy(), S.users.getOrDefault(J.s(t, "user_id"), new JsonObject()));
        }
        return JsonNull.INSTANCE;
    }
}
