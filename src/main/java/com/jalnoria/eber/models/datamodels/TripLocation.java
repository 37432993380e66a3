package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A trip's saved route (raw Directions JSON) and the path travelled, as [lat, lng] points.
 */
public class TripLocation {
    @SerializedName("googlePickUpLocationToDestinationLocation")
    private String googlePickUpLocationToDestinationLocation;
    @SerializedName("startTripToEndTripLocations")
    private List<List<Double>> startTripToEndTripLocations;

    public String getGooglePickUpLocationToDestinationLocation() {
        return googlePickUpLocationToDestinationLocation;
    }

    public List<List<Double>> getStartTripToEndTripLocations() {
        return startTripToEndTripLocations;
    }
}
