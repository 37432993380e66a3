/*
 * Read-only Gson mapping of a trip-cancel reply, carrying the outcome flag, message and error
 * texts, an error code and the payment status.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Result of cancelling a trip; payment_status 1 when nothing more is owed.
 */
public class CancelTripResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    @SerializedName("error_code")
    private int errorCode;
    /**
     * Stays 0 when the key is absent, since Gson leaves an unset int at its Java default.
     */
    @SerializedName("payment_status")
    private int paymentStatus;
    @SerializedName("error")
    private String error;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public String getError() {
        return error;
    }
}
