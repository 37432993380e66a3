// Stand-in for the app's backend: settings, countries, phone checks, OTPs, login, registration, profile, referral.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Map;

/**
 * Each handler takes a Request and either returns its JSON answer or throws what Json.fail builds;
 * handlers share state only through Store.
 */
final class Auth {
    /**
     * Map.put keeps the last handler for a name; sendVerificationCode and sendForgotPasswordOtp
     * share one handler, as do verifyOtp and loginWithOtp.
     */
    static void register(Map<String, Main.Handler> api) {
        api.put("getSettings", Auth::settings);
        api.put("getCountries", r -> Json.ok("country_list", Store.seed.get("countries")));
        // verifyUserPhone texts a code only while the is_user_sms setting is on and then answers
        // an empty message, while verifyPhoneNumber always texts and answers 104.
        api.put("verifyUserPhone", r -> verifyPhone(r, Json.flag(Store.settings, "is_user_sms"), ""));
        api.put("verifyPhoneNumber", r -> verifyPhone(r, true, "104"));
        // Sign-up codes go only to numbers no user holds yet, the reverse of the check in
        // otpForUser.
        api.put("sendOtp", r -> {
            if (Store.userByPhone(r.string("country_phone_code"), r.string("phone")) != null) throw Json.fail(454);
            return sendOtp(r);
        });
        api.put("sendVerificationCode", Auth::otpForUser);
        api.put("sendForgotPasswordOtp", Auth::otpForUser);
        api.put("verifyOtp", Auth::verifyOtp);
        api.put("loginWithOtp", Auth::verifyOtp);
        api.put("login", Auth::login);
        api.put("register", Auth::signUp);
        api.put("forgotPassword", Auth::forgotPassword);
        api.put("updatePassword", r -> {
            JsonObject u = Store.userByPhone(r.string("country_phone_code"), r.string("phone"));
            if (u == null) throw Json.fail(452);
            if (r.string("password").isEmpty()) throw Json.fail(450);
            // The verified mark is added by verifyOtp for any type but 2, and remove both checks
            // and consumes it, so a second change needs a new code; the user and empty-password
            // checks come first, so those failures leave the mark for a retry.
            if (!Store.verified.remove(key(r))) throw Json.fail(457);
            u.addProperty("password", r.string("password"));
            return Json.message("101");
        });
        api.put("updateProfile", Auth::updateProfile);
        api.put("deleteAccount", Auth::deleteAccount);
        // Blanking the token ends the session, since settings compares the request token with the
        // stored one.
        api.put("logout", r -> {
            JsonObject u = Store.signedInUser(r);
            u.addProperty("token", "");
            u.addProperty("device_token", "");
            return Json.message("103");
        });
        api.put("updateDeviceToken", r -> {
            Store.signedInUser(r).addProperty("device_token", r.string("device_token"));
            return Json.message("101");
        });
        api.put("generateFirebaseToken", r -> {
            JsonObject u = Store.signedInUser(r);
            // Each call issues a fresh token that replaces the last one.
            u.addProperty("firebase_token", "fbt_" + Json.newToken());
            return Json.ok("firebase_token", Json.string(u, "firebase_token"));
        });
        api.put("submitReferralCode", Auth::referral);
        api.put("getReferralCredit", r -> Json.ok("total_referral_credit", Json.number(Store.signedInUser(r), "total_referral_credit")));
        api.put("getNotificationList", r -> {
            Store.userById(r.string("user_id"));
            return Json.ok("notifications", Store.seed.get("notifications"));
        });
        api.put("outbox", r -> {
            JsonArray l = new JsonArray();
            // Without a "to" field every kept message is listed; with one, only messages whose
            // "to" equals it.
            Store.outbox.stream().filter(m -> !r.has("to") || Json.string(m, "to").equals(r.string("to"))).forEach(l::add);
            return Json.ok("outbox", l);
        });
        api.put("pages/terms", r -> Json.string(Store.seed.getAsJsonObject("pages"), "terms"));
        api.put("pages/privacy", r -> Json.string(Store.seed.getAsJsonObject("pages"), "privacy"));
    }

