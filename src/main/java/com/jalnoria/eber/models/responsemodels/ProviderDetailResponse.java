/*
 * Gson mapping of a reply holding a success flag and one Provider object.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.Provider;

/**
 * The trip's provider.
 */
public class ProviderDetailResponse {
    @SerializedName("success")
    private boolean success;
    /**
     * Null when the provider key is missing.
     */
    @SerializedName("provider")
    private Provider provider;

    public boolean isSuccess() {
        return success;
    }

    public Provider getProvider() {
        return provider;
    }
}
