// Stand-in for the app's backend: cards, wallet, redeem points and the trip, tip and split payments.
// Card money goes through the CardCharger seam (refusing by default: the billing service is not rebuilt).
package backend;

import com.google.gson.*;
import java.util.*;

final class Pay {
    static CardCharger charger;

    static void register(Map<String, Main.H> a) {
        a.put("getCards", r -> {
            if (!r.b.has("user_id")) return J.ok("client_secret", "seti_" + J.id() + "_secret_" + J.token());
            JsonObject u = S.user(r);
            return J.ok("card", J.a(u, "cards"), "payment_gateway", S.seed.get("payment_gateway"), "wallet", u.get("wallet"),
                    "wallet_currency_code", u.get("wallet_currency_code"), "is_use_wallet", u.get("is_use_wallet"),
                    "payment_gateway_type", S.seed.getAsJsonArray("payment_gateway").get(0).getAsJsonObject().get("id"));
        });
        a.put("addPaymentMethod", r -> {
            JsonObject u = S.user(r);
            if (!r.has("payment_method")) throw J.fail(450);
            if (!charger.addCard(J.s(u, "_id"), r.s("payment_method"))) throw J.fail(435);
            addCard(u, r.s("payment_method"));
            return J.msg("101");
        });
        a.put("getCardAuthorizationUrl", r -> {
            JsonObject u = S.user(r);
            return J.ok("authorization_url", pending(r, u, "card", 0), "payment_gateway_type", r.i("payment_gateway_type"));
        });
        a.put("payments/page", Pay::page);
        a.put("selectCard", r -> {
            JsonObject u = S.user(r), c = find(u, r.s("card_id"));
            J.objs(J.a(u, "cards")).forEach(x -> x.addProperty("is_default", x == c ? 1 : 0));
            return J.msg("101");
        });
        a.put("deleteCard", Pay::deleteCard);
        a.put("getStripePaymentIntentWallet", Pay::topUp);
        a.put("addWalletAmount", r -> {
            JsonObject u = S.user(r);
            double amount;
            String card;
            if (r.i("payment_gateway_type") == 14) {
                amount = r.d("wallet");
                card = "paypal";
            } else {
                JsonObject p = S.refs.get(r.s("payment_intent_id"));
                if (p == null || !J.s(p, "user_id").equals(J.s(u, "_id"))) throw J.fail(450);
                S.refs.remove(r.s("payment_intent_id"));
                amount = J.d(p, "amount");
                card = J.s(card(u), "_id");
            }
            if (amount <= 0 || !charger.charge(J.s(u, "_id"), card, amount)) throw J.fail(435);
            wallet(u, amount, 2);
            return walletResponse(u);
        });
        a.put("sendWalletRequiredParams", Pay::byReference);
        a.put("submitPaymentParams", Pay::byReference);
        a.put("sendRequiredDetails", Pay::byReference);
        a.put("createPayment", Pay::byReference);
        a.put("sendPayment", Pay::byReference);
        a.put("changeWalletStatus", r -> {
            S.user(r).addProperty("is_use_wallet", r.i("is_use_wallet") == 1 ? 1 : 0);
            return J.msg("101");
        });
        a.put("transferWalletAmount", Pay::transfer);
        a.put("getWalletHistory", r -> J.ok("wallet_history", newestFirst(J.a(S.user(r), "wallet_history"))));
        a.put("getRedeemHistory", r -> {
            JsonObject u = S.user(r);
            return J.ok("wallet_history", newestFirst(J.a(u, "redeem_history")), "total_redeem_point", J.i(u, "total_redeem_point"),
                    "user_redeem_point_value", J.s(S.rewards, "user_redeem_point_value"),
                    "user_minimum_point_require_for_withdrawal", S.rewards.get("user_minimum_point_require_for_withdrawal"));
        });
        a.put("withdrawRedeemPoints", r -> {
            JsonObject u = S.user(r);
            int p = r.i("redeem_point");
            if (p <= 0 || p > J.i(u, "total_redeem_point") || p < J.i(S.rewards, "user_minimum_point_require_for_withdrawal")) throw J.fail(450);
            points(u, -p, 6);
            wallet(u, p * J.d(S.rewards, "user_redeem_point_value"), 5);
            return J.msg("101", "total_redeem_point", J.i(u, "total_redeem_point"));
        });
        a.put("retryTripPayment", Pay::retry);
        a.put("payTrip", Pay::retry);
        a.put("payByOtherPayment", Pay::other);
        a.put("confirmPayment", Pay::other);
        a.put("payPaymentIntent", r -> confirm(r, "trip"));
        a.put("sendPaymentResult", r -> confirm(r, "trip"));
        a.put("submitPaypalPayment", r -> confirm(r, "split"));
        a.put("submitPayment", r -> confirm(r, "tip"));
        a.put("sendTip", Pay::tip);
        a.put("submitSplitPayment", Pay::split);
    }

