/*
 * Gson mapping of the promo-code list reply.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.PromoCode;

import java.util.ArrayList;

/**
 * Promo codes of a city.
 */
public class PromoListResponse {
    @SerializedName("success")
    private boolean success;
    /**
     * Stays 0 when no error_code key is sent.
     */
    @SerializedName("error_code")
    private int errorCode;
    /**
     * Declared as ArrayList, so Gson builds that concrete type; null when promo_codes is absent.
     */
    @SerializedName("promo_codes")
    private ArrayList<PromoCode> promoCodes;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ArrayList<PromoCode> getPromoCodes() {
        return promoCodes;
    }
}
