/*
 * Wraps one private SharedPreferences file behind a lazily created single instance. Each setter
 * writes its own key through apply, and each getter supplies the default used before anything is
 * saved. clearSession removes the listed session keys in one edit. The admin settings, the
 * language, the sound choices and any key left out of that list survive a sign-out.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved state: the signed-in user (ParseContent.saveUserData), the admin settings
 * (ParseContent.saveSettings), the current trip id and the user's own choices. One key per value.
 */
public class PreferenceHelper {
    /**
     * This is the name of the store file; changing it leaves every saved value behind in the old
     * file.
     */
    private static final String PREF_NAME = "app_preferences";
    /**
     * Only these keys are cleared by clearSession. device_token, the driver_ keys,
     * mass_notification_pending and new_notification are not listed, so they survive a sign-out,
     * and a new per-user key must be added here to be cleared.
     */
    private static final String[] SESSION_KEYS = {"session_token", "user_id", "trip_id", "first_name", "last_name", "email",
            "phone_number", "country_phone_code", "profile_pic", "social_id", "referral_code", "referral_status",
            "documents_upload_status", "firebase_access_token", "provider_id", "feedback_pending", "trip_notification_shown"};
    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static PreferenceHelper preferenceHelper;
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        // The application context is taken, so the store does not keep the first caller's
        // activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        // Only the first caller's context is used; contexts passed on later calls are ignored.
        if (preferenceHelper == null) {
            preferenceHelper = new PreferenceHelper(context);
        }
        return preferenceHelper;
    }

    private void putString(String key, String value) {
        // apply updates the in-memory values at once, so a following getter already sees the new
        // value, and the file is written in the background.
        preferences.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Signs the user out locally: the user's and the trip's values go, the settings, the language
     * and the sound choices stay.
     */
    public void clearSession() {
        // All removals go into one editor, so they become visible together with a single apply.
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : SESSION_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    // ============== user ==============

    public String getSessionToken() {
        // Null until sign-in saves a token, and null again after clearSession.
        return preferences.getString("session_token", null);
    }

    public void setSessionToken(String token) {
        // Passing null stores no value, because SharedPreferences treats a null string as a
        // removal, so the getter falls back to null.
        putString("session_token", token);
    }

    public String getUserId() {
        // Null when no user is saved or after clearSession.
        return preferences.getString("user_id", null);
    }

    public void setUserId(String userId) {
        putString("user_id", userId);
    }

    public String getTripId() {
        // Null when no trip is current; clearSession also drops it.
        return preferences.getString("trip_id", null);
    }

    public void setTripId(String tripId) {
        putString("trip_id", tripId);
    }

    public String getFirstName() {
        return preferences.getString("first_name", null);
    }

    public void setFirstName(String firstName) {
        putString("first_name", firstName);
    }

    public String getLastName() {
        return preferences.getString("last_name", null);
    }

    public void setLastName(String lastName) {
        putString("last_name", lastName);
    }

    public String getEmail() {
        return preferences.getString("email", null);
    }

    public void setEmail(String email) {
        putString("email", email);
    }

    public String getPhoneNumber() {
        return preferences.getString("phone_number", null);
    }

    public void setPhoneNumber(String phoneNumber) {
        putString("phone_number", phoneNumber);
    }

    public String getCountryPhoneCode() {
        return preferences.getString("country_phone_code", null);
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        putString("country_phone_code", countryPhoneCode);
    }

    public String getProfilePic() {
        return preferences.getString("profile_pic", null);
    }

    public void setProfilePic(String profilePic) {
        putString("profile_pic", profilePic);
    }

    public String getSocialId() {
        return preferences.getString("social_id", null);
    }

    public void setSocialId(String socialId) {
        putString("social_id", socialId);
    }

    public String getReferralCode() {
        return preferences.getString("referral_code", null);
    }

    public void setReferralCode(String referralCode) {
        putString("referral_code", referralCode);
    }

    /**
     * 1 once the referral step is done (a code entered or skipped), 0 before.
     */
    public int getReferralStatus() {
        return preferences.getInt("referral_status", 0);
    }

    public void setReferralStatus(int referralStatus) {
        // Any int is stored; the getter's default of 0 applies only before the first write and
        // after clearSession.
        putInt("referral_status", referralStatus);
    }

    /**
     * 1 when the user's documents are uploaded; 0 opens the document screen after sign-in.
     */
    public int getDocumentsUploadStatus() {
        // The default is 1, so with no saved value the document screen is not opened.
        return preferences.getInt("documents_upload_status", 1);
    }

    public void setDocumentsUploadStatus(int status) {
        // clearSession removes this key, so after a sign-out the getter reads the default 1 again.
        putInt("documents_upload_status", status);
    }

    public String getFirebaseAccessToken() {
        return preferences.getString("firebase_access_token", null);
    }

    public void setFirebaseAccessToken(String token) {
        putString("firebase_access_token", token);
    }

    public String getDeviceToken() {
        // Defaults to the empty string rather than null.
        return preferences.getString("device_token", "");
    }

    public void setDeviceToken(String deviceToken) {
        // Kept through clearSession, so a token saved before a sign-out is still there for the
        // next sign-in.
        putString("device_token", deviceToken);
    }

    // ============== trip ==============

    public String getDriverFirstName() {
        // Driver name and image for the current trip; clearSession does not remove them, so they
        // keep the last trip's values until overwritten.
        return preferences.getString("driver_first_name", null);
    }

    public void setDriverFirstName(String firstName) {
        putString("driver_first_name", firstName);
    }

    public String getDriverLastName() {
        return preferences.getString("driver_last_name", null);
    }

    public void setDriverLastName(String lastName) {
        putString("driver_last_name", lastName);
    }

    public String getDriverImage() {
        return preferences.getString("driver_image", null);
    }

    public void setDriverImage(String image) {
        putString("driver_image", image);
    }

    public boolean isFeedbackPending() {
        // False by default, and removed on sign-out with the other session keys.
        return preferences.getBoolean("feedback_pending", false);
    }

    public void setFeedbackPending(boolean pending) {
        putBoolean("feedback_pending", pending);
    }

    public void setTripNotificationShown(boolean shown) {
        // Only a setter exists in this class; clearSession removes the key.
        putBoolean("trip_notification_shown", shown);
    }

    public void setMassNotificationPending(boolean pending) {
        // Only setters exist for this key and new_notification, and neither key is in
        // SESSION_KEYS.
        putBoolean("mass_notification_pending", pending);
    }

    public void setNewNotification(boolean newNotification) {
        putBoolean("new_notification", newNotification);
    }

    // ============== the user's choices ==============

    public String getLanguageCode() {
        // Defaults to "en" and is kept through sign-out, so the chosen language stays after
        // logging out.
        return preferences.getString("language_code", "en");
    }

    public void setLanguageCode(String languageCode) {
        putString("language_code", languageCode);
    }

    public boolean isTripRequestAcceptOrCancelSound() {
        // All three sound switches default to on and survive clearSession.
        return preferences.getBoolean("trip_request_accept_or_cancel_sound", true);
    }

    public void setTripRequestAcceptOrCancelSound(boolean on) {
        putBoolean("trip_request_accept_or_cancel_sound", on);
    }

    public boolean isProviderAcceptOrArrivedSound() {
        return preferences.getBoolean("provider_accept_or_arrived_sound", true);
    }

    public void setProviderAcceptOrArrivedSound(boolean on) {
        putBoolean("provider_accept_or_arrived_sound", on);
    }

    public boolean isPushNotificationSound() {
        return preferences.getBoolean("push_notification_sound", true);
    }

    public void setPushNotificationSound(boolean on) {
        putBoolean("push_notification_sound", on);
    }

    // ============== admin settings ==============

    public String getStripeKey() {
        // An admin setting that stays null until the settings are saved and is not cleared on
        // sign-out.
        return preferences.getString("stripe_key", null);
    }

    public void setStripeKey(String key) {
        putString("stripe_key", key);
    }

    public String getPaypalClientId() {
        // PayPalCheckout.initialize reads this as the SDK client id; it is null until the settings
        // are saved.
        return preferences.getString("paypal_client_id", null);
    }

    public void setPaypalClientId(String clientId) {
        putString("paypal_client_id", clientId);
    }

    public String getGoogleServerKey() {
        return preferences.getString("google_server_key", null);
    }

    public void setGoogleServerKey(String key) {
        putString("google_server_key", key);
    }

    public String getPlacesApiKey() {
        return preferences.getString("places_api_key", null);
    }

    public void setPlacesApiKey(String key) {
        putString("places_api_key", key);
    }

    public String getRecaptchaKey() {
        return preferences.getString("recaptcha_key", null);
    }

    public void setRecaptchaKey(String key) {
        putString("recaptcha_key", key);
    }

    /**
     * The FCM server key that ChatActivity sends with a push to the driver.
     */
    public String getServerKey() {
        return preferences.getString("server_key", null);
    }

    public void setServerKey(String key) {
        putString("server_key", key);
    }

    public String getTermsAndConditionsUrl() {
        // Returns an empty string rather than null before the settings are saved, so callers
        // always get a string to test.
        return preferences.getString("terms_and_conditions_url", "");
    }

    public void setTermsAndConditionsUrl(String url) {
        putString("terms_and_conditions_url", url);
    }

    public String getPrivacyPolicyUrl() {
        return preferences.getString("privacy_policy_url", "");
    }

    public void setPrivacyPolicyUrl(String url) {
        putString("privacy_policy_url", url);
    }

    public int getMaxPhoneNumberLength() {
        // The default is 12. With the minimum's default of 7, lengths from 7 to 12 fall inside
        // both bounds.
        return preferences.getInt("max_phone_number_length", 12);
    }

    public void setMaxPhoneNumberLength(int length) {
        putInt("max_phone_number_length", length);
    }

    public int getMinPhoneNumberLength() {
        return preferences.getInt("min_phone_number_length", 7);
    }

    public void setMinPhoneNumberLength(int length) {
        putInt("min_phone_number_length", length);
    }

    public int getMaxSplitUsers() {
        // 0 until the settings store a value.
        return preferences.getInt("max_split_users", 0);
    }

    public void setMaxSplitUsers(int maxSplitUsers) {
        putInt("max_split_users", maxSplitUsers);
    }

    public int getPaymentCardAvailable() {
        // The availability flags are ints: with no saved settings, card reads 0 and cash reads 1.
        return preferences.getInt("payment_card_available", 0);
    }

    public void setPaymentCardAvailable(int available) {
        putInt("payment_card_available", available);
    }

    public int getPaymentCashAvailable() {
        return preferences.getInt("payment_cash_available", 1);
    }

    public void setPaymentCashAvailable(int available) {
        putInt("payment_cash_available", available);
    }

    /**
     * 0 pays an unpaid trip from the wallet, any other value in cash.
     */
    public int getAlternatePaymentMode() {
        return preferences.getInt("alternate_payment_mode", 0);
    }

    public void setAlternatePaymentMode(int mode) {
        // Stored as given. The getter only tells 0 from any other value, so 1 and 2 read the same.
        putInt("alternate_payment_mode", mode);
    }

    public int getPaymentType() {
        return preferences.getInt("payment_type", 0);
    }

    public void setPaymentType(int paymentType) {
        // 0 when never set; clearSession does not reset it.
        putInt("payment_type", paymentType);
    }

    public int getIsPromoApplyForCard() {
        // Both promo flags default to 0 and are returned as the ints saved.
        return preferences.getInt("is_promo_apply_for_card", 0);
    }

    public void setIsPromoApplyForCard(int apply) {
        putInt("is_promo_apply_for_card", apply);
    }

    public int getIsPromoApplyForCash() {
        return preferences.getInt("is_promo_apply_for_cash", 0);
    }

    public void setIsPromoApplyForCash(int apply) {
        putInt("is_promo_apply_for_cash", apply);
    }

    public boolean isCallMaskingEnabled() {
        // The feature switches below default to false, except email_option and trip_path, which
        // default to true.
        return preferences.getBoolean("call_masking", false);
    }

    public void setCallMaskingEnabled(boolean enabled) {
        putBoolean("call_masking", enabled);
    }

    public boolean isRecaptchaEnabled() {
        return preferences.getBoolean("recaptcha", false);
    }

    public void setRecaptchaEnabled(boolean enabled) {
        putBoolean("recaptcha", enabled);
    }

    public boolean isEmailOptionEnabled() {
        // The default is true, while email_required defaults to false.
        return preferences.getBoolean("email_option", true);
    }

    public void setEmailOptionEnabled(boolean enabled) {
        putBoolean("email_option", enabled);
    }

    public boolean isEmailRequired() {
        return preferences.getBoolean("email_required", false);
    }

    public void setEmailRequired(boolean required) {
        putBoolean("email_required", required);
    }

    public boolean isOtpLoginEnabled() {
        return preferences.getBoolean("otp_login", false);
    }

    public void setOtpLoginEnabled(boolean enabled) {
        putBoolean("otp_login", enabled);
    }

    public boolean isPhoneVerificationRequired() {
        return preferences.getBoolean("phone_verification", false);
    }

    public void setPhoneVerificationRequired(boolean required) {
        // Feature switches like this one are admin settings and are not in SESSION_KEYS.
        putBoolean("phone_verification", required);
    }

    public boolean isReferralEnabled() {
        return preferences.getBoolean("referral", false);
    }

    public void setReferralEnabled(boolean enabled) {
        putBoolean("referral", enabled);
    }

    public boolean isSplitPaymentEnabled() {
        return preferences.getBoolean("split_payment", false);
    }

    public void setSplitPaymentEnabled(boolean enabled) {
        putBoolean("split_payment", enabled);
    }

    /**
     * Whether the trip's route is drawn on the map.
     */
    public boolean isTripPathEnabled() {
        // The default is true, so the route is drawn until the settings turn it off.
        return preferences.getBoolean("trip_path", true);
    }

    public void setTripPathEnabled(boolean enabled) {
        putBoolean("trip_path", enabled);
    }

    public boolean isWalletTransferAllowed() {
        // Defaults to false; like every admin setting, it stays after clearSession.
        return preferences.getBoolean("wallet_transfer", false);
    }

    public void setWalletTransferAllowed(boolean allowed) {
        putBoolean("wallet_transfer", allowed);
    }
}