    static JsonObject settings(Request r) {
        // A deep copy is used so that prefixing the two page paths with the request's base URL
        // never changes the stored settings.
        JsonObject s = Store.settings.deepCopy();
        for (String k : new String[]{"terms_and_conditions_url", "privacy_policy_url"}) s.addProperty(k, r.baseUrl + Json.string(s, k));
        JsonObject res = Json.ok("admin_settings", s);
        JsonObject u = Store.users.get(r.string("user_id"));
        // The split-payment request is added only when user_id names a stored user and the token
        // matches theirs.
        if (u != null && r.has("token") && r.string("token").equals(Json.string(u, "token"))) res.add("split_payment_request", Trips.splitRequestFor(u));
        return res;
    }

    /**
     * Code and number are joined with no separator, so code 91 and phone 9876543210 give
     * 919876543210; this key indexes otps, verified and the SMS outbox.
     */
    static String key(Request r) { return r.string("country_phone_code") + r.string("phone"); }

    /** "102" for a registered number; else texts a code when sms, answering sentMessage (the login screen reads an empty one). */
    static JsonObject verifyPhone(Request r, boolean sms, String sentMessage) {
        if (!r.has("phone")) throw Json.fail(450);
        if (Store.userByPhone(r.string("country_phone_code"), r.string("phone")) != null) return Json.message("102");
        if (sms) sendOtp(r);
        return Json.message(sms ? sentMessage : "", "is_user_sms", sms);
    }

    /** Makes a 6-digit OTP for the phone, keeps it 10 minutes and "texts" it (to the outbox). */
    static JsonObject sendOtp(Request r) {
        if (!r.has("phone")) throw Json.fail(450);
        // nextInt(1000000) gives 0 to 999999, and %06d pads it, so 42 becomes 000042.
        String otp = String.format("%06d", Json.RANDOM.nextInt(1000000));
        // 600000 ms is the ten minutes; a new code for the same key replaces the old one, so only
        // the latest code works.
        Store.otps.put(key(r), Json.object("otp", otp, "expires", System.currentTimeMillis() + 600000));
        Store.send("sms", key(r), "Your verification code is " + otp);
        return Json.message("104", "is_user_sms", true);
    }

    static JsonObject otpForUser(Request r) {
        if (Store.userByPhone(r.string("country_phone_code"), r.string("phone")) == null) throw Json.fail(452);
        return sendOtp(r);
    }

    static JsonObject verifyOtp(Request r) {
        JsonObject o = Store.otps.get(key(r));
        // No code, an expired code and a wrong code all fail alike; the expiry test is strict, so
        // a code checked in its exact expiry millisecond still passes.
        if (o == null || Json.number(o, "expires") < System.currentTimeMillis() || !Json.string(o, "otp").equals(r.string("otp_sms"))) throw Json.fail(456);
        // The code is removed before either branch runs, so it works only once.
        Store.otps.remove(key(r));
        // Any type other than 2 only marks the number as checked for signUp, updatePassword or
        // updateProfile to consume; type 2 signs in the number's owner.
        if (r.integer("type") != 2) {
            Store.verified.add(key(r));
            return Json.message("101");
        }
        JsonObject u = Store.userByPhone(r.string("country_phone_code"), r.string("phone"));
        if (u == null) throw Json.fail(452);
        return session(u, r);
    }

