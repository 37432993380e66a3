// Stand-in for the app's backend: cards, wallet, redeem points and the trip, tip and split payments.
// Card money goes through the CardCharger seam (refusing by default: the billing service is not rebuilt).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Map;

final class Payments {
    static CardCharger cardCharger;

    static void register(Map<String, Main.Handler> api) {
        api.put("getCards", r -> {
            if (!r.body.has("user_id")) return Json.ok("client_secret", "seti_" + Json.newId() + "_secret_" + Json.newToken());
            JsonObject u = Store.signedInUser(r);
            return Json.ok("card", Json.arrayField(u, "cards"), "payment_gateway", Store.seed.get("payment_gateway"), "wallet", u.get("wallet"),
                    "wallet_currency_code", u.get("wallet_currency_code"), "is_use_wallet", u.get("is_use_wallet"),
                    "payment_gateway_type", Store.seed.getAsJsonArray("payment_gateway").get(0).getAsJsonObject().get("id"));
        });
        api.put("addPaymentMethod", r -> {
            JsonObject u = Store.signedInUser(r);
            if (!r.has("payment_method")) throw Json.fail(450);
            if (!cardCharger.addCard(Json.string(u, "_id"), r.string("payment_method"))) throw Json.fail(435);
            addCard(u, r.string("payment_method"));
            return Json.message("101");
        });
        api.put("getCardAuthorizationUrl", r -> {
            JsonObject u = Store.signedInUser(r);
            return Json.ok("authorization_url", pendingPaymentPage(r, u, "card", 0), "payment_gateway_type", r.integer("payment_gateway_type"));
        });
        api.put("payments/page", Payments::hostedPage);
        api.put("selectCard", r -> {
            JsonObject u = Store.signedInUser(r), c = cardById(u, r.string("card_id"));
            Json.objects(Json.arrayField(u, "cards")).forEach(x -> x.addProperty("is_default", x == c ? 1 : 0));
            return Json.message("101");
        });
        api.put("deleteCard", Payments::deleteCard);
        api.put("getStripePaymentIntentWallet", Payments::topUp);
        api.put("addWalletAmount", r -> {
            JsonObject u = Store.signedInUser(r);
            double amount;
            String card;
            if (r.integer("payment_gateway_type") == 14) {
                amount = r.number("wallet");
                card = "paypal";
            } else {
                JsonObject p = Store.pendingPayments.get(r.string("payment_intent_id"));
                if (p == null || !Json.string(p, "user_id").equals(Json.string(u, "_id"))) throw Json.fail(450);
                Store.pendingPayments.remove(r.string("payment_intent_id"));
                amount = Json.number(p, "amount");
                card = Json.string(defaultCard(u), "_id");
            }
            if (amount <= 0 || !cardCharger.charge(Json.string(u, "_id"), card, amount)) throw Json.fail(435);
            addToWallet(u, amount, 2);
            return walletResponse(u);
        });
        api.put("sendWalletRequiredParams", Payments::byReference);
        api.put("submitPaymentParams", Payments::byReference);
        api.put("sendRequiredDetails", Payments::byReference);
        api.put("createPayment", Payments::byReference);
        api.put("sendPayment", Payments::byReference);
        api.put("changeWalletStatus", r -> {
            Store.signedInUser(r).addProperty("is_use_wallet", r.integer("is_use_wallet") == 1 ? 1 : 0);
            return Json.message("101");
        });
        api.put("transferWalletAmount", Payments::transfer);
        api.put("getWalletHistory", r -> Json.ok("wallet_history", newestFirst(Json.arrayField(Store.signedInUser(r), "wallet_history"))));
        api.put("getRedeemHistory", r -> {
            JsonObject u = Store.signedInUser(r);
            return Json.ok("wallet_history", newestFirst(Json.arrayField(u, "redeem_history")), "total_redeem_point", Json.integer(u, "total_redeem_point"),
                    "user_redeem_point_value", Json.string(Store.rewards, "user_redeem_point_value"),
                    "user_minimum_point_require_for_withdrawal", Store.rewards.get("user_minimum_point_require_for_withdrawal"));
        });
        api.put("withdrawRedeemPoints", r -> {
            JsonObject u = Store.signedInUser(r);
            int p = r.integer("redeem_point");
            if (p <= 0 || p > Json.integer(u, "total_redeem_point") || p < Json.integer(Store.rewards, "user_minimum_point_require_for_withdrawal")) throw Json.fail(450);
            addPoints(u, -p, 6);
            addToWallet(u, p * Json.number(Store.rewards, "user_redeem_point_value"), 5);
            return Json.message("101", "total_redeem_point", Json.integer(u, "total_redeem_point"));
        });
        api.put("retryTripPayment", Payments::retry);
        api.put("payTrip", Payments::retry);
        api.put("payByOtherPayment", Payments::payOtherWay);
        api.put("confirmPayment", Payments::payOtherWay);
        api.put("payPaymentIntent", r -> confirm(r, "trip"));
        api.put("sendPaymentResult", r -> confirm(r, "trip"));
        api.put("submitPaypalPayment", r -> confirm(r, "split"));
        api.put("submitPayment", r -> confirm(r, "tip"));
        api.put("sendTip", Payments::payTip);
        api.put("submitSplitPayment", Payments::paySplitShare);
    }

