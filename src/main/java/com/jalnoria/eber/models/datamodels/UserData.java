/*
 * Read-only holder for the signed-in account that Gson fills from the server's keys. It holds the
 * id, session token, name, contact details, picture, social id, referral data and a document flag.
 * The fields are set only during deserialization.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as login, register and updateProfile return it.
 */
public class UserData {
    @SerializedName("_id")
    private String id;
    /**
     * The session token returned with the account; this class only stores it and never checks or
     * refreshes it.
     */
    @SerializedName("token")
    private String token;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    /**
     * Stored apart from the phone number, so a full number needs both fields.
     */
    @SerializedName("country_phone_code")
    private String countryPhoneCode;
    @SerializedName("picture")
    private String picture;
    /**
     * Left null when the JSON has no "social_unique_id" key.
     */
    @SerializedName("social_unique_id")
    private String socialUniqueId;
    @SerializedName("referral_code")
    private String referralCode;
    /**
     * An int flag holding the server's value unchanged, not a boolean.
     */
    @SerializedName("is_referral")
    private int isReferral;
    /**
     * Also an int flag kept exactly as received; nothing here interprets it.
     */
    @SerializedName("is_document_uploaded")
    private int isDocumentUploaded;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getPicture() {
        return picture;
    }

    public String getSocialUniqueId() {
        return socialUniqueId;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public int getIsReferral() {
        return isReferral;
    }

    public int getIsDocumentUploaded() {
        return isDocumentUploaded;
    }
}
