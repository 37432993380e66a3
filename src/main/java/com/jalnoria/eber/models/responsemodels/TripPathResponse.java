/*
 * Gson mapping of the trip path reply, holding a success flag and one TripLocation.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.TripLocation;

/**
 * The trip's saved route and travelled path.
 */
public class TripPathResponse {
    @SerializedName("success")
    private boolean success;
    /**
     * Key and field both use the lower-case triplocation; null when absent.
     */
    @SerializedName("triplocation")
    private TripLocation triplocation;

    public boolean isSuccess() {
        return success;
    }

    public TripLocation getTriplocation() {
        return triplocation;
    }
}
