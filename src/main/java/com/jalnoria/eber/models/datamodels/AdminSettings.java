/*
 * Plain Gson target for the settings payload: each field is filled from the JSON key in its
 * annotation and exposed through a getter with no setters, so values change only by parsing a new
 * response. Missing keys leave Java defaults: null strings, 0 ints, false booleans.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * Admin settings sent with getSettings; ParseContent.saveSettings stores them in the preferences.
 */
public class AdminSettings {
    /**
     * The version code arrives as a string, so a numeric comparison needs parsing by the reader.
     */
    @SerializedName("android_user_app_version_code")
    private String androidUserAppVersionCode;
    @SerializedName("is_android_user_app_force_update")
    private boolean isAndroidUserAppForceUpdate;
    /**
     * Keys and ids for payment and map services; when the server omits one the reader gets null,
     * not an empty string.
     */
    @SerializedName("stripe_publishable_key")
    private String stripePublishableKey;
    @SerializedName("paypal_client_id")
    private String paypalClientId;
    /**
     * Payment flags are ints, not booleans; PaymentModeDialog.setPaymentModes shows a mode only
     * for exactly 1, so these values fit it directly.
     */
    @SerializedName("is_payment_card")
    private int isPaymentCard;
    @SerializedName("is_payment_cash")
    private int isPaymentCash;
    /**
     * Int codes whose meaning is set by the server; 0 when the key is missing.
     */
    @SerializedName("alternate_payment_mode")
    private int alternatePaymentMode;
    @SerializedName("payment_type")
    private int paymentType;
    /**
     * Feature switches read as booleans; an absent key means off.
     */
    @SerializedName("is_call_masking")
    private boolean isCallMasking;
    @SerializedName("is_split_payment")
    private boolean isSplitPayment;
    /**
     * 0 when absent; no lower bound is applied here.
     */
    @SerializedName("max_split_user")
    private int maxSplitUser;
    @SerializedName("is_path_draw")
    private boolean isPathDraw;
    @SerializedName("google_server_key")
    private String googleServerKey;
    @SerializedName("places_api_key")
    private String placesApiKey;
    @SerializedName("recaptcha_site_key")
    private String recaptchaSiteKey;
    @SerializedName("is_recaptcha")
    private boolean isRecaptcha;
    @SerializedName("is_email_required")
    private boolean isEmailRequired;
    @SerializedName("is_phone_verification")
    private boolean isPhoneVerification;
    @SerializedName("is_email_option")
    private boolean isEmailOption;
    @SerializedName("is_otp_login")
    private boolean isOtpLogin;
    @SerializedName("is_referral")
    private boolean isReferral;
    @SerializedName("is_wallet_transfer")
    private boolean isWalletTransfer;
    /**
     * Stored as received, without parsing.
     */
    @SerializedName("terms_and_conditions_url")
    private String termsAndConditionsUrl;
    @SerializedName("privacy_policy_url")
    private String privacyPolicyUrl;
    @SerializedName("fcm_server_key")
    private String fcmServerKey;
    /**
     * Both lengths default to 0 when absent; nothing here checks that the minimum does not exceed
     * the maximum.
     */
    @SerializedName("min_phone_number_length")
    private int minPhoneNumberLength;
    @SerializedName("max_phone_number_length")
    private int maxPhoneNumberLength;

    /**
     * Getter names follow the Java field names; renaming a field changes nothing in the JSON
     * mapping, which rests on the annotation strings.
     */
    public String getAndroidUserAppVersionCode() {
        return androidUserAppVersionCode;
    }

    public boolean isAndroidUserAppForceUpdate() {
        return isAndroidUserAppForceUpdate;
    }

    public String getStripePublishableKey() {
        return stripePublishableKey;
    }

    public String getPaypalClientId() {
        return paypalClientId;
    }

    public int getIsPaymentCard() {
        return isPaymentCard;
    }

    public int getIsPaymentCash() {
        return isPaymentCash;
    }

    public int getAlternatePaymentMode() {
        return alternatePaymentMode;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public boolean isCallMasking() {
        return isCallMasking;
    }

    public boolean isSplitPayment() {
        return isSplitPayment;
    }

    public int getMaxSplitUser() {
        return maxSplitUser;
    }

    public boolean isPathDraw() {
        return isPathDraw;
    }

    public String getGoogleServerKey() {
        return googleServerKey;
    }

    public String getPlacesApiKey() {
        return placesApiKey;
    }

    public String getRecaptchaSiteKey() {
        return recaptchaSiteKey;
    }

    public boolean isRecaptcha() {
        return isRecaptcha;
    }

    public boolean isEmailRequired() {
        return isEmailRequired;
    }

    public boolean isPhoneVerification() {
        return isPhoneVerification;
    }

    public boolean isEmailOption() {
        return isEmailOption;
    }

    public boolean isOtpLogin() {
        return isOtpLogin;
    }

    public boolean isReferral() {
        return isReferral;
    }

    public boolean isWalletTransfer() {
        return isWalletTransfer;
    }

    public String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getFcmServerKey() {
        return fcmServerKey;
    }

    public int getMinPhoneNumberLength() {
        return minPhoneNumberLength;
    }

    public int getMaxPhoneNumberLength() {
        return maxPhoneNumberLength;
    }
}
