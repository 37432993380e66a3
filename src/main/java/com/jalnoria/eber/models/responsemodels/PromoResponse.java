/*
 * Gson mapping of the reply to applying a promo code: outcome flag, message, error code and the
 * promo id.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * An applied promo code.
 */
public class PromoResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    @SerializedName("error_code")
    private int errorCode;
    /**
     * Kept as a string id; null when the reply has no promo_id.
     */
    @SerializedName("promo_id")
    private String promoId;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPromoId() {
        return promoId;
    }
}
