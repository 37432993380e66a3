/*
 * Gson mapping of a reply carrying a provider list together with the usual success flag and error
 * code.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.FavouriteDriver;

import java.util.List;

/**
 * A list of providers.
 */
public class FavouriteDriverResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    /**
     * Mapped from provider_list; stays null rather than empty when that key is absent.
     */
    @SerializedName("provider_list")
    private List<FavouriteDriver> providerList;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<FavouriteDriver> getProviderList() {
        return providerList;
    }
}