    static JsonObject card(JsonObject u) {
        for (JsonObject c : J.objs(J.a(u, "cards"))) if (J.i(c, "is_default") == 1) return c;
        return null;
    }

    static JsonObject find(JsonObject u, String id) {
        for (JsonObject c : J.objs(J.a(u, "cards"))) if (J.s(c, "_id").equals(id)) return c;
        throw J.fail(465);
    }

    static boolean chargeCard(JsonObject u, double amount) {
        JsonObject c = card(u);
        return c != null && charger.charge(J.s(u, "_id"), J.s(c, "_id"), amount);
    }

    static void addCard(JsonObject u, String pm) {
        JsonArray cs = J.a(u, "cards");
        String digits = pm.replaceAll("\\D", ""), last = digits.length() >= 4 ? digits : pm;
        cs.add(J.o("_id", J.id(), "last_four", last.substring(Math.max(0, last.length() - 4)), "card_type", "card", "payment_method", pm,
                "is_default", cs.isEmpty() ? 1 : 0, "created_at", J.now()));
    }

    static JsonArray newestFirst(JsonArray a) {
        JsonArray l = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) l.add(a.get(i));
        return l;
    }

    /** Moves amount (negative: out) in the user's wallet, with a history row (wallet_comment_id as in the app). */
    static void wallet(JsonObject u, double amount, int comment) {
        J.inc(u, "wallet", amount);
        J.a(u, "wallet_history").add(J.o("_id", J.id(), "unique_id", ++S.rowNo, "created_at", J.now(), "wallet_status", amount >= 0 ? 1 : 2,
                "wallet_comment_id", comment, "added_wallet", J.r2(Math.abs(amount)), "total_wallet_amount", u.get("wallet"),
                "from_currency_code", u.get("wallet_currency_code"), "to_currency_code", u.get("wallet_currency_code")));
    }

    static void points(JsonObject u, int delta, int comment) {
        if (delta == 0) return;
        u.addProperty("total_redeem_point", J.i(u, "total_redeem_point") + delta);
        J.a(u, "redeem_history").add(J.o("_id", J.id(), "unique_id", ++S.rowNo, "created_at", J.now(), "wallet_status", delta > 0 ? 1 : 2,
                "wallet_comment_id", comment, "added_wallet", Math.abs(delta), "total_wallet_amount", u.get("total_redeem_point")));
    }

    static JsonObject walletResponse(JsonObject u) {
        return J.msg("91", "wallet", u.get("wallet"), "wallet_currency_code", u.get("wallet_currency_code"));
    }

    /** A payment left for the gateway's hosted page (card to add, or wallet amount); answers the page's URL. */
    static String pending(Req r, JsonObject u, String kind, double amount) {
        String ref = J.id();
        S.refs.put(ref, J.o("user_id", u.get("_id"), "kind", kind, "amount", amount));
        return r.base + "payments/page?reference=" + ref;
    }

    /** Finishes a pending payment with the given card: adds the card or credits the wallet. */
    static boolean finish(JsonObject p, JsonObject u, String card) {
        boolean card0 = J.s(p, "kind").equals("card");
        boolean ok = card0 ? charger.addCard(J.s(u, "_id"), card) : charger.charge(J.s(u, "_id"), card, J.d(p, "amount"));
        if (ok && card0) addCard(u, card);
        if (ok && !card0) wallet(u, J.d(p, "amount"), 2);
        Main.emit("'paytabs_" + J.s(u, "_id") + "'", J.o("payment_status", ok, "action", card0 ? 2 : 1, "msg", ""));
        return ok;
    }

    /** The gateway's hosted page: asks for a card number, then adds the card or takes the amount. */
    static String page(Req r) {
        JsonObject p = S.refs.get(r.s("reference")), u = p == null ? null : S.users.get(J.s(p, "user_id"));
        if (u == null) return "<html><body><p>Unknown or finished payment.</p></body></html>";
        if (!r.has("card_number"))
            return "<html><body><form method='get'><input type='hidden' name='reference' value='" + r.s("reference") + "'><p>"
                    + (J.s(p, "kind").equals("card") ? "Add a card" : "Pay " + J.s(p, "amount") + " " + J.s(u, "wallet_currency_code"))
                    + "</p><input name='card_number' placeholder='Card number'><button type='submit'>OK</button></form></body></html>";
        S.refs.remove(r.s("reference"));
        boolean ok = finish(p, u, r.s("card_number"));
        return "<html><body><p>" + (ok ? "Done." : "Refused by the card service.") + "</p><a href='" + r.base + "payments/page?"
                + (ok ? "payment_success" : "payment_fail") + "'>OK</a></body></html>";
    }

    static JsonObject byReference(Req r) {
        JsonObject u = S.user(r), p = S.refs.get(r.s("reference")), c = card(u);
        if (p == null || !J.s(p, "user_id").equals(J.s(u, "_id"))) throw J.fail(450);
        if (p.has("otp") && !J.s(p, "otp").equals(r.s("otp"))) throw J.fail(456);
        if (c == null) throw J.fail(467);
        S.refs.remove(r.s("reference"));
        if (!finish(p, u, J.s(c, "_id"))) throw J.fail(435);
        return walletResponse(u);
    }

    static JsonObject topUp(Req r) {
        JsonObject u = S.user(r);
        double amount = r.d("amount");
        int gw = r.i("payment_gateway_type");
        if (amount <= 0) throw J.fail(450);
        if (gw == 12 || gw == 15) {
            String url = pending(r, u, "wallet", amount);
            return J.ok("html_form", "<html><body onload=\"location.href='" + url + "'\"><a href='" + url + "'>Pay</a></body></html>", "payment_gateway_type", gw);
        }
        if (gw == 13) return J.ok("authorization_url", pending(r, u, "wallet", amount), "payment_gateway_type", gw);
        JsonObject c = card(u);
        if (c == null) throw J.fail(467);
        if (gw == 10) {
            String pi = "pi_" + J.id();
            S.refs.put(pi, J.o("user_id", u.get("_id"), "kind", "wallet", "amount", amount));
            return J.ok("payment_method", c.get("payment_method"), "client_secret", pi + "_secret_" + J.token(), "payment_gateway_type", gw);
        }
        if (gw != 11) throw J.fail(450);
        if (amount >= 1000) {
            // The gateway asks for a code it texts to the phone before a large top-up (sendWalletRequiredParams goes on).
            String ref = J.id(), otp = String.format("%06d", J.RND.nextInt(1000000));
            S.refs.put(ref, J.o("user_id", u.get("_id"), "kind", "wallet", "amount", amount, "otp", otp));
            S.send("sms", J.s(u, "country_phone_code") + J.s(u, "phone"), "Your payment code is " + otp);
            return J.o("success", false, "message", "", "error_code", 0, "required_param", "send_otp", "reference", ref);
        }
        if (!charger.charge(J.s(u, "_id"), J.s(c, "_id"), amount)) throw J.fail(435);
        wallet(u, amount, 2);
        return walletResponse(u);
    }

    static JsonObject deleteCard(Req r) {
        JsonObject u = S.user(r), c = find(u, r.s("card_id"));
        for (JsonObject t : Trips.mine(u))
            if (J.i(t, "payment_status") == 2 || J.i(t, "payment_mode") == 0 && J.i(t, "is_trip_end") == 0 && J.i(t, "is_trip_cancelled") == 0
                    && J.i(t, "is_provider_accepted") == 1) throw J.fail(464);
        JsonArray cs = J.a(u, "cards");
        cs.remove(c);
        if (J.i(c, "is_default") == 1 && !cs.isEmpty()) cs.get(0).getAsJsonObject().addProperty("is_default", 1);
        return J.msg("101");
    }

    static JsonObject transfer(Req r) {
        JsonObject u = S.userById(r.s("user_id")), f = S.users.get(r.s("friend_id"));
        if (f == null) f = S.byEmail(r.s("friend_id"));
        for (JsonObject x : S.users.values()) if (f == null && J.s(x, "phone").equals(r.s("friend_id"))) f = x;
        double amount = J.r2(r.d("amount"));
        if (f == null || f == u) throw J.fail(465);
        if (!J.b(S.settings, "is_wallet_transfer") || amount <= 0) throw J.fail(450);
        if (amount > J.d(u, "wallet")) throw J.fail(460);
        wallet(u, -amount, 9);
        wallet(f, amount, 8);
        return J.msg("108", "wallet", u.get("wallet"));
    }

    static JsonObject paid(JsonObject t) {
        Main.tripUpdated(t);
        return J.msg("109", "payment_status", 1, "payment_gateway_type", t.get("payment_gateway_type"), "payment_method", "");
    }

    /** Charges what the user still owes for the trip (its end, or its cancellation fee) by the trip's mode. */
    static JsonObject retry(Req r) {
        JsonObject u = S.user(r), t = S.trip(r, u);
        if (J.i(t, "payment_status") == 1) return paid(t);
        if (J.i(t, "is_trip_end") == 0 && J.i(t, "is_cancellation_fee") == 0) throw J.fail(450);
        Driver.charge(t, u, J.d(t, "remaining_payment"));
        if (J.i(t, "payment_status") == 1) return paid(t);
        throw J.fail(J.i(t, "payment_mode") == 0 ? 435 : 460);
    }

    /** Pays the user's unpaid part (trip or split share) by the settings' other mode: 0 wallet, else cash. */
    static JsonObject other(Req r) {
        JsonObject u = S.userById(r.s("user_id")), t = S.trips.get(r.s("trip_id"));
        if (t == null) throw J.fail(458);
        boolean owner = J.s(t, "user_id").equals(J.s(u, "_id"));
        JsonObject e = owner ? null : Trips.entry(t, J.s(u, "_id"));
        if (!owner && e == null) throw J.fail(458);
        JsonObject part = owner ? t : e;
        if (J.i(part, "payment_status") == 1) return paid(t);
        if (owner && J.i(t, "is_trip_end") == 0 && J.i(t, "is_cancellation_fee") == 0) throw J.fail(450);
        double rest = owner ? J.d(t, "remaining_payment") : J.d(e, "total");
        if (J.i(S.settings, "alternate_payment_mode") == 0) {
            if (rest > J.d(u, "wallet")) throw J.fail(460);
            wallet(u, -rest, 4);
            if (owner) J.inc(t, "wallet_payment", rest);
        } else if (owner) {
            t.addProperty("payment_mode", 1);
            J.inc(t, "cash_payment", rest);
        } else e.addProperty("payment_mode", "1");
        if (owner) t.addProperty("remaining_payment", 0);
        part.addProperty("payment_status", 1);
        return paid(t);
    }

    /** After the app's own gateway step (PayPal, Stripe): the card service must take the money before anything is marked paid. */
    static JsonObject confirm(Req r, String kind) {
        JsonObject u = S.user(r), t = S.trips.get(r.s("trip_id"));
        if (t == null) throw J.fail(458);
        JsonObject e = Trips.entry(t, J.s(u, "_id")), c = card(u);
        boolean split = kind.equals("split") && e != null;
        if (!split && !J.s(t, "user_id").equals(J.s(u, "_id"))) throw J.fail(458);
        if (!kind.equals("tip") && J.i(split ? e : t, "payment_status") == 1) return paid(t);
        double amount = kind.equals("tip") ? r.d("amount") : split ? J.d(e, "total") : J.d(t, "remaining_payment");
        String card = r.has("payment_intent_id") ? r.s("payment_intent_id") : J.s(c, "_id");
        if (amount <= 0 || card.isEmpty() || !charger.charge(J.s(u, "_id"), card, amount)) throw J.fail(435);
        if (kind.equals("tip")) J.inc(t, "tip_amount", amount);
        else if (split) e.addProperty("payment_status", 1);
        else {
            J.inc(t, "card_payment", amount);
            t.addProperty("remaining_payment", 0);
            t.addProperty("payment_status", 1);
        }
        return paid(t);
    }

    static JsonObject tip(Req r) {
        JsonObject u = S.user(r), t = S.trip(r, u);
        double amount = J.r2(r.d("amount"));
        if (amount <= 0 || J.i(t, "is_trip_end") == 0) throw J.fail(450);
        if (J.i(u, "is_use_wallet") == 1 && J.d(u, "wallet") >= amount) wallet(u, -amount, 4);
        else if (!chargeCard(u, amount)) throw J.fail(card(u) == null ? 467 : 435);
        J.inc(t, "tip_amount", amount);
        Main.tripUpdated(t);
        return J.msg("101", "payment_status", 1, "payment_method", "");
    }

    /** The invited user's share of an ended trip, by card. */
    static JsonObject split(Req r) {
        JsonObject u = S.user(r), t = S.trips.get(r.s("trip_id")), e = t == null ? null : Trips.entry(t, J.s(u, "_id"));
        if (e == null) throw J.fail(458);
        if (J.i(e, "payment_status") == 1) return paid(t);
        if (J.i(t, "is_trip_end") == 0 || !J.s(e, "payment_mode").equals("0")) throw J.fail(450);
        boolean ok = chargeCard(u, J.d(e, "total"));
        e.addProperty("payment_status", ok ? 1 : 2);
        if (ok) return paid(t);
        Main.tripUpdated(t);
        throw J.fail(435);
    }
}
