package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Payload of the trip's socket event: a reload flag, or the provider's position [lat, lng] with the running totals.
 */
public class TripDetailOnSocket {
    @SerializedName("is_trip_updated")
    private boolean isTripUpdated;
    @SerializedName("total_distance")
    private double totalDistance;
    @SerializedName("total_time")
    private double totalTime;
    @SerializedName("location")
    private List<Double> providerLocations;

    public boolean isTripUpdated() {
        return isTripUpdated;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public List<Double> getProviderLocations() {
        return providerLocations;
    }
}