    static JsonObject login(Request r) {
        // A missing login_by counts as manual.
        String by = r.has("login_by") ? r.string("login_by") : "manual";
        JsonObject u = null;
        if (!by.equals("manual")) {
            // The match is on social_unique_id, and the last matching user iterated wins; a
            // request without social_unique_id matches none.
            for (JsonObject x : Store.users.values()) if (r.has("social_unique_id") && Json.string(x, "social_unique_id").equals(r.string("social_unique_id"))) u = x;
            if (u == null) throw Json.fail(452);
            return session(u, r);
        }
        // The email field doubles as a phone number: if no user has that email, it is looked up as
        // a phone under the given country code.
        u = Store.userByEmail(r.string("email"));
        if (u == null) u = Store.userByPhone(r.string("country_phone_code"), r.string("email"));
        if (u == null) throw Json.fail(452);
        // An empty password is refused even when the stored one is empty, which blocks password
        // login for social accounts, whose password is stored as empty.
        if (!Json.string(u, "password").equals(r.string("password")) || r.string("password").isEmpty()) throw Json.fail(453);
        return session(u, r);
    }

    static JsonObject session(JsonObject u, Request r) {
        // Each sign-in replaces the token, so an earlier session's token stops matching.
        u.addProperty("token", Json.newToken());
        if (r.body.has("device_token")) u.addProperty("device_token", r.string("device_token"));
        if (r.has("app_version")) u.addProperty("app_version", r.string("app_version"));
        return Json.ok("user", Store.publicCopy(u));
    }

    static JsonObject signUp(Request r) {
        String code = r.string("country_phone_code"), phone = r.string("phone"), email = r.string("email"), by = r.has("login_by") ? r.string("login_by") : "manual";
        // Manual sign-up needs a password and any other login_by needs a social_unique_id; a phone
        // and first name are required either way, but an email is not.
        if (phone.isEmpty() || !r.has("first_name") || (by.equals("manual") ? !r.has("password") : !r.has("social_unique_id"))) throw Json.fail(450);
        if (Store.userByPhone(code, phone) != null) throw Json.fail(454);
        if (Store.userByEmail(email) != null) throw Json.fail(455);
        // A checked code is asked for only where the app sends one: with texts on, a new number goes through the code screen.
        if (!Store.verified.remove(code + phone) && Json.flag(Store.settings, "is_user_sms")) throw Json.fail(457);
        JsonObject c = Store.country(r.string("country"));
        String id = Json.newId();
        // Store.lastUserNo is incremented first, so with 6 stored the user gets 7, and first name
        // "Al" pads to "AlXXX", giving referral code ALX007.
        JsonObject u = Json.object("_id", id, "unique_id", ++Store.lastUserNo, "first_name", r.string("first_name"), "last_name", r.string("last_name"),
                "email", email, "phone", phone, "country_phone_code", code, "country", r.string("country"), "city", "", "picture", "",
                "social_unique_id", r.string("social_unique_id"), "login_by", by, "password", by.equals("manual") ? r.string("password") : "",
                "device_type", r.string("device_type"), "device_token", "", "device_timezone", r.string("device_timezone"),
                "referral_code", (r.string("first_name") + "XXX").substring(0, 3).toUpperCase() + String.format("%03d", Store.lastUserNo),
                "is_referral", 0, "total_referral_credit", 0,
                "is_document_uploaded", 1, "wallet", 0, "wallet_currency_code", Json.string(c, "currency_code"), "is_use_wallet", 0,
                "total_redeem_point", 0, "created_at", Json.now());
        // The picture is set before the user is stored; a missing or empty upload leaves picture
        // empty.
        picture(u, r);
        Store.users.put(id, u);
        return session(u, r);
    }

    static void picture(JsonObject u, Request r) {
        byte[] f = r.files.get("pictureData");
        if (f == null || f.length == 0) return;
        // Each upload gets a new path, so a changed picture never overwrites an earlier file.
        String p = "profile_images/" + Json.newId() + ".jpg";
        Store.files.put(p, f);
        u.addProperty("picture", p);
    }