    static JsonObject defaultCard(JsonObject u) {
        for (JsonObject c : Json.objects(Json.arrayField(u, "cards"))) if (Json.integer(c, "is_default") == 1) return c;
        return null;
    }

    static JsonObject cardById(JsonObject u, String id) {
        for (JsonObject c : Json.objects(Json.arrayField(u, "cards"))) if (Json.string(c, "_id").equals(id)) return c;
        throw Json.fail(465);
    }

    static boolean chargeCard(JsonObject u, double amount) {
        JsonObject c = defaultCard(u);
        return c != null && cardCharger.charge(Json.string(u, "_id"), Json.string(c, "_id"), amount);
    }

    static void addCard(JsonObject u, String pm) {
        JsonArray cs = Json.arrayField(u, "cards");
        String digits = pm.replaceAll("\\D", ""), last = digits.length() >= 4 ? digits : pm;
        cs.add(Json.object("_id", Json.newId(), "last_four", last.substring(Math.max(0, last.length() - 4)), "card_type", "card", "payment_method", pm,
                "is_default", cs.isEmpty() ? 1 : 0, "created_at", Json.now()));
    }

    static JsonArray newestFirst(JsonArray a) {
        JsonArray l = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) l.add(a.get(i));
        return l;
    }

    /** Moves amount (negative: out) in the user's wallet, with a history row (wallet_comment_id as in the app). */
    static void addToWallet(JsonObject u, double amount, int comment) {
        Json.increase(u, "wallet", amount);
        Json.arrayField(u, "wallet_history").add(Json.object("_id", Json.newId(), "unique_id", ++Store.lastRowNo, "created_at", Json.now(),
                "wallet_status", amount >= 0 ? 1 : 2, "wallet_comment_id", comment, "added_wallet", Json.round2(Math.abs(amount)),
                "total_wallet_amount", u.get("wallet"),
                "from_currency_code", u.get("wallet_currency_code"), "to_currency_code", u.get("wallet_currency_code")));
    }

    static void addPoints(JsonObject u, int delta, int comment) {
        if (delta == 0) return;
        u.addProperty("total_redeem_point", Json.integer(u, "total_redeem_point") + delta);
        Json.arrayField(u, "redeem_history").add(Json.object("_id", Json.newId(), "unique_id", ++Store.lastRowNo, "created_at", Json.now(),
                "wallet_status", delta > 0 ? 1 : 2, "wallet_comment_id", comment, "added_wallet", Math.abs(delta), "total_wallet_amount", u.get("total_redeem_point")));
    }

    static JsonObject walletResponse(JsonObject u) {
        return Json.message("91", "wallet", u.get("wallet"), "wallet_currency_code", u.get("wallet_currency_code"));
    }

    /** A payment left for the gateway's hosted page (card to add, or wallet amount); answers the page's URL. */
    static String pendingPaymentPage(Request r, JsonObject u, String kind, double amount) {
        String ref = Json.newId();
        Store.pendingPayments.put(ref, Json.object("user_id", u.get("_id"), "kind", kind, "amount", amount));
        return r.baseUrl + "payments/page?reference=" + ref;
    }

    /** Finishes a pending payment with the given card: adds the card or credits the wallet. */
    static boolean finishPending(JsonObject p, JsonObject u, String card) {
        boolean card0 = Json.string(p, "kind").equals("card");
        boolean ok = card0 ? cardCharger.addCard(Json.string(u, "_id"), card) : cardCharger.charge(Json.string(u, "_id"), card, Json.number(p, "amount"));
        if (ok && card0) addCard(u, card);
        if (ok && !card0) addToWallet(u, Json.number(p, "amount"), 2);
        Main.emit("'paytabs_" + Json.string(u, "_id") + "'", Json.object("payment_status", ok, "action", card0 ? 2 : 1, "msg", ""));
        return ok;
    }

    /** The gateway's hosted page: asks for a card number, then adds the card or takes the amount. */
    static String hostedPage(Request r) {
        JsonObject p = Store.pendingPayments.get(r.string("reference")), u = p == null ? null : Store.users.get(Json.string(p, "user_id"));
        if (u == null) return "<html><body><p>Unknown or finished payment.</p></body></html>";
        if (!r.has("card_number"))
            return "<html><body><form method='get'><input type='hidden' name='reference' value='" + r.string("reference") + "'><p>"
                    + (Json.string(p, "kind").equals("card") ? "Add a card" : "Pay " + Json.string(p, "amount") + " " + Json.string(u, "wallet_currency_code"))
                    + "</p><input name='card_number' placeholder='Card number'><button type='submit'>OK</button></form></body></html>";
        Store.pendingPayments.remove(r.string("reference"));
        boolean ok = finishPending(p, u, r.string("card_number"));
        return "<html><body><p>" + (ok ? "Done." : "Refused by the card service.") + "</p><a href='" + r.baseUrl + "payments/page?"
                + (ok ? "payment_success" : "payment_fail") + "'>OK</a></body></html>";
    }

    static JsonObject byReference(Request r) {
        JsonObject u = Store.signedInUser(r), p = Store.pendingPayments.get(r.string("reference")), c = defaultCard(u);
        if (p == null || !Json.string(p, "user_id").equals(Json.string(u, "_id"))) throw Json.fail(450);
        if (p.has("otp") && !Json.string(p, "otp").equals(r.string("otp"))) throw Json.fail(456);
        if (c == null) throw Json.fail(467);
        Store.pendingPayments.remove(r.string("reference"));
        if (!finishPending(p, u, Json.string(c, "_id"))) throw Json.fail(435);
        return walletResponse(u);
    }

    static JsonObject topUp(Request r) {
        JsonObject u = Store.signedInUser(r);
        double amount = r.number("amount");
        int gw = r.integer("payment_gateway_type");
        if (amount <= 0) throw Json.fail(450);
        if (gw == 12 || gw == 15) {
            String url = pendingPaymentPage(r, u, "wallet", amount);
            return Json.ok("html_form", "<html><body onload=\"location.href='" + url + "'\"><a href='" + url + "'>Pay</a></body></html>",
                    "payment_gateway_type", gw);
        }
        if (gw == 13) return Json.ok("authorization_url", pendingPaymentPage(r, u, "wallet", amount), "payment_gateway_type", gw);
        JsonObject c = defaultCard(u);
        if (c == null) throw Json.fail(467);
        if (gw == 10) {
            String pi = "pi_" + Json.newId();
            Store.pendingPayments.put(pi, Json.object("user_id", u.get("_id"), "kind", "wallet", "amount", amount));
            return Json.ok("payment_method", c.get("payment_method"), "client_secret", pi + "_secret_" + Json.newToken(), "payment_gateway_type", gw);
        }
        if (gw != 11) throw Json.fail(450);
        if (amount >= 1000) {
            // The gateway asks for a code it texts to the phone before a large top-up (sendWalletRequiredParams goes on).
            String ref = Json.newId(), otp = String.format("%06d", Json.RANDOM.nextInt(1000000));
            Store.pendingPayments.put(ref, Json.object("user_id", u.get("_id"), "kind", "wallet", "amount", amount, "otp", otp));
            Store.send("sms", Json.string(u, "country_phone_code") + Json.string(u, "phone"), "Your payment code is " + otp);
            return Json.object("success", false, "message", "", "error_code", 0, "required_param", "send_otp", "reference", ref);
        }
        if (!cardCharger.charge(Json.string(u, "_id"), Json.string(c, "_id"), amount)) throw Json.fail(435);
        addToWallet(u, amount, 2);
        return walletResponse(u);
    }

    static JsonObject deleteCard(Request r) {
        JsonObject u = Store.signedInUser(r), c = cardById(u, r.string("card_id"));
        for (JsonObject t : Trips.tripsOf(u))
            if (Json.integer(t, "payment_status") == 2 || Json.integer(t, "payment_mode") == 0 && Json.integer(t, "is_trip_end") == 0
                    && Json.integer(t, "is_trip_cancelled") == 0                     && Json.integer(t, "is_provider_accepted") == 1) throw Json.fail(464);
        JsonArray cs = Json.arrayField(u, "cards");
        cs.remove(c);
        if (Json.integer(c, "is_default") == 1 && !cs.isEmpty()) cs.get(0).getAsJsonObject().addProperty("is_default", 1);
        return Json.message("101");
    }

    static JsonObject transfer(Request r) {
        JsonObject u = Store.userById(r.string("user_id")), f = Store.users.get(r.string("friend_id"));
        if (f == null) f = Store.userByEmail(r.string("friend_id"));
        for (JsonObject x : Store.users.values()) if (f == null && Json.string(x, "phone").equals(r.string("friend_id"))) f = x;
        double amount = Json.round2(r.number("amount"));
        if (f == null || f == u) throw Json.fail(465);
        if (!Json.flag(Store.settings, "is_wallet_transfer") || amount <= 0) throw Json.fail(450);
        if (amount > Json.number(u, "wallet")) throw Json.fail(460);
        addToWallet(u, -amount, 9);
        addToWallet(f, amount, 8);
        return Json.message("108", "wallet", u.get("wallet"));
    }

    static JsonObject paid(JsonObject t) {
        Main.tripUpdated(t);
        return Json.message("109", "payment_status", 1, "payment_gateway_type", t.get("payment_gateway_type"), "payment_method", "");
    }

    /** Charges what the user still owes for the trip (its end, or its cancellation fee) by the trip's mode. */
    static JsonObject retry(Request r) {
        JsonObject u = Store.signedInUser(r), t = Store.userTrip(r, u);
        if (Json.integer(t, "payment_status") == 1) return paid(t);
        if (Json.integer(t, "is_trip_end") == 0 && Json.integer(t, "is_cancellation_fee") == 0) throw Json.fail(450);
        Driver.charge(t, u, Json.number(t, "remaining_payment"));
        if (Json.integer(t, "payment_status") == 1) return paid(t);
        throw Json.fail(Json.integer(t, "payment_mode") == 0 ? 435 : 460);
    }

    /** Pays the user's unpaid part (trip or split share) by the settings' other mode: 0 wallet, else cash. */
    static JsonObject payOtherWay(Request r) {
        JsonObject u = Store.userById(r.string("user_id")), t = Store.trips.get(r.string("trip_id"));
        if (t == null) throw Json.fail(458);
        boolean owner = Json.string(t, "user_id").equals(Json.string(u, "_id"));
        JsonObject e = owner ? null : Trips.splitEntry(t, Json.string(u, "_id"));
        if (!owner && e == null) throw Json.fail(458);
        JsonObject part = owner ? t : e;
        if (Json.integer(part, "payment_status") == 1) return paid(t);
        if (owner && Json.integer(t, "is_trip_end") == 0 && Json.integer(t, "is_cancellation_fee") == 0) throw Json.fail(450);
        double rest = owner ? Json.number(t, "remaining_payment") : Json.number(e, "total");
        if (Json.integer(Store.settings, "alternate_payment_mode") == 0) {
            if (rest > Json.number(u, "wallet")) throw Json.fail(460);
            addToWallet(u, -rest, 4);
            if (owner) Json.increase(t, "wallet_payment", rest);
        } else if (owner) {
            t.addProperty("payment_mode", 1);
            Json.increase(t, "cash_payment", rest);
        } else e.addProperty("payment_mode", "1");
        if (owner) t.addProperty("remaining_payment", 0);
        part.addProperty("payment_status", 1);
        return paid(t);
    }

    /** After the app's own gateway step (PayPal, Stripe): the card service must take the money before anything is marked paid. */
    static JsonObject confirm(Request r, String kind) {
        JsonObject u = Store.signedInUser(r), t = Store.trips.get(r.string("trip_id"));
        if (t == null) throw Json.fail(458);
        JsonObject e = Trips.splitEntry(t, Json.string(u, "_id")), c = defaultCard(u);
        boolean split = kind.equals("split") && e != null;
        if (!split && !Json.string(t, "user_id").equals(Json.string(u, "_id"))) throw Json.fail(458);
        if (!kind.equals("tip") && Json.integer(split ? e : t, "payment_status") == 1) return paid(t);
        double amount = kind.equals("tip") ? r.number("amount") : split ? Json.number(e, "total") : Json.number(t, "remaining_payment");
        String card = r.has("payment_intent_id") ? r.string("payment_intent_id") : Json.string(c, "_id");
        if (amount <= 0 || card.isEmpty() || !cardCharger.charge(Json.string(u, "_id"), card, amount)) throw Json.fail(435);
        if (kind.equals("tip")) Json.increase(t, "tip_amount", amount);
        else if (split) e.addProperty("payment_status", 1);
        else {
            Json.increase(t, "card_payment", amount);
            t.addProperty("remaining_payment", 0);
            t.addProperty("payment_status", 1);
        }
        return paid(t);
    }

    static JsonObject payTip(Request r) {
        JsonObject u = Store.signedInUser(r), t = Store.userTrip(r, u);
        double amount = Json.round2(r.number("amount"));
        if (amount <= 0 || Json.integer(t, "is_trip_end") == 0) throw Json.fail(450);
        if (Json.integer(u, "is_use_wallet") == 1 && Json.number(u, "wallet") >= amount) addToWallet(u, -amount, 4);
        else if (!chargeCard(u, amount)) throw Json.fail(defaultCard(u) == null ? 467 : 435);
        Json.increase(t, "tip_amount", amount);
        Main.tripUpdated(t);
        return Json.message("101", "payment_status", 1, "payment_method", "");
    }

    /** The invited user's share of an ended trip, by card. */
    static JsonObject paySplitShare(Request r) {
        JsonObject u = Store.signedInUser(r), t = Store.trips.get(r.string("trip_id")), e = t == null ? null : Trips.splitEntry(t, Json.string(u, "_id"));
        if (e == null) throw Json.fail(458);
        if (Json.integer(e, "payment_status") == 1) return paid(t);
        if (Json.integer(t, "is_trip_end") == 0 || !Json.string(e, "payment_mode").equals("0")) throw Json.fail(450);
        boolean ok = chargeCard(u, Json.number(e, "total"));
        e.addProperty("payment_status", ok ? 1 : 2);
        if (ok) return paid(t);
        Main.tripUpdated(t);
        throw Json.fail(435);
    }
}
