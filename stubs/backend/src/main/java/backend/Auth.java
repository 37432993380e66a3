// Stand-in for the app's backend: settings, countries, phone checks, OTPs, login, registration, profile, referral.
package backend;

import com.google.gson.*;
import java.util.Map;

final class Auth {
    static void register(Map<String, Main.H> a) {
        a.put("getSettings", Auth::settings);
        a.put("getCountries", r -> J.ok("country_list", S.seed.get("countries")));
        a.put("verifyUserPhone", r -> verifyPhone(r, J.b(S.settings, "is_user_sms"), ""));
        a.put("verifyPhoneNumber", r -> verifyPhone(r, true, "104"));
        a.put("sendOtp", r -> {
            if (S.byPhone(r.s("country_phone_code"), r.s("phone")) != null) throw J.fail(454);
            return sendOtp(r);
        });
        a.put("sendVerificationCode", Auth::otpForUser);
        a.put("sendForgotPasswordOtp", Auth::otpForUser);
        a.put("verifyOtp", Auth::verifyOtp);
        a.put("loginWithOtp", Auth::verifyOtp);
        a.put("login", Auth::login);
        a.put("register", Auth::signUp);
        a.put("forgotPassword", Auth::forgotPassword);
        a.put("updatePassword", r -> {
            JsonObject u = S.byPhone(r.s("country_phone_code"), r.s("phone"));
            if (u == null) throw J.fail(452);
            if (r.s("password").isEmpty()) throw J.fail(450);
            if (!S.verified.remove(key(r))) throw J.fail(457);
            u.addProperty("password", r.s("password"));
            return J.msg("101");
        });
        a.put("updateProfile", Auth::updateProfile);
        a.put("deleteAccount", Auth::deleteAccount);
        a.put("logout", r -> {
            JsonObject u = S.user(r);
            u.addProperty("token", "");
            u.addProperty("device_token", "");
            return J.msg("103");
        });
        a.put("updateDeviceToken", r -> {
            S.user(r).addProperty("device_token", r.s("device_token"));
            return J.msg("101");
        });
        a.put("generateFirebaseToken", r -> {
            JsonObject u = S.user(r);
            u.addProperty("firebase_token", "fbt_" + J.token());
            return J.ok("firebase_token", J.s(u, "firebase_token"));
        });
        a.put("submitReferralCode", Auth::referral);
        a.put("getReferralCredit", r -> J.ok("total_referral_credit", J.d(S.user(r), "total_referral_credit")));
        a.put("getNotificationList", r -> {
            S.userById(r.s("user_id"));
            return J.ok("notifications", S.seed.get("notifications"));
        });
        a.put("outbox", r -> {
            JsonArray l = new JsonArray();
            S.outbox.stream().filter(m -> !r.has("to") || J.s(m, "to").equals(r.s("to"))).forEach(l::add);
            return J.ok("outbox", l);
        });
        a.put("pages/terms", r -> J.s(S.seed.getAsJsonObject("pages"), "terms"));
        a.put("pages/privacy", r -> J.s(S.seed.getAsJsonObject("pages"), "privacy"));
    }

    static JsonObject settings(Req r) {
        JsonObject s = S.settings.deepCopy();
        for (String k : new String[]{"terms_and_conditions_url", "privacy_policy_url"}) s.addProperty(k, r.base + J.s(s, k));
        JsonObject res = J.ok("admin_settings", s);
        JsonObject u = S.users.get(r.s("user_id"));
        if (u != null && r.has("token") && r.s("token").equals(J.s(u, "token"))) res.add("split_payment_request", Trips.splitRequestFor(u));
        return res;
    }

    static String key(Req r) { return r.s("country_phone_code") + r.s("phone"); }

    /** "102" for a registered number; else texts a code when sms, answering sentMessage (the login screen reads an empty one). */
    static JsonObject verifyPhone(Req r, boolean sms, String sentMessage) {
        if (!r.has("phone")) throw J.fail(450);
        if (S.byPhone(r.s("country_phone_code"), r.s("phone")) != null) return J.msg("102");
        if (sms) sendOtp(r);
        return J.msg(sms ? sentMessage : "", "is_user_sms", sms);
    }

    /** Makes a 6-digit OTP for the phone, keeps it 10 minutes and "texts" it (to the outbox). */
    static JsonObject sendOtp(Req r) {
        if (!r.has("phone")) throw J.fail(450);
        String otp = String.format("%06d", J.RND.nextInt(1000000));
        S.otps.put(key(r), J.o("otp", otp, "expires", System.currentTimeMillis() + 600000));
        S.send("sms", key(r), "Your verification code is " + otp);
        return J.msg("104", "is_user_sms", true);
    }

    static JsonObject otpForUser(Req r) {
        if (S.byPhone(r.s("country_phone_code"), r.s("phone")) == null) throw J.fail(452);
        return sendOtp(r);
    }

    static JsonObject verifyOtp(Req r) {
        JsonObject o = S.otps.get(key(r));
        if (o == null || J.d(o, "expires") < System.currentTimeMillis() || !J.s(o, "otp").equals(r.s("otp_sms"))) throw J.fail(456);
        S.otps.remove(key(r));
        if (r.i("type") != 2) {
            S.verified.add(key(r));
            return J.msg("101");
        }
        JsonObject u = S.byPhone(r.s("country_phone_code"), r.s("phone"));
        if (u == null) throw J.fail(452);
        return session(u, r);
    }

