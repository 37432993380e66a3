/*
 * Gson mapping shared by many calls; keys a reply leaves out keep Java defaults, so non-referral
 * replies read 0.0 and 0 for the two referral fields.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The common answer; referral calls add their values.
 */
public class IsSuccessResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("total_referral_credit")
    private double totalReferralCredit;
    /**
     * An int from the JSON, not a boolean, despite the is prefix.
     */
    @SerializedName("is_referral")
    private int isReferral;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getTotalReferralCredit() {
        return totalReferralCredit;
    }

    public int getIsReferral() {
        return isReferral;
    }
}
