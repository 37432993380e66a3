// Stand-in for the app's backend: vehicle types, ride requests, the user's trip, promos, history, invoice, split requests.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Trips {
    static void register(Map<String, Main.Handler> api) {
        api.put("getVehicleTypes", Trips::vehicleTypes);
        api.put("createTrip", Trips::create);
        api.put("getTripStatus", Trips::status);
        api.put("getTripDetails", Trips::status);
        api.put("getProviderDetail", r -> {
            JsonObject p = Store.providers.get(r.string("provider_id"));
            if (p == null) throw Json.fail(465);
            return Json.ok("provider", p);
        });
        api.put("getTripPath", r -> {
            JsonObject t = Store.userTrip(r, Store.signedInUser(r));
            return Json.ok("triplocation", Json.object("googlePathStartLocationToPickUpLocation", t.get("googlePathStartLocationToPickUpLocation"),
                    "googlePickUpLocationToDestinationLocation", t.get("googlePickUpLocationToDestinationLocation"),
                    "startTripToEndTripLocations", t.get("startTripToEndTripLocations")));
        });
        api.put("setTripPath", r -> {
            JsonObject t = Store.userTrip(r, Store.signedInUser(r));
            t.addProperty("googlePathStartLocationToPickUpLocation", r.string("googlePathStartLocationToPickUpLocation"));
            t.addProperty("googlePickUpLocationToDestinationLocation", r.string("googlePickUpLocationToDestinationLocation"));
            return Json.message("101");
        });
        api.put("updateDestinationAddress", r -> {
            JsonObject t = runningTrip(r);
            if (Json.flag(t, "is_fixed_fare")) throw Json.fail(450);
            t.add("destination_location", Json.latLng(r.number("d_latitude"), r.number("d_longitude")));
            t.addProperty("destination_address", r.string("destination_address"));
            Main.tripUpdated(t);
            return Json.message("101", "destination_location", t.get("destination_location"));
        });
        api.put("changePaymentType", r -> {
            JsonObject t = runningTrip(r), u = Store.users.get(Json.string(t, "user_id"));
            int mode = r.integer("payment_type");
            if (mode == 0 && Payments.defaultCard(u) == null) throw Json.fail(467);
            t.addProperty("payment_mode", mode); // a promo the new mode voids is removed by the app's removePromoCode
            Main.tripUpdated(t);
            return Json.message("101");
        });
        api.put("applyPromoCode", r -> {
            JsonObject t = runningTrip(r);
            return Json.message("101", "promo_id", applyPromo(t, Store.users.get(Json.string(t, "user_id")), r.string("promocode")));
        });
        api.put("removePromoCode", r -> {
            JsonObject t = runningTrip(r);
            if (Json.integer(t, "is_promo_used") == 0) throw Json.fail(459);
            dropPromo(t);
            return Json.message("101");
        });
        api.put("getPromoCodes", r -> {
            JsonArray l = new JsonArray();
            for (JsonObject p : Json.objects(Store.seed.getAsJsonArray("promo_codes")))
                if (promoValid(p) && inCity(p, r.string("city_id")) && Json.string(p, "countryid").equals(r.string("country_id"))) l.add(p);
            return Json.ok("promo_codes", l);
        });
        api.put("getTripBids", r -> Json.ok("bids", Json.arrayField(Store.userTrip(r, Store.signedInUser(r)), "bids")));
        api.put("answerBid", r -> {
            JsonObject t = runningTrip(r), b = null;
            for (JsonObject x : Json.objects(Json.arrayField(t, "bids"))) if (Json.string(x, "provider_id").equals(r.string("provider_id"))) b = x;
            if (b == null || Json.integer(t, "is_provider_accepted") == 1) throw Json.fail(450);
            Json.arrayField(t, "bids").remove(b);
            if (r.integer("is_accept") == 1) {
                JsonObject p = Store.providers.get(r.string("provider_id"));
                if (!isFree(p)) throw Json.fail(461);
                t.add("bid_price", b.get("ask_bid_price"));
                t.addProperty("is_fixed_fare", true);
                t.add("bids", Json.array());
                Driver.takeTrip(t, p);
            }
            return Json.message("101");
        });
        api.put("getCancellationReasons", r -> Json.ok("reasons", Store.seed.get("cancellation_reasons")));
        api.put("cancelTripRequest", Trips::cancel);
        api.put("getScheduledTrips", r -> {
            JsonObject u = Store.signedInUser(r);
            JsonArray l = new JsonArray();
            for (JsonObject t : tripsOf(u))
                if (Json.flag(t, "is_schedule_trip") && Json.integer(t, "is_provider_accepted") == 0 && Json.integer(t, "is_trip_cancelled") == 0) l.add(t);
            return Json.ok("scheduled_trips", l);
        });
        api.put("getTripHistory", r -> {
            JsonObject u = Store.signedInUser(r);
            JsonArray l = new JsonArray();
            for (JsonObject t : tripsOf(u)) {
                if (Json.integer(t, "is_trip_end") == 0 && Json.integer(t, "is_trip_cancelled") == 0) continue;
                JsonObject h = Json.object("_id", t.get("_id"), "first_name", t.get("provider_first_name"), "last_name", t.get("provider_last_name"),
                        "picture", Json.string(Store.providers.get(Json.string(t, "provider_id")), "picture"), "unique_id", t.get("unique_id"));
                for (String k : new String[]{"currencycode", "currency", "total", "user_create_time", "is_trip_cancelled", "is_trip_cancelled_by_user",
                        "is_trip_cancelled_by_provider", "is_trip_completed", "unit", "total_distance", "total_time"}) h.add(k, t.get(k));
                l.add(h);
            }
            return Json.ok("trips", l);
        });
        api.put("getTripHistoryDetail", r -> {
            JsonObject u = Store.signedInUser(r), t = Store.userTrip(r, u);
            return Json.ok("trip", userView(t, u), "trip_service", Store.vehicleType(Json.string(t, "service_type_id")),
                    "provider", Store.providers.get(Json.string(t, "provider_id")),
                    "startTripToEndTripLocations", t.get("startTripToEndTripLocations"));
        });
        api.put("getInvoice", r -> {
            JsonObject u = Store.signedInUser(r), t = Store.userTrip(r, u);
            return Json.ok("trip", userView(t, u), "trip_service", Store.vehicleType(Json.string(t, "service_type_id")));
        });
        api.put("confirmInvoice", r -> {
            JsonObject t = Store.userTrip(r, Store.signedInUser(r));
            if (Json.integer(t, "is_trip_end") == 0) throw Json.fail(450);
            t.addProperty("is_user_invoice_confirmed", 1);
            return Json.message("110");
        });
        api.put("submitFeedback", Trips::rateDriver);
        api.put("rateProvider", Trips::rateDriver);
        api.put("callToDriver", r -> {
            JsonObject t = Store.trips.get(r.string("trip_id")), p = t == null ? null : Store.providers.get(Json.string(t, "provider_id"));
            if (p == null) throw Json.fail(458);
            JsonObject u = Store.users.get(Json.string(t, "user_id"));
            Store.send("call", Json.string(p, "country_phone_code") + Json.string(p, "phone"),
                    "Call from " + Json.string(u, "country_phone_code") + Json.string(u, "phone"));
            return Json.message("101");
        });
        api.put("searchSplitUser", r -> {
            JsonObject u = Store.signedInUser(r), t = activeTrip(u), f = Store.userByEmail(r.string("search_user"));
            for (JsonObject x : Store.users.values()) if (f == null && Json.string(x, "phone").equals(r.string("search_user"))) f = x;
            if (f == null || f == u) throw Json.fail(465);
            if (t != null && splitEntry(t, Json.string(f, "_id")) != null) throw Json.fail(450);
            return Json.ok("search_user_detail", withPerson(Json.object("_id", f.get("_id"), "user_id", f.get("_id"), "status", -1), f));
        });
        api.put("addSplitRequest", Trips::addSplit);
        api.put("removeSplitRequest", r -> {
            JsonObject t = Store.userTrip(r, Store.signedInUser(r)), e = splitEntry(t, r.string("split_request_user_id"));
            if (e == null) throw Json.fail(465);
            Json.arrayField(t, "split_payment_users").remove(e);
            Main.emit(Json.string(e, "user_id"), Json.object("type_id", "remove_split_payment_request", "trip_id", t.get("_id")));
            Store.push(Store.users.get(Json.string(e, "user_id")), "238");
            Main.tripUpdated(t);
            return Json.message("101");
        });
        api.put("updateSplitStatus", r -> {
            JsonObject u = Store.signedInUser(r), t = Store.trips.get(r.string("trip_id")), e = t == null ? null : splitEntry(t, Json.string(u, "_id"));
            if (e == null || Json.integer(t, "is_trip_cancelled") == 1) throw Json.fail(458);
            if (r.integer("status") != 1 && r.integer("status") != 2 || Json.integer(e, "status") != 0) throw Json.fail(450);
            e.addProperty("status", r.integer("status"));
            Main.tripUpdated(t);
            return Json.message("101");
        });
        api.put("updateSplitPaymentMode", r -> {
            JsonObject u = Store.signedInUser(r), t = Store.trips.get(r.string("trip_id")), e = t == null ? null : splitEntry(t, Json.string(u, "_id"));
            if (e == null) throw Json.fail(458);
            if (Json.integer(e, "status") != 1 || r.integer("payment_mode") != 0 && r.integer("payment_mode") != 1) throw Json.fail(450);
            if (r.integer("payment_mode") == 0 && Payments.defaultCard(u) == null) throw Json.fail(435);
            e.addProperty("payment_mode", String.valueOf(r.integer("payment_mode")));
            Main.tripUpdated(t);
            return Json.message("101");
        });
    }

    /** A new trip with every key the app reads, for this user and vehicle type. */
    static JsonObject newTrip(JsonObject u, JsonObject ty) {
        JsonObject city = Store.city(Json.string(ty, "cityid")), c = Store.country(Json.string(city, "countryid"));
        return Json.object("_id", Json.newId(), "unique_id", ++Store.lastTripNo, "user_id", u.get("_id"), "user_first_name", u.get("first_name"),
                "user_last_name", u.get("last_name"),
                "service_type_id", ty.get("_id"), "city_id", city.get("_id"), "country_id", c.get("_id"), "currencycode", c.get("currency_code"),
                "currency", c.get("currency"), "unit", city.get("unit"), "timezone", city.get("timezone"), "source_address", "", "destination_address", "",
                "source_location", Json.latLng(0, 0), "destination_location", Json.latLng(0, 0), "trip_stop_addresses", Json.array(),
                "actual_trip_stop_address", Json.array(),
                "user_create_time", Json.now(), "server_start_time_for_schedule", "", "is_schedule_trip", false, "provider_id", "", "current_provider", "",
                "provider_first_name", "", "provider_last_name", "", "is_provider_accepted", 0, "is_provider_status", 0, "is_trip_end", 0,
                "is_trip_completed", 0, "is_trip_cancelled", 0, "is_trip_cancelled_by_user", 0, "is_trip_cancelled_by_provider", 0,
                "is_cancellation_fee", 0, "cancel_reason", "", "is_provider_rated", 0, "payment_mode", 1, "payment_status", 0,
                "payment_gateway_type", Store.seed.getAsJsonArray("payment_gateway").get(0).getAsJsonObject().get("id"), "total", 0, "total_distance", 0,
                "total_time", 0, "total_wait_time", 0, "invoice_number", "", "is_min_fare_used", 0, "trip_type", 0, "is_fixed_fare", false,
                "is_ride_share", false, "is_tip", Json.flag(Store.settings, "is_tip"), "tip_amount", 0, "promo_id", "", "promocode", "", "is_promo_used", 0,
                "promo_payment", 0, "wallet_payment", 0, "card_payment", 0, "cash_payment", 0, "remaining_payment", 0, "split_payment_users", Json.array(),
                "confirmation_code", 1000 + Json.RANDOM.nextInt(9000), "is_otp_verification",
                Json.flag(Store.settings, "is_otp_verification") || Json.flag(city, "is_otp_verification"),
                "price_for_waiting_time", ty.get("price_for_waiting_time"), "cancellation_fee", ty.get("cancellation_fee"),
                "map_pin_image_url", ty.getAsJsonObject("type_details").get("map_pin_image_url"), "googlePathStartLocationToPickUpLocation", "",
                "googlePickUpLocationToDestinationLocation", "", "startTripToEndTripLocations", Json.array());
    }

    /** The seeded city whose radius holds the point, or null. */
    static JsonObject cityNear(double lat, double lng) {
        for (JsonObject c : Json.objects(Store.seed.getAsJsonArray("countries")))
            for (JsonObject city : Json.objects(c.getAsJsonArray("city_list")))
                if (Json.distanceKm(lat, lng, Json.number(city, "latitude"), Json.number(city, "longitude")) <= Json.number(city, "radius_km")) return city;
        return null;
    }

    static JsonObject cityAt(double lat, double lng) {
        JsonObject city = cityNear(lat, lng);
        if (city == null) throw Json.fail(468);
        return city;
    }

    static JsonObject vehicleTypes(Request r) {
        Store.signedInUser(r);
        JsonObject city = cityAt(r.number("latitude"), r.number("longitude")), c = Store.country(Json.string(city, "countryid"));
        JsonArray l = new JsonArray();
        for (JsonObject t : Json.objects(Store.seed.getAsJsonArray("city_types"))) if (Json.string(t, "cityid").equals(Json.string(city, "_id"))) l.add(t);
        return Json.ok("city_detail", city, "citytypes", l, "currency_code", c.get("currency_code"), "currency", c.get("currency"),
                "unit", city.get("unit"), "country_code", c.get("alpha2"), "payment_gateway", Store.seed.get("payment_gateway"), "server_time", Json.now());
    }

    static boolean isFree(JsonObject p) { return Json.string(p, "trip_id").isEmpty(); }

    static double distanceTo(JsonObject p, double lat, double lng) {
        JsonArray l = p.getAsJsonArray("providerLocation");
        return Json.distanceKm(l.get(0).getAsDouble(), l.get(1).getAsDouble(), lat, lng);
    }

    static JsonObject nearest(String type, double lat, double lng) {
        JsonObject best = null;
        for (JsonObject p : Store.providers.values())
            if (isFree(p) && Json.string(p, "service_type").equals(type) && (best == null || distanceTo(p, lat, lng) < distanceTo(best, lat, lng))) best = p;
        return best;
    }

    static JsonObject create(Request r) {
        JsonObject u = Store.signedInUser(r), ty = Store.vehicleType(r.string("service_type_id"));
        boolean later = r.flag("is_schedule_trip");
        if (!later && activeTrip(u) != null) throw Json.fail(462);
        int mode = r.has("payment_mode") ? r.integer("payment_mode") : 1;
        if (mode == 0 && Payments.defaultCard(u) == null) throw Json.fail(467);
        JsonObject t = newTrip(u, ty);
        t.addProperty("payment_mode", mode);
        t.add("source_location", Json.latLng(r.number("latitude"), r.number("longitude")));
        t.addProperty("source_address", r.string("source_address"));
        if (r.has("d_latitude")) {
            t.add("destination_location", Json.latLng(r.number("d_latitude"), r.number("d_longitude")));
            t.addProperty("destination_address", r.string("destination_address"));
        }
        if (later) {
            t.addProperty("is_schedule_trip", true);
            t.addProperty("server_start_time_for_schedule", Json.ISO.format(Instant.ofEpochMilli((long) r.number("start_time"))));
        }
        if (r.has("promocode")) applyPromo(t, u, r.string("promocode"));
        if (r.has("car_rental_id")) t.addProperty("car_rental_id", r.string("car_rental_id"));
        Store.trips.put(Json.string(t, "_id"), t);
        boolean bid = r.has("bid_price") && Json.integer(Store.city(Json.string(t, "city_id")), "is_bidding") == 1;
        if (!later) {
            JsonObject p = nearest(Json.string(ty, "_id"), r.number("latitude"), r.number("longitude"));
            if (p == null) {
                t.addProperty("is_trip_cancelled", 1);
                Store.push(u, "213");
                throw Json.fail(461);
            }
            if (!bid) t.addProperty("current_provider", Json.string(p, "_id"));
        }
        if (bid) {
            t.addProperty("bid_price", r.number("bid_price"));
            for (JsonObject p : Store.providers.values())
                if (isFree(p) && Json.string(p, "service_type").equals(Json.string(ty, "_id")))
                    Json.arrayField(t, "bids").add(withPerson(Json.object("provider_id", p.get("_id"), "rate", p.get("rate"),
                        "currency", t.get("currencycode"), "ask_bid_price", Json.round2(r.number("bid_price") * (1 + 0.1 * Json.arrayField(t, "bids").size())),
                        "bid_end_at", Json.ISO.format(Instant.now().plusSeconds(120))), p));
        }
        return Json.ok("trip_id", t.get("_id"), "trip", userView(t, u));
    }

    static List<JsonObject> tripsOf(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : Store.trips.values()) if (Json.string(t, "user_id").equals(Json.string(u, "_id"))) l.add(0, t);
        return l;
    }

    /**
     * The user's current trip: not cancelled (or cancelled with its fee unpaid), not only scheduled, and kept after its end until the
     * user confirms its invoice or rates it.
     */
    static JsonObject activeTrip(JsonObject u) {
        for (JsonObject t : tripsOf(u))
            if ((Json.integer(t, "is_trip_cancelled") == 0 || Json.integer(t, "is_cancellation_fee") == 1 && Json.integer(t, "payment_status") != 1)
                    && Json.integer(t, "is_provider_rated") == 0 && Json.integer(t, "is_user_invoice_confirmed") == 0
                    && !(Json.flag(t, "is_schedule_trip") && Json.integer(t, "is_provider_accepted") == 0)) return t;
        return null;
    }

    /** The request's trip of this user while it still runs. */
    static JsonObject runningTrip(Request r) {
        JsonObject t = Store.userTrip(r, Store.signedInUser(r));
        if (Json.integer(t, "is_trip_end") == 1 || Json.integer(t, "is_trip_cancelled") == 1) throw Json.fail(450);
        return t;
    }

    static JsonObject status(Request r) {
        JsonObject u = Store.signedInUser(r), t = activeTrip(u);
        if (t == null) throw Json.fail(458);
        JsonObject city = Store.city(Json.string(t, "city_id"));
        return Json.ok("trip", userView(t, u), "city_detail", city, "country_code", Store.country(Json.string(city, "countryid")).get("alpha2"),
                "payment_gateway", Store.seed.get("payment_gateway"));
    }

    /** Brings the running clocks (waiting seconds, trip minutes) up to now, then the copy the user sees. */
    static JsonObject userView(JsonObject t, JsonObject u) {
        Driver.updateClocks(t);
        JsonObject o = t.deepCopy();
        o.addProperty("is_favourite_provider", Json.arrayField(u, "favourite_providers").contains(new JsonPrimitive(Json.string(t, "provider_id"))));
        return o;
    }

    static JsonObject fare(JsonObject ty, double km, double min, double waitMin) {
        double base = Json.number(ty, "base_price"), dist = Math.max(0, km - Json.number(ty, "base_price_distance")) * Json.number(ty, "price_per_unit_distance"),
                time = Math.max(0, min - Json.number(ty, "base_price_time")) * Json.number(ty, "price_for_total_time"),
                wait = Math.max(0, waitMin - Json.number(ty, "waiting_time_start_after_minute")) * Json.number(ty, "price_for_waiting_time"),
                misc = Json.number(ty, "user_miscellaneous_fee"), service = base + dist + time + wait + misc;
        boolean minUsed = service < Json.number(ty, "min_fare");
        if (minUsed) service = Json.number(ty, "min_fare");
        double tax = service * Json.number(ty, "tax") / 100;
        return Json.object("base_distance_cost", Json.round2(base), "distance_cost", Json.round2(dist), "time_cost", Json.round2(time),
                "waiting_time_cost", Json.round2(wait),
                "total_waiting_time", Json.round2(waitMin), "user_miscellaneous_fee", Json.round2(misc), "total_service_fees", Json.round2(service),
                "is_min_fare_used", minUsed ? 1 : 0, "tax_fee", Json.round2(tax), "total_after_tax_fees", Json.round2(service + tax));
    }

    /** The trip's prices: its vehicle type's, with the chosen rental package's over them. */
    static JsonObject prices(JsonObject t) {
        JsonObject ty = Store.vehicleType(Json.string(t, "service_type_id")).deepCopy();
        for (JsonObject p : Json.objects(Json.arrayField(ty, "car_rentals")))
            if (Json.string(p, "_id").equals(Json.string(t, "car_rental_id"))) p.entrySet().forEach(e -> ty.add(e.getKey(), e.getValue()));
        return ty;
    }

    static boolean promoValid(JsonObject p) {
        Instant now = Instant.now();
        return Json.integer(p, "state") == 1 && Json.integer(p, "user_used_promo") < Json.integer(p, "code_uses")
                && !now.isBefore(Instant.parse(Json.string(p, "start_date"))) && now.isBefore(Instant.parse(Json.string(p, "code_expiry")));
    }

    /** A promo's cities: none means every city of its country. */
    static boolean inCity(JsonObject p, String city) {
        return Json.arrayField(p, "cityid").isEmpty() || Json.arrayField(p, "cityid").contains(new JsonPrimitive(city));
    }

    static String applyPromo(JsonObject t, JsonObject u, String code) {
        JsonObject city = Store.city(Json.string(t, "city_id"));
        if (Json.integer(city, Json.integer(t, "payment_mode") == 0 ? "is_promo_apply_for_card" : "is_promo_apply_for_cash") == 0) throw Json.fail(459);
        for (JsonObject p : Json.objects(Store.seed.getAsJsonArray("promo_codes")))
            if (Json.string(p, "promocode").equalsIgnoreCase(code) && promoValid(p) && inCity(p, Json.string(t, "city_id"))
                    && !Json.arrayField(u, "used_promos").contains(p.get("_id"))) {
                t.add("promo_id", p.get("_id"));
                t.add("promocode", p.get("promocode"));
                t.addProperty("is_promo_used", 1);
                Main.tripUpdated(t);
                return Json.string(p, "_id");
            }
        throw Json.fail(459);
    }

    static void dropPromo(JsonObject t) {
        t.addProperty("promo_id", "");
        t.addProperty("promocode", "");
        t.addProperty("is_promo_used", 0);
        Main.tripUpdated(t);
    }

    /** Takes the promo off the amount at the trip's end and counts its use. */
    static double promoOff(JsonObject t, JsonObject u, double total) {
        if (Json.integer(t, "is_promo_used") == 0) return 0;
        for (JsonObject p : Json.objects(Store.seed.getAsJsonArray("promo_codes")))
            if (Json.string(p, "_id").equals(Json.string(t, "promo_id"))) {
                double off = Json.round2(Math.min(total, Json.integer(p, "code_type") == 2 ? total * Json.number(p, "code_value") / 100 : Json.number(p, "code_value")));
                Json.increase(p, "user_used_promo", 1);
                Json.arrayField(u, "used_promos").add(p.get("_id"));
                return off;
            }
        return 0;
    }

    static JsonObject cancel(Request r) {
        JsonObject u = Store.signedInUser(r), t = runningTrip(r);
        t.addProperty("is_trip_cancelled", 1);
        t.addProperty("is_trip_cancelled_by_user", 1);
        t.addProperty("cancel_reason", r.string("cancel_reason"));
        Driver.release(t);
        t.addProperty("payment_status", 1);
        double fee = Json.number(t, "cancellation_fee");
        if (Json.integer(t, "is_provider_status") >= 4 && fee > 0) {
            t.addProperty("is_cancellation_fee", 1);
            t.addProperty("total", fee);
            Driver.charge(t, u, fee);
        }
        Main.tripUpdated(t);
        return Json.message("106", "payment_status", t.get("payment_status"));
    }

    static JsonObject rateDriver(Request r) {
        JsonObject t = Store.userTrip(r, Store.signedInUser(r)), p = Store.providers.get(Json.string(t, "provider_id"));
        double stars = r.number("rating");
        if (Json.integer(t, "is_trip_end") == 0 || Json.integer(t, "is_provider_rated") == 1 || stars < 1 || stars > 5 || p == null) throw Json.fail(450);
        t.addProperty("is_provider_rated", 1);
        t.addProperty("user_rating", stars);
        t.addProperty("user_review", r.string("review"));
        int n = Json.integer(p, "rate_count");
        p.addProperty("rate", Json.round2((Json.number(p, "rate") * n + stars) / (n + 1)));
        p.addProperty("rate_count", n + 1);
        return Json.message("110");
    }

    static JsonObject splitEntry(JsonObject t, String id) {
        for (JsonObject e : Json.objects(Json.arrayField(t, "split_payment_users")))
            if (Json.string(e, "user_id").equals(id)) return e;
        return null;
    }

    static JsonObject withPerson(JsonObject to, JsonObject u) {
        for (String k : new String[]{"first_name", "last_name", "picture", "country_phone_code", "phone"}) to.add(k, u.get(k));
        return to;
    }

    static JsonObject addSplit(Request r) {
        JsonObject u = Store.signedInUser(r), t = runningTrip(r), f = Store.users.get(r.string("split_request_user_id"));
        if (f == null || f == u) throw Json.fail(465);
        if (!Json.flag(Store.settings, "is_split_payment") || Json.flag(t, "is_ride_share")) throw Json.fail(450);
        JsonObject e = splitEntry(t, Json.string(f, "_id"));
        if (e == null) {
            if (Json.arrayField(t, "split_payment_users").size() >= Json.integer(Store.settings, "max_split_user")) throw Json.fail(469);
            e = withPerson(Json.object("_id", Json.newId(), "user_id", f.get("_id"), "trip_id", t.get("_id"), "payment_mode", "", "payment_status", 0,
                    "is_trip_end", 0, "total", 0, "currency_code", t.get("currencycode")), f);
            Json.arrayField(t, "split_payment_users").add(e);
        }
        e.addProperty("status", 0);
        Main.emit(Json.string(f, "_id"), Json.object("type_id", "split_payment_request", "trip_id", t.get("_id")));
        Store.push(f, "239");
        Main.tripUpdated(t);
        return Json.message("101");
    }

    /** The split request waiting for this user (to answer, or to pay once the trip ended), with the asking user's name. */
    static JsonElement splitRequestFor(JsonObject u) {
        for (JsonObject t : Store.trips.values()) {
            JsonObject e = splitEntry(t, Json.string(u, "_id"));
            if (e == null || Json.integer(t, "is_trip_cancelled") == 1 || Json.integer(e, "status") == 2) continue;
            if (Json.integer(t, "is_trip_end") == 0 || Json.string(e, "payment_mode").equals("0") && Json.integer(e, "payment_status") != 1)
                return withPerson(e.deepCopy(), Store.users.getOrDefault(Json.string(t, "user_id"), new JsonObject()));
        }
        return JsonNull.INSTANCE;
    }
}