    static JsonObject updateProfile(Request r) {
        JsonObject u = Store.signedInUser(r);
        // Manual accounts must give the current password for any change, even a name; social
        // accounts skip this.
        if (Json.string(u, "login_by").equals("manual") && !Json.string(u, "password").equals(r.string("old_password"))) throw Json.fail(453);
        // Code and phone fall back to the stored values when absent, but email has no fallback and
        // is always written below.
        String code = r.has("country_phone_code") ? r.string("country_phone_code") : Json.string(u, "country_phone_code"),
                phone = r.has("phone") ? r.string("phone") : Json.string(u, "phone"), email = r.string("email");
        // These checks run only when code plus phone differ from the stored pair; with
        // is_phone_verification off, && skips the remove, so no verified mark is consumed.
        if (!(code + phone).equals(Json.string(u, "country_phone_code") + Json.string(u, "phone"))) {
            if (Store.userByPhone(code, phone) != null) throw Json.fail(454);
            if (Json.flag(Store.settings, "is_phone_verification") && !Store.verified.remove(code + phone)) throw Json.fail(457);
        }
        JsonObject other = Store.userByEmail(email);
        // The identity compare lets users keep their own email, while an email held by another
        // user fails.
        if (other != null && other != u) throw Json.fail(455);
        // Only these three fields are copied, and only when sent.
        for (String k : new String[]{"first_name", "last_name", "city"}) if (r.body.has(k)) u.addProperty(k, r.string(k));
        u.addProperty("email", email);
        u.addProperty("phone", phone);
        u.addProperty("country_phone_code", code);
        if (r.has("new_password")) u.addProperty("password", r.string("new_password"));
        picture(u, r);
        return Json.message("101", "user", Store.publicCopy(u));
    }

    static JsonObject deleteAccount(Request r) {
        JsonObject u = Store.signedInUser(r);
        // Manual accounts confirm with their password, others with social_id checked against the
        // stored social_unique_id.
        boolean ok = Json.string(u, "login_by").equals("manual") ? Json.string(u, "password").equals(r.string("password"))
                : Json.string(u, "social_unique_id").equals(r.string("social_id"));
        if (!ok) throw Json.fail(453);
        // This handler removes only the user record.
        Store.users.remove(Json.string(u, "_id"));
        return Json.message("101");
    }

    /** No mail can be sent from here: a new password is set and the mail is kept in the outbox. */
    static JsonObject forgotPassword(Request r) {
        JsonObject u = Store.userByEmail(r.string("email"));
        if (u == null) throw Json.fail(452);
        // The new password is the first 8 characters of a fresh token, and it replaces the old one
        // at once, before the mail is read.
        String pass = Json.newToken().substring(0, 8);
        u.addProperty("password", pass);
        Store.send("mail", Json.string(u, "email"), "Your new password is " + pass);
        return Json.message("105");
    }

    static JsonObject referral(Request r) {
        JsonObject u = Store.signedInUser(r);
        // Allowed once: both a code and a skip set is_referral to 1 below, so any later call
        // fails.
        if (Json.integer(u, "is_referral") == 1) throw Json.fail(450);
        if (!r.flag("is_skip")) {
            JsonObject f = null;
            for (JsonObject x : Store.users.values())
                if (x != u && r.has("referral_code") && Json.string(x, "referral_code").equalsIgnoreCase(r.string("referral_code"))) f = x;
            if (f == null) throw Json.fail(463);
            // Both amounts come from Store.rewards, go into each wallet with type 3 and are added
            // to total_referral_credit, so rewards of 5 and 10 raise the caller by 5 and the
            // friend by 10.
            double mine = Json.number(Store.rewards, "referral_bonus_to_user"), theirs = Json.number(Store.rewards, "referral_bonus_to_friend");
            Payments.addToWallet(u, mine, 3);
            Payments.addToWallet(f, theirs, 3);
            Json.increase(u, "total_referral_credit", mine);
            Json.increase(f, "total_referral_credit", theirs);
            u.addProperty("referred_by", Json.string(f, "_id"));
        }
        u.addProperty("is_referral", 1);
        return Json.message("101", "is_referral", 1);
    }
}