    static JsonObject login(Req r) {
        String by = r.has("login_by") ? r.s("login_by") : "manual";
        JsonObject u = null;
        if (!by.equals("manual")) {
            for (JsonObject x : S.users.values()) if (r.has("social_unique_id") && J.s(x, "social_unique_id").equals(r.s("social_unique_id"))) u = x;
            if (u == null) throw J.fail(452);
            return session(u, r);
        }
        u = S.byEmail(r.s("email"));
        if (u == null) u = S.byPhone(r.s("country_phone_code"), r.s("email"));
        if (u == null) throw J.fail(452);
        if (!J.s(u, "password").equals(r.s("password")) || r.s("password").isEmpty()) throw J.fail(453);
        return session(u, r);
    }

    static JsonObject session(JsonObject u, Req r) {
        u.addProperty("token", J.token());
        if (r.b.has("device_token")) u.addProperty("device_token", r.s("device_token"));
        if (r.has("app_version")) u.addProperty("app_version", r.s("app_version"));
        return J.ok("user", S.pub(u));
    }

    static JsonObject signUp(Req r) {
        String code = r.s("country_phone_code"), phone = r.s("phone"), email = r.s("email"), by = r.has("login_by") ? r.s("login_by") : "manual";
        if (phone.isEmpty() || !r.has("first_name") || (by.equals("manual") ? !r.has("password") : !r.has("social_unique_id"))) throw J.fail(450);
        if (S.byPhone(code, phone) != null) throw J.fail(454);
        if (S.byEmail(email) != null) throw J.fail(455);
        // A checked code is asked for only where the app sends one: with texts on, a new number goes through the code screen.
        if (!S.verified.remove(code + phone) && J.b(S.settings, "is_user_sms")) throw J.fail(457);
        JsonObject c = S.country(r.s("country"));
        String id = J.id();
        JsonObject u = J.o("_id", id, "unique_id", ++S.userNo, "first_name", r.s("first_name"), "last_name", r.s("last_name"),
                "email", email, "phone", phone, "country_phone_code", code, "country", r.s("country"), "city", "", "picture", "",
                "social_unique_id", r.s("social_unique_id"), "login_by", by, "password", by.equals("manual") ? r.s("password") : "",
                "device_type", r.s("device_type"), "device_token", "", "device_timezone", r.s("device_timezone"),
                "referral_code", (r.s("first_name") + "XXX").substring(0, 3).toUpperCase() + String.format("%03d", S.userNo), "is_referral", 0, "total_referral_credit", 0,
                "is_document_uploaded", 1, "wallet", 0, "wallet_currency_code", J.s(c, "currency_code"), "is_use_wallet", 0,
                "total_redeem_point", 0, "created_at", J.now());
        picture(u, r);
        S.users.put(id, u);
        return session(u, r);
    }

    static void picture(JsonObject u, Req r) {
        byte[] f = r.files.get("pictureData");
        if (f == null || f.length == 0) return;
        String p = "profile_images/" + J.id() + ".jpg";
        S.files.put(p, f);
        u.addProperty("picture", p);
    }

    static JsonObject updateProfile(Req r) {
        JsonObject u = S.user(r);
        if (J.s(u, "login_by").equals("manual") && !J.s(u, "password").equals(r.s("old_password"))) throw J.fail(453);
        String code = r.has("country_phone_code") ? r.s("country_phone_code") : J.s(u, "country_phone_code"),
                phone = r.has("phone") ? r.s("phone") : J.s(u, "phone"), email = r.s("email");
        if (!(code + phone).equals(J.s(u, "country_phone_code") + J.s(u, "phone"))) {
            if (S.byPhone(code, phone) != null) throw J.fail(454);
            if (J.b(S.settings, "is_phone_verification") && !S.verified.remove(code + phone)) throw J.fail(457);
        }
        JsonObject other = S.byEmail(email);
        if (other != null && other != u) throw J.fail(455);
        for (String k : new String[]{"first_name", "last_name", "city"}) if (r.b.has(k)) u.addProperty(k, r.s(k));
        u.addProperty("email", email);
        u.addProperty("phone", phone);
        u.addProperty("country_phone_code", code);
        if (r.has("new_password")) u.addProperty("password", r.s("new_password"));
        picture(u, r);
        return J.msg("101", "user", S.pub(u));
    }

    static JsonObject deleteAccount(Req r) {
        JsonObject u = S.user(r);
        boolean ok = J.s(u, "login_by").equals("manual") ? J.s(u, "password").equals(r.s("password"))
                : J.s(u, "social_unique_id").equals(r.s("social_id"));
        if (!ok) throw J.fail(453);
        S.users.remove(J.s(u, "_id"));
        return J.msg("101");
    }

    /** No mail can be sent from here: a new password is set and the mail is kept in the outbox. */
    static JsonObject forgotPassword(Req r) {
        JsonObject u = S.byEmail(r.s("email"));
        if (u == null) throw J.fail(452);
        String pass = J.token().substring(0, 8);
        u.addProperty("password", pass);
        S.send("mail", J.s(u, "email"), "Your new password is " + pass);
        return J.msg("105");
    }

    static JsonObject referral(Req r) {
        JsonObject u = S.user(r);
        if (J.i(u, "is_referral") == 1) throw J.fail(450);
        if (!r.t("is_skip")) {
            JsonObject f = null;
            for (JsonObject x : S.users.values()) if (x != u && r.has("referral_code") && J.s(x, "referral_code").equalsIgnoreCase(r.s("referral_code"))) f = x;
            if (f == null) throw J.fail(463);
            double mine = J.d(S.rewards, "referral_bonus_to_user"), theirs = J.d(S.rewards, "referral_bonus_to_friend");
            Pay.wallet(u, mine, 3);
            Pay.wallet(f, theirs, 3);
            J.inc(u, "total_referral_credit", mine);
            J.inc(f, "total_referral_credit", theirs);
            u.addProperty("referred_by", J.s(f, "_id"));
        }
        u.addProperty("is_referral", 1);
        return J.msg("101", "is_referral", 1);
    }
}
