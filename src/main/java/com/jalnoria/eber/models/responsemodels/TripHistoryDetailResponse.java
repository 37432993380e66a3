/*
 * Gson mapping of a trip-history detail reply: a success flag, the trip, its CityType under
 * trip_service, its provider and the travelled points.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.Provider;
import com.jalnoria.eber.models.datamodels.Trip;

import java.util.List;

/**
 * A finished trip with its provider, vehicle type and travelled path.
 */
public class TripHistoryDetailResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("trip")
    private Trip trip;
    @SerializedName("trip_service")
    private CityType tripService;
    @SerializedName("provider")
    private Provider provider;
    /**
     * Unlike the snake_case keys, this key is camelCase. Each inner list is one point as the JSON
     * gives it; nothing here checks that it has two entries or fixes their order.
     */
    @SerializedName("startTripToEndTripLocations")
    private List<List<Double>> startTripToEndTripLocations;

    public boolean isSuccess() {
        return success;
    }

    public Trip getTrip() {
        return trip;
    }

    public CityType getTripService() {
        return tripService;
    }

    public Provider getProvider() {
        return provider;
    }

    public List<List<Double>> getStartTripToEndTripLocations() {
        return startTripToEndTripLocations;
    }
}
