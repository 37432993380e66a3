/*
 * Gson mapping of the verification reply: outcome flag, message text, error code and the
 * is_user_sms flag.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Result of a phone check or OTP request; message 102 means already registered.
 */
public class VerificationResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    @SerializedName("error_code")
    private int errorCode;
    /**
     * Unlike is_use_wallet and is_referral in other replies, this flag is parsed as a boolean;
     * false when absent.
     */
    @SerializedName("is_user_sms")
    private boolean isUserSms;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isUserSms() {
        return isUserSms;
    }
}
