/*
 * Read-only reply that Gson fills with a success flag, a message, an error code, the new balance
 * and its currency code.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The wallet balance after a top-up.
 */
public class AddWalletResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    /**
     * Stays 0 when the JSON has no "error_code" key, because the field is a primitive int.
     */
    @SerializedName("error_code")
    private int errorCode;
    /**
     * The balance as a double; it stays 0.0 when the key is absent, so read isSuccess first.
     */
    @SerializedName("wallet")
    private double wallet;
    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getWallet() {
        return wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }
}
